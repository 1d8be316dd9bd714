package de.garvovel.feature.app.logout;

import de.garvovel.base.sys.rest.RestTask;
import de.garvovel.base.sys.work.WorkHandle;
import de.garvovel.msm2.db.job.JobStore;
import de.garvovel.msm2.work.rest.MSMEndpoint;
import de.garvovel.msm2.work.rest.job.JobPostHandle;

import org.json.JSONObject;

/**
 * The Logout Handle.
 * 
 */
public class LogoutHandle extends RestTask
{

	protected boolean success;
	protected boolean syncFailed;

	/**
	 * Request a Logout.
	 * 
	 * @param listener a listener for the task
	 * 
	 */
	public static void request ( WorkHandle.Listener listener )
	{
		enqueue( new LogoutHandle(), listener );
	}

	@Override
	protected void onRun ()
	{
		// update jobs
		JobPostHandle.updateForLogout();

		// check finished sync
		if ( JobStore.INSTANCE.count( JobStore.SELECT_FINISHED ) > 0 )
			syncFailed = true;
		else
		{
			// send request
			JSONObject root = requestJSON( MSMEndpoint.LOGOUT, NO_JSON );
			if ( root != null && root.optInt( "status" ) == 200 )
				success = true;
		}
	}

}
