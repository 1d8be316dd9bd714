/*
 * Refreshes the logged-in user's session token. It returns silently when nobody is logged in, and
 * shows an error for a missing network or a blocked or locked user. Otherwise it starts
 * TokenHandle.refresh and shows a wait dialog. A SyncHandler task then checks the handle until it
 * reports finished, stops itself, and replaces the dialog with a success, connection-error or
 * failure alert.
 */
package de.garvovel.msm2.gui.detail.settings;

import de.garvovel.base.gui.widget.dialog.Alert;
import de.garvovel.base.sys.rest.NetworkUtil;
import de.garvovel.base.sys.sync.SyncHandler;
import de.garvovel.msm2.R;
import de.garvovel.msm2.app.session.SessionManager;
import de.garvovel.msm2.gui.dialog.MSMAlert;
import de.garvovel.msm2.work.rest.MSMError;
import de.garvovel.msm2.work.rest.login.TokenHandle;

public class SessionRefresh {

    public static void start() {
        if (!SessionManager.INSTANCE.isLoggedIn()) {
            return;
        }

        // check if network is available
        if (!NetworkUtil.isNetworkAvailable()) {
            MSMAlert.NETWORK_REQUIRED.show();
            return;
        }

        if (TokenHandle.isUserBlocked()) {
            MSMAlert.showError(R.string.token_user_blocked);
            return;
        }

        if (TokenHandle.isUserLocked()) {
            MSMAlert.showError(R.string.token_user_locked);
            return;
        }

        // When refresh returns no handle, nothing further happens and no dialog is shown.
        final TokenHandle handle = TokenHandle.refresh();
        if (handle == null) {
            return;
        }

        // show user a process dialog
        final Alert alert = MSMAlert.showProgress(R.string.title_wait, R.string.token_refresh);
        if (alert == null) {
            return;
        }

        SyncHandler.task((task) -> {
            // Until the handle reports finished, this run does nothing; task.stop below ends the
            // checking once it has.
            if (!handle.isFinished()) {
                return;
            }
            task.stop(() -> {
                // If the wait dialog is no longer showing, the result is not reported to the user.
                if (alert.isShowing()) {
                    alert.dismiss();
                    if (handle.isSuccess()) {
                        MSMAlert.showSuccess(R.string.token_success);
                    } else if (MSMError.hasConnectionError(handle)) {
                        MSMAlert.showError(R.string.connection_error, handle);
                    } else {
                        MSMAlert.showError(R.string.token_failed, handle);
                    }
                }
            });
        });
    }

}
