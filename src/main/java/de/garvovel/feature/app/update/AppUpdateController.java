package de.garvovel.feature.app.update;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import de.garvovel.base.app.BaseApplication;
import de.garvovel.base.gui.activity.ActivityStack;
import de.garvovel.base.gui.activity.BaseActivity;
import de.garvovel.base.gui.control.Controller;
import de.garvovel.base.gui.widget.dialog.Alert;
import de.garvovel.base.sys.rest.NetworkUtil;
import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.R;
import de.garvovel.msm2.gui.dialog.MSMAlert;

import java.io.File;

/**
 * The App Update Controller.
 * 
 */
public final class AppUpdateController
{

	private static final String	APK_FILENAME	= "MSM_2.apk";
	private static final String	APK_MIME_TYPE	= "application/vnd.android.package-archive";

	private static long	downloadID;

	/**********************************************************************************************
	 * download
	 */

	/**
	 * Check if a download is running.
	 * 
	 * @return <code>true</code> download is running.
	 * 
	 */
	public static boolean isDownloading ()
	{
		int status = getDownloadStatus( downloadID );
		return (status == DownloadManager.STATUS_PENDING) || (status == DownloadManager.STATUS_RUNNING);
	}

	/**
	 * Start the Update.
	 * 
	 * @param url the update url
	 * 
	 */
	public static void start ( String url )
	{
		if ( Util.valid( url ) )
		{
			if ( NetworkUtil.isNetworkAvailable() )
				installWithDownloadManager( url );
			else
				MSMAlert.NETWORK_REQUIRED.show();
		}
	}

	/**
	 * Download the new App with the Download Manager.
	 * 
	 * @param url the download url, not <code>null</code>
	 * 
	 */
	private static void installWithDownloadManager ( String url )
	{
		DownloadManager manager = BaseApplication.instance().getService( DownloadManager.class );
		BaseActivity activity = Controller.getActivity();
		if ( manager != null && activity != null )
		{
			// start progress dialog
			Alert progress = MSMAlert.showProgress( R.string.app_download_info );
			if ( progress == null )
				return;

			// download apk to downloads folder
			File dir = Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_DOWNLOADS );
			File file = new File( dir, APK_FILENAME );
			if ( file.exists() )
				file.delete();

			DownloadManager.Request request = new DownloadManager.Request( Uri.parse( url ) );
			request.setTitle( Util.string( R.string.app_download_request_title ) );
			request.setDescription( Util.string( R.string.app_download_request_desc ) );
			request.setDestinationUri( Uri.fromFile( file ) );

			downloadID = manager.enqueue( request );

			// unregisters itself once the download has finished
			BroadcastReceiver receiver = new BroadcastReceiver()
			{

				@Override
				public void onReceive ( Context context, Intent intent )
				{
					if ( getDownloadStatus( downloadID ) != DownloadManager.STATUS_SUCCESSFUL )
					{
						if ( intent.getLongExtra( DownloadManager.EXTRA_DOWNLOAD_ID, -1 ) == downloadID )
						{
							downloadID = 0;
							progress.dismiss();
							MSMAlert.showError( R.string.app_download_error );
							activity.unregisterReceiver( this );
						}
					}
					else
					{
						// open downloaded apk
						Uri uri = getDownloadURI( file );

						Intent view = new Intent( Intent.ACTION_VIEW );
						view.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
						view.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION );
						view.setDataAndType( uri, APK_MIME_TYPE );

						downloadID = 0;

						progress.dismiss();

						if ( !ActivityStack.INSTANCE.startActivity( view ) )
							MSMAlert.showError( R.string.app_download_error );

						activity.unregisterReceiver( this );
					}
				}

			};

			IntentFilter filter = new IntentFilter( DownloadManager.ACTION_DOWNLOAD_COMPLETE );
			ContextCompat.registerReceiver( activity, receiver, filter, ContextCompat.RECEIVER_EXPORTED );
		}
	}

	/**
	 * Get the URI for the downloaded APK.
	 * 
	 * @param file the download file, not <code>null</code>
	 * @return the downloaded file URI
	 * 
	 */
	private static Uri getDownloadURI ( File file )
	{
		// content URI required from android 7.0
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N )
			return FileProvider.getUriForFile( BaseApplication.instance(), "de.garvovel.msm2", file );

		return Uri.fromFile( file );
	}

	/**
	 * Get the Download Status.
	 * 
	 * @param id the Download ID
	 * @return the download status as {@link DownloadManager#STATUS_PENDING}, {@link DownloadManager#STATUS_RUNNING},
	 *         {@link DownloadManager#STATUS_PAUSED}, {@link DownloadManager#STATUS_SUCCESSFUL},
	 *         {@link DownloadManager#STATUS_FAILED} or 0
	 * 
	 */
	private static int getDownloadStatus ( long id )
	{
		if ( id != 0 )
		{
			DownloadManager manager = BaseApplication.instance().getService( DownloadManager.class );
			if ( manager != null )
			{
				DownloadManager.Query query = new DownloadManager.Query();
				query.setFilterById( id );

				Cursor cursor = manager.query( query );
				if ( cursor.moveToFirst() )
				{
					int col = cursor.getColumnIndex( DownloadManager.COLUMN_STATUS );
					int status = (col >= 0) ? cursor.getInt( col ) : 0;
					cursor.close();
					return status;
				}
				cursor.close();
			}
		}

		return 0;
	}

}
