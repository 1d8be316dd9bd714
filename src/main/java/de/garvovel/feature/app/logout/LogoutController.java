/*
 * Runs the logout flow: after a network check, it asks the user to confirm, then shows a progress
 * dialog and queues a LogoutHandle task. The task's result is handled through SyncHandler.thread,
 * and dialog and navigation work is posted through SyncHandler.ui.
 */
package de.garvovel.feature.app.logout;

import de.garvovel.base.gui.control.Controller;
import de.garvovel.base.gui.widget.dialog.Alert;
import de.garvovel.base.sys.rest.NetworkUtil;
import de.garvovel.base.sys.sync.SyncHandler;
import de.garvovel.msm2.R;
import de.garvovel.msm2.app.session.SessionManager;
import de.garvovel.msm2.db.job.JobStatus;
import de.garvovel.msm2.db.job.JobStore;
import de.garvovel.msm2.gui.activity.abs.MSMActivityType;
import de.garvovel.msm2.gui.dialog.MSMAlert;

/**
 * The Logout Controller.
 * 
 */
public class LogoutController
{

	/**
	 * Start the Logout.
	 * 
	 */
	public static void start ()
	{
		if ( !NetworkUtil.isNetworkAvailable() )
		{
			MSMAlert.NETWORK_REQUIRED.show();
			return;
		}

		// show request
		int count = JobStore.INSTANCE.count( new JobStore.StateSelector( JobStatus.IN_PROGRESS ) );
		// The in-progress job count picks the prompt text: any count above zero uses
		// logout_text_2, and zero uses logout_text_1.
		MSMAlert.showRequest( R.string.option_logout, (count > 0) ? R.string.logout_text_2 : R.string.logout_text_1, ( dlg, action ) ->
		{
			if ( action.confirm )
			{
				// start progress
				Alert progress = MSMAlert.showImportantProgress( R.string.logout_progress );
				// If no progress dialog is returned, no logout request is sent, so the
				// confirmation does nothing.
				if ( progress != null )
				{
					progress.keepOnPause();
					LogoutHandle.request( handle -> SyncHandler.thread( () -> onLogoutFinished( progress, (LogoutHandle) handle ) ) );
				}
			}
		} );
	}

	/**
	 * Logout completed.
	 * 
	 * @param progress the progress dialog, never <code>null</code>
	 * @param handle the task handle, never <code>null</code>
	 * 
	 */
	private static void onLogoutFinished ( Alert progress, LogoutHandle handle )
	{
		if ( handle.success )
		{
			// LogoutHandle sets success only when no finished jobs remain and the server answered
			// status 200.
			SessionManager.INSTANCE.logout();

			SyncHandler.ui( () ->
			{
				progress.dismiss();

				Controller.startActivity( MSMActivityType.LOGIN, true );
			} );
		}
		else
		{
			SyncHandler.ui( () ->
			{
				progress.dismiss();

				// syncFailed means finished jobs remained, so no logout request was sent.
				// Otherwise the request failed or returned another status.
				if ( handle.syncFailed )
					MSMAlert.showError( R.string.logout_sync_failed );
				else
					MSMAlert.showError( R.string.logout_request_failed );
			} );
		}
	}

}
