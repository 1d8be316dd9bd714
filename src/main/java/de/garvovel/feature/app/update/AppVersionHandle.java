package de.garvovel.feature.app.update;

import de.garvovel.base.sys.rest.RestConfig;
import de.garvovel.base.sys.rest.RestTask;
import de.garvovel.base.sys.util.Util;
import de.garvovel.base.sys.work.WorkHandle;
import de.garvovel.msm2.app.MSMPreferences;

/**
 * The App Version Handle.
 * 
 */
public class AppVersionHandle extends RestTask
{

	private static final boolean	LOG					= false;
	private static final String		ANDROID_VERSION_URL	= "https://downloads.example/download/msm/android_version.htm";

	private boolean	updated;
	private String	url;

	/**
	 * Check if the App Version can be requested.
	 * 
	 * @return <code>true</code> can be requested
	 * 
	 */
	public static boolean canRequest ()
	{
		return available( AppVersionHandle.class );
	}

	/**
	 * Request the App Version.
	 * 
	 * @param listener a listener for the task
	 * 
	 */
	public static void request ( WorkHandle.Listener listener )
	{
		enqueue( new AppVersionHandle(), listener );
	}

	@Override
	protected void onRun ()
	{
		// send request
		String location = MSMPreferences.INSTANCE.get( MSMPreferences.Key.UPDATE_URL );
		String data = getString( RestConfig.DEFAULT, location != null ? location : ANDROID_VERSION_URL );
		if ( Util.valid( data ) )
		{
			// get build and url
			String[] parts = data.split( ";", 2 );
			if ( parts.length == 2 )
			{
				// compare with the current build
				updated = AppVersionUtil.hasUpdated( "2304251545", parts[0] );
				url = parts[1];
			}
		}
		else if ( hasError() )
			error( getError() );
	}

	/**
	 * @return the update URL or <code>null</code> when none was received
	 * 
	 */
	public String getUrl ()
	{
		return url;
	}

	/**
	 * @return <code>true</code> when a newer App version is available
	 * 
	 */
	public boolean hasUpdated ()
	{
		return updated;
	}

}
