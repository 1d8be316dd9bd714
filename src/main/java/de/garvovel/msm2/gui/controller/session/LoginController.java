/*
 * Validates the login form, sends a login request while a progress alert is shown, and turns the
 * outcome into either an error alert or a move to the PIN screen. onLoginButtonClick checks input,
 * then network, then SessionManager.prepareLogin, and stops at the first failure with its own
 * error message. onRequestFinished is reached only through the request callback, on the UI thread.
 */
package de.garvovel.msm2.gui.controller.session;

import de.garvovel.base.gui.activity.ActivityStack;
import de.garvovel.base.gui.control.Controller;
import de.garvovel.base.gui.widget.dialog.Alert;
import de.garvovel.base.gui.widget.dialog.DialogAction;
import de.garvovel.base.sys.rest.NetworkUtil;
import de.garvovel.base.sys.sync.SyncHandler;
import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.R;
import de.garvovel.msm2.app.session.SessionManager;
import de.garvovel.msm2.gui.activity.LoginActivity;
import de.garvovel.msm2.gui.activity.abs.MSMActivityType;
import de.garvovel.msm2.gui.dialog.MSMAlert;
import de.garvovel.msm2.gui.widget.login.settings.LoginSettingsDialog;
import de.garvovel.msm2.work.rest.login.LoginHandle;

public final class LoginController {

		/**
		 * All three strings must pass Util.valid. The auth token goes to prepareLogin before any
		 * request, so a false result there means nothing is sent.
		 */
		public static void onLoginButtonClick (String username, String password, String authToken) {
				if (Util.valid(username) && Util.valid(password) && Util.valid(authToken)) {
						if (NetworkUtil.isNetworkAvailable()) {
								if (SessionManager.INSTANCE.prepareLogin(authToken)) {
										Alert alert = MSMAlert.showProgress(R.string.login_validation_title, R.string.login_validation_text);
										// If showProgress returns null, no request is sent, so
										// onRequestFinished can rely on a non-null alert. The
										// callback is moved to the UI thread because it dismisses
										// dialogs and starts activities.
										if (alert != null) LoginHandle.request(username, password, handle -> SyncHandler
														.ui(() -> onRequestFinished(alert, (LoginHandle) handle)));
								} else {
										MSMAlert.showError(R.string.login_no_device_id);
								}
						} else {
								MSMAlert.showError(R.string.login_no_connection);
						}
				} else {
						MSMAlert.showError(R.string.login_missing);
				}
		}

		public static void showSettings () {
				new Alert(LoginSettingsDialog.class, DialogAction.OK)
								.setup(R.string.login_settings_dialog_title, R.string.login_settings_dialog_text)
								.show();
		}

		private static void  onRequestFinished (Alert alert, LoginHandle handle) {
				// A result that arrives after the progress alert is already gone is dropped. No
				// error and no screen change follows.
				if (alert.isShowing()) {
						alert.dismiss();
						if (handle.hasError()) {
								MSMAlert.showError(R.string.login_error, handle);
								// Only the error branch offers the device info button, and only on
								// a LoginActivity that is currently on the stack.
								showDeviceInfoButton();
						} else if (handle.wasSuccessful()) {
								SessionManager.INSTANCE.loginAccepted(handle.email, handle.password);
								Controller.startActivity(MSMActivityType.PIN);
						} else {
								MSMAlert.showError(R.string.login_invalid);
						}
				}
		}

		private static void showDeviceInfoButton () {
				LoginActivity activity = ActivityStack.INSTANCE.getActive(LoginActivity.class);
				if (activity != null) activity.showDeviceInfoButton();
		}
}
