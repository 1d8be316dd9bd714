/*
 * Drives the view where a blocked user re-enters the password to obtain a new API token. A state
 * field lets only one step act at a time. On resume the state starts at AWAIT_USER_BLOCKED, and a
 * polling task shows the view when TokenHandle reports the user as blocked, then moves to
 * AWAIT_USER_INPUT. onRenewPassword acts only in that state: it moves to AWAIT_API_TOKEN and sends
 * a TokenHandle request. onTokenRequestFinished shows a result alert and usually parks in
 * AWAIT_DIALOG_DISMISS. On dismiss, onHandleDialogEvent reads the alert's tag to choose the next
 * state.
 */
package de.garvovel.msm2.gui.controller.session;

import de.garvovel.base.gui.activity.ActivityEvent;
import de.garvovel.base.gui.activity.BaseActivity;
import de.garvovel.base.gui.control.Controller;
import de.garvovel.base.gui.widget.dialog.Alert;
import de.garvovel.base.gui.widget.dialog.BaseDialog;
import de.garvovel.base.gui.widget.dialog.DialogEvent;
import de.garvovel.base.sys.rest.NetworkUtil;
import de.garvovel.base.sys.sync.AsyncTask;
import de.garvovel.base.sys.sync.SyncHandler;
import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.R;
import de.garvovel.msm2.app.session.SessionManager;
import de.garvovel.msm2.gui.activity.MenuActivity;
import de.garvovel.msm2.gui.dialog.MSMAlert;
import de.garvovel.msm2.work.rest.MSMError;
import de.garvovel.msm2.work.rest.login.TokenHandle;

public class PasswordRenewController extends Controller {

		/**
		 * Each entry point checks the current value first, so clicks, replies and poll results
		 * that arrive in the wrong step do nothing.
		 */
		private enum State {
				AWAIT_USER_BLOCKED,
				AWAIT_USER_INPUT,
				AWAIT_API_TOKEN,
				AWAIT_DIALOG_DISMISS;
		}

		public static final PasswordRenewController INSTANCE = new PasswordRenewController();

		private State state;

		public void onRenewPassword (String password) {
				// Input is ignored silently outside AWAIT_USER_INPUT or without a login. An empty
				// session email also returns without a message.
				if (state == State.AWAIT_USER_INPUT && SessionManager.INSTANCE.isLoggedIn()) {
						String email = SessionManager.INSTANCE.getEmail();
						if (Util.isEmpty(email)) {
								return;
						} else if (Util.isEmpty(password)) {
								MSMAlert.showError(R.string.password_renew_missing);
						} else if (NetworkUtil.isNetworkAvailable() == false) {
								MSMAlert.NETWORK_REQUIRED.show();
						} else {
								Alert alert = MSMAlert.showImportantProgress(R.string.password_renew_request_text);
								if (alert != null) {
										// The state is set before the request is sent, so further
										// clicks are ignored until the reply arrives.
										state = State.AWAIT_API_TOKEN;
										TokenHandle.request(email, password, handle -> SyncHandler.ui(() -> onTokenRequestFinished(alert, (TokenHandle) handle))
										);
								}
						}
				}
		}

		private static String buildTryErrorMessage (int currentTry, int maxTries) {
				return Util.string(R.string.password_renew_failed_try, currentTry, maxTries);
		}

		private void onTokenRequestFinished (Alert alert, TokenHandle handle) {
				// A reply that arrives in any other state, for example after a resume has reset
				// the state, is not handled.
				if (state == State.AWAIT_API_TOKEN) {
						alert.dismiss();
						if (handle.isSuccess()) {
								// The tag tells onHandleDialogEvent what to do on dismiss. Success
								// returns the controller to AWAIT_USER_BLOCKED and hides the view.
								MSMAlert.success(R.string.password_renew_success)
										.setTag(State.AWAIT_USER_BLOCKED)
										.showForEvent(this::onHandleDialogEvent);
						} else {
								int currentTry = handle.getCurrentTry();
								int maxTries = handle.getTrySum();
								// A positive try total takes precedence over the locked flag. The
								// message is formatted from currentTry and maxTries.
								if (maxTries > 0) {
										MSMAlert.attention(buildTryErrorMessage(currentTry, maxTries))
												.setTag(State.AWAIT_USER_INPUT)
												.showForEvent(this::onHandleDialogEvent);
								} else if (handle.isLocked()) {
										MSMAlert.error(R.string.password_renew_failed_locked)
												.setTag(State.AWAIT_USER_INPUT)
												.showForEvent(this::onHandleDialogEvent);
										// showView runs again so the view is shown with the
										// current value of TokenHandle.isUserLocked.
										showView();
								} else if (handle.hasError()) {
										// This dialog has no dismiss handler or tag, so input is
										// accepted again right away.
										MSMAlert.showError(MSMError.buildMessage(handle));
										this.state = State.AWAIT_USER_INPUT;
										return;
								} else {
										MSMAlert.error(R.string.password_renew_failed_unknown)
												.setTag(State.AWAIT_USER_INPUT)
												.showForEvent(this::onHandleDialogEvent);
								}
						}
						// Every path except the hasError branch ends here. Input stays blocked
						// until the dialog's dismiss sets the state from its tag.
						this.state = State.AWAIT_DIALOG_DISMISS;
				}
		}

		private void onHandleDialogEvent (BaseDialog dialog, DialogEvent event) {
				if (event == DialogEvent.ON_DISMISS) {
						// The local variable shadows the field; only this.state changes the
						// controller. A missing tag, or any other value, leaves the field at
						// AWAIT_DIALOG_DISMISS.
						State state = dialog.context()
								.tag(State.class);
						if (state == State.AWAIT_USER_BLOCKED) {
								this.state = State.AWAIT_USER_BLOCKED;
								hideView();
						} else if (state == State.AWAIT_USER_INPUT) {
								this.state = State.AWAIT_USER_INPUT;
						}
				}
		}

		/* ---------- async ---------- */

		@Override
		public void onEvent (BaseActivity activity, ActivityEvent event) {
				super.onEvent(activity, event);
				if (event == ActivityEvent.ON_RESUME) {
						// Each resume resets the state to AWAIT_USER_BLOCKED, which discards any
						// step that was waiting for input or a token.
						state = State.AWAIT_USER_BLOCKED;
						startAsyncTask(2000);
				} else if (event == ActivityEvent.ON_PAUSE) {
						stopAsyncTask();
				}
		}

		@Override
		public void onAsync (AsyncTask task) {
				if (state == State.AWAIT_USER_BLOCKED && TokenHandle.isUserBlocked()) {
						task.post(() -> {
								// The state is checked again inside the posted task because it can
								// change between the check in onAsync and the moment the post
								// runs.
								if (state == State.AWAIT_USER_BLOCKED) {
										// The state advances only when a menu activity exists to
										// show the view; otherwise a later poll tries again.
										if (showView()) {
												this.state = State.AWAIT_USER_INPUT;
										}
								}
						});
				}
		}

		/* ---------- PasswordRenewView ---------- */

		private static MenuActivity getMenuActivity () {
				return getActivity(MenuActivity.class);
		}

		private static boolean showView () {
				MenuActivity activity = getMenuActivity();
				if (activity != null) {
						activity.getPasswordRenewView()
								.show(SessionManager.INSTANCE
												.getEmail(), TokenHandle.isUserLocked());
						return true;
				} else {
						return false;
				}
		}

		private static void hideView () {
				MenuActivity activity = getMenuActivity();
				if (activity != null) {
						activity.getPasswordRenewView()
								.detach();
				}
		}
}
