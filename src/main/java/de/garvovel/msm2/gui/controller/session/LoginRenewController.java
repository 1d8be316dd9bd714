/*
 * Prompts the user to change the password when the session settings mark it as near or past
 * expiry, and carries out the change. While the host activity is resumed, an async task polls
 * isLoginRenewRequired and posts showLoginRenewView to the menu activity. Two persisted timestamps
 * throttle these prompts. renewPassword checks the form locally and then sends a PasswordHandle
 * request. onPasswordRequestFinished handles the reply on the UI thread: it stores the new
 * password, records the change time and resets the expiration in the settings.
 */
package de.garvovel.msm2.gui.controller.session;

import de.garvovel.base.gui.activity.ActivityEvent;
import de.garvovel.base.gui.activity.BaseActivity;
import de.garvovel.base.gui.control.Controller;
import de.garvovel.base.gui.widget.dialog.Alert;
import de.garvovel.base.gui.widget.dialog.DialogEvent;
import de.garvovel.base.sys.rest.NetworkUtil;
import de.garvovel.base.sys.sync.AsyncTask;
import de.garvovel.base.sys.sync.SyncHandler;
import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.R;
import de.garvovel.msm2.app.session.SessionManager;
import de.garvovel.msm2.db.dao.PropertyKey;
import de.garvovel.msm2.db.dao.property.LongProperty;
import de.garvovel.msm2.gui.activity.MenuActivity;
import de.garvovel.msm2.gui.dialog.MSMAlert;
import de.garvovel.msm2.work.data.settings.MSMSettings;
import de.garvovel.msm2.work.rest.MSMError;
import de.garvovel.msm2.work.rest.login.PasswordHandle;

public class LoginRenewController extends Controller {

		/**
		 * Twelve hours as 1000*60*60*12 = 43,200,000. The product is computed in int and then
		 * widened; it stays well below the int limit.
		 */
		private static final long PASSWORD_CHANGE_INTERVAL = 1000 * 60 * 60 * 12;

		private static final long PASSWORD_VIEW_INTERVAL = 1000 * 60 * 60 * 12;

		/**
		 * Time of the last prompt. With the default 0, any current time passes the throttle in
		 * isPasswordAboutToExpire the first time.
		 */
		private static final LongProperty LAST_PASSWORD_VIEW   = new LongProperty(PropertyKey.LAST_PASSWORD_VIEW, 0);

		/**
		 * Time of the last successful change. isPasswordExpired uses it to ignore expiry flags for
		 * settings created within 12 hours after the change.
		 */
		private static final LongProperty LAST_PASSWORD_CHANGE = new LongProperty(PropertyKey.LAST_PASSWORD_CHANGE, 0);

		public static final LoginRenewController INSTANCE = new LoginRenewController();

    public void reset () {
        LAST_PASSWORD_VIEW.unload();
        LAST_PASSWORD_CHANGE.unload();
    }

		public static void renewPassword (String oldPassword, String newPassword, String repeat) {
				if (NetworkUtil.isNetworkAvailable() == false) {
						MSMAlert.NETWORK_REQUIRED.show();
				} else if (Util.isEmpty(oldPassword) || Util.isEmpty(newPassword) || Util.isEmpty(repeat)) {
						MSMAlert.showError(R.string.login_renew_input_missing);
				} else {
						String password = SessionManager.INSTANCE.getPassword();
						// The old password is compared with the stored session password locally.
						// The server is asked only once every local check passes: the old password
						// matches, the new one has at least 8 characters, and it equals the
						// repeat.
						if (oldPassword.equals(password) == false) {
								MSMAlert.showError(R.string.login_renew_password_incorrect);
						} else if (newPassword.length() < 8) {
								MSMAlert.showError(R.string.login_renew_password_too_short);
						} else if (newPassword.equals(repeat) == false) {
								MSMAlert.showError(R.string.login_renew_password_mismatch);
						} else {
								Alert alert = MSMAlert.showImportantProgress(R.string.login_renew_request_text);
								if (alert != null) {
										PasswordHandle.request(oldPassword, newPassword, handle -> SyncHandler.ui(() -> onPasswordRequestFinished(alert, (PasswordHandle) handle)));
								}
						}
				}
		}

		private static void onPasswordRequestFinished (Alert alert, PasswordHandle handle) {
				alert.dismiss();
				// A conflict is reported before success is checked. The stored password is
				// replaced only if the server reported success and updatePassword returns true; a
				// false local update falls through to the generic error branch.
				if (handle.isConflict()) {
						MSMAlert.showError(R.string.login_renew_password_duplicated);
				} else if (handle.isSuccess() && SessionManager.INSTANCE.updatePassword(handle.newPassword)) {
						LAST_PASSWORD_CHANGE.set(System.currentTimeMillis());
						MSMSettings settings = SessionManager.INSTANCE.getSettings();
						if (settings != null) {
								// The settings object is changed and then written back through
								// setSettings, so the reset expiration takes effect in the
								// session.
								settings.resetPasswordExpiration();
								SessionManager.INSTANCE.setSettings(settings);
						}
						Alert.info()
								.setup(R.string.login_renew_success_title, R.string.login_renew_success_text)
								.showForEvent((dialog, event) -> {
										// The renew view is hidden only when the success alert is
										// dismissed, not when it is shown.
										if (event == DialogEvent.ON_DISMISS) {
												hideLoginRenewView();
										}
								});
				} else {
						String userInfo = MSMError.getUserInfo(handle);
						// When user info exists, it is separated from the main error text by a
						// blank line.
						MSMAlert.showError(R.string.login_renew_failed, userInfo != null ? "\n\n" + userInfo : userInfo);
				}
		}

		/* ---------- async ---------- */

		@Override
		public void onEvent (BaseActivity activity, ActivityEvent event) {
				super.onEvent(activity, event);
				if (event == ActivityEvent.ON_RESUME) {
						// The poll is started with 2000 on resume and stopped on pause, so no
						// prompt is posted while the screen is paused.
						startAsyncTask(2000);
				} else if (event == ActivityEvent.ON_PAUSE) {
						stopAsyncTask();
				}
		}

		@Override
		public void onAsync (AsyncTask task) {
				if (isLoginRenewRequired()) {
						// aboutToExpire is true only when the password is not yet counted as
						// expired, so an expired password gets the other form of the view.
						task.post(() -> showLoginRenewView(isPasswordExpired() == false));
				}
		}

		/* ---------- LoginRenewView ---------- */

		private static MenuActivity getMenuActivity () {
				return getActivity(MenuActivity.class);
		}

		private static void showLoginRenewView (boolean aboutToExpire) {
				MenuActivity activity = getMenuActivity();
				if (activity != null) {
						// The view time is stamped only when a menu activity exists and the view
						// is actually shown. A missed show therefore does not delay the next
						// prompt.
						LAST_PASSWORD_VIEW.set(System.currentTimeMillis());
						activity.showLoginRenewView(aboutToExpire);
				}
		}

		private static void hideLoginRenewView () {
				MenuActivity activity = getMenuActivity();
				if (activity != null) {
						activity.hideLoginRenewView();
				}
		}

		private static boolean isLoginRenewRequired () {
				if (isPasswordAboutToExpire() || isPasswordExpired()) {
						// The view must not already be visible and the network must be up. This
						// keeps the poll from showing the view again on top of itself.
						return isLoginRenewViewVisible() == false && NetworkUtil.isNetworkAvailable();
				} else {
						return false;
				}
		}

		private static boolean isLoginRenewViewVisible () {
				MenuActivity activity = getMenuActivity();
				return activity != null && activity.isLoginRenewViewVisible();
		}

		private static boolean isPasswordAboutToExpire () {
				MSMSettings settings = SessionManager.INSTANCE.getSettings();
				long now = System.currentTimeMillis();
				// Example: with the last view at T, a new about-to-expire prompt is allowed only
				// after T + 43,200,000 ms, which limits it to one per 12 hours.
				long viewTime = LAST_PASSWORD_VIEW.get() + PASSWORD_VIEW_INTERVAL;
				return settings != null && now > viewTime && settings.isPasswordAlmostExpire();
		}

		private static boolean isPasswordExpired () {
				MSMSettings settings = SessionManager.INSTANCE.getSettings();
				long changeTime = LAST_PASSWORD_CHANGE.get() + PASSWORD_CHANGE_INTERVAL;
				// Expiry counts only if the settings were created after the last change plus 12
				// hours. With the default 0, this reduces to createdAt > 43,200,000.
				return settings != null && settings.createdAt > changeTime && settings.isPasswordExpired();
		}
}
