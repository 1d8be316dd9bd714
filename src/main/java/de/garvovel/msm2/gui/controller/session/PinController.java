/*
 * Handles the PIN setup step that follows an accepted login. A PIN of at least four characters
 * that equals its repeat completes the login through SessionManager and starts the menu. Pressing
 * back on this screen logs the session out.
 */
package de.garvovel.msm2.gui.controller.session;

import de.garvovel.base.gui.activity.ActivityEvent;
import de.garvovel.base.gui.activity.BaseActivity;
import de.garvovel.base.gui.control.Controller;
import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.R;
import de.garvovel.msm2.app.session.SessionManager;
import de.garvovel.msm2.gui.controller.MenuController;
import de.garvovel.msm2.gui.dialog.MSMAlert;

public final class PinController extends Controller {

		public static final PinController INSTANCE = new PinController();

		public static void onSavePinButtonClick (String pin, String repeat) {
				// Both fields are checked with Util.valid before the length check, so an empty
				// field reports pin_missing rather than pin_too_short.
				if (Util.valid(pin) && Util.valid(repeat)) {
						if (pin.length() < 4) {
								MSMAlert.showError(R.string.pin_too_short);
						} else if (pin.equals(repeat)) {
								// The menu starts only if loginComplete returns true. A false
								// result shows nothing here.
								if (SessionManager.INSTANCE.loginComplete(pin)) { MenuController.INSTANCE.start(); }
						} else {
								MSMAlert.showError(R.string.pin_mismatch_text);
						}
				} else {
						MSMAlert.showError(R.string.pin_missing);
				}
		}

		public static void onBackButtonClick () {
				invokeBackButtonClick();
		}

		/* ---------- event handling ---------- */

		@Override
		public void onEvent (BaseActivity activity, ActivityEvent event) {
				super.onEvent(activity, event);
				if (event == ActivityEvent.ON_BACK_PRESSED) {
						// Back on this screen discards the login accepted earlier by calling
						// logout.
						SessionManager.INSTANCE.logout();
				}
		}
}
