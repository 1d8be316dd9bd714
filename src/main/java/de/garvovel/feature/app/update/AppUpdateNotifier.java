package de.garvovel.feature.app.update;

import de.garvovel.base.gui.widget.dialog.Alert;
import de.garvovel.base.sys.rest.NetworkUtil;
import de.garvovel.base.sys.sync.SyncHandler;
import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.R;
import de.garvovel.msm2.gui.dialog.MSMAlert;

/**
 * The App Update Notifier.
 * 
 */
public final class AppUpdateNotifier
{

	private static final long	REQUEST_INTERVAL	= 3_600_000;	// one hour
	private static long			timer;

	/**
	 * Called when the MenuActivity was resumed.
	 * 
	 */
	public static void onMenuActivityResumed ()
	{
		// check app version
		if ( System.currentTimeMillis() >= timer + REQUEST_INTERVAL &&
			AppVersionUtil.allowsPackageInstall() &&
			NetworkUtil.isNetworkAvailable() &&
			AppVersionHandle.canRequest() )
		{
			// auto request
			AppVersionHandle.request( handle -> SyncHandler.ui( () -> onAutoComplete( (AppVersionHandle) handle ) ) );
		}
	}

	/**
	 * Check the App Version manually.
	 * 
	 */
	public static void checkManually ()
	{
		if ( AppVersionHandle.canRequest() )
		{
			// check for running download
			if ( AppUpdateController.isDownloading() )
			{
				MSMAlert.showInfo( R.string.app_download_running );
				return;
			}

			// network check
			if ( NetworkUtil.isNetworkAvailable() )
			{
				// show progress dialog
				Alert dlg = MSMAlert.showProgress( R.string.check_app_version_title, R.string.check_app_version_text );
				if ( dlg != null )
				{
					// handle the result after a short delay
					AppVersionHandle.request( handle -> SyncHandler.ui( 350, () -> onManualComplete( dlg, (AppVersionHandle) handle ) ) );
				}
			}
			else
				MSMAlert.NETWORK_REQUIRED.show();
		}
	}

	/**
	 * Automatic App Version request completed.
	 * 
	 * @param handle the task handle, never <code>null</code>
	 * 
	 */
	private static void onAutoComplete ( AppVersionHandle handle )
	{
		// set timer
		timer = System.currentTimeMillis();

		// check result
		if ( handle.hasUpdated() && Util.valid( handle.getUrl() ) && !Alert.isDialogShowing() )
		{
			// show download info
			Alert.info()
				.setup( R.string.new_app_version_available_title, R.string.new_app_version_available_text )
				.notCancelable()
				.show();
		}
	}

	/**
	 * Manual App Version request completed.
	 * 
	 * @param dlg the progress dialog, never <code>null</code>
	 * @param handle the task handle, never <code>null</code>
	 * 
	 */
	private static void onManualComplete ( Alert dlg, AppVersionHandle handle )
	{
		if ( dlg.isShowing() ) // dialog has not been dismissed meanwhile
		{
			// close progress dialog
			dlg.dismiss();

			// check result
			if ( handle.hasUpdated() )
			{
				// show download dialog
				MSMAlert.showRequest( R.string.new_app_version_title, R.string.new_app_version_text, ( dlg2, action ) ->
				{
					if ( action.confirm )
						AppUpdateController.start( handle.getUrl() );
				} );
			}
			else
				MSMAlert.show( R.string.app_up_to_date_title, R.string.app_up_to_date_text );
		}
	}

}
