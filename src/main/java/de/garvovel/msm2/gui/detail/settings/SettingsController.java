/*
 * Validates a PIN change entered on the settings page and runs it in the background. apply checks
 * in order that all three inputs pass Util.valid, that the old PIN matches the session, that both
 * new entries are equal, and that the new PIN has at least four characters. The first failed check
 * shows its own error and returns false. When all checks pass, the change is scheduled through
 * PinHandle behind a progress dialog and apply returns true; the outcome arrives later in
 * onFinished on the UI thread.
 */
package de.garvovel.msm2.gui.detail.settings;

import de.garvovel.base.gui.control.Controller;
import de.garvovel.base.gui.widget.dialog.Alert;
import de.garvovel.base.gui.widget.dialog.DialogEvent;
import de.garvovel.base.sys.sync.SyncHandler;
import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.R;
import de.garvovel.msm2.app.session.SessionManager;
import de.garvovel.msm2.gui.dialog.MSMAlert;
import de.garvovel.msm2.work.task.pin.PinHandle;

public final class SettingsController {

    public static boolean apply(String oldPin, String newPinA, String newPinB) {
        Controller.hideKeyboard();
        if (Util.valid(oldPin) && Util.valid(newPinA) && Util.valid(newPinB)) {
            if (SessionManager.INSTANCE.isPinValid(oldPin)) {
                if (newPinA.equals(newPinB)) {
                    // Length counts characters: "123" fails with pin_change_too_short, while
                    // "1234" passes.
                    if (newPinA.length() >= 4) {
                        startPinChange(oldPin, newPinA);
                        return true;
                    } else {
                        MSMAlert.showError(R.string.pin_change_too_short);
                    }
                } else {
                    MSMAlert.showError(R.string.pin_change_mismatch);
                }
            } else {
                MSMAlert.showError(R.string.pin_change_invalid);
            }
        } else {
            MSMAlert.showError(R.string.pin_change_missing);
        }
        return false;
    }

    private static void startPinChange(String oldPin, String newPin) {
        // If PinHandle is unavailable, or no progress dialog is returned, no change is scheduled.
        if (PinHandle.available()) {
            final Alert alert = MSMAlert.showImportantProgress(R.string.pin_change_await);
            if (alert != null) {
                PinHandle.schedule(oldPin, newPin, (handle) -> SyncHandler.ui(() -> onFinished(alert, (PinHandle) handle)));
            }
        }
    }

    private static void onFinished(Alert alert, PinHandle handle) {
        alert.dismiss();
        if (handle.wasSuccessful()) {
            // Back navigation waits for the success dialog to be dismissed, so the user leaves the
            // PIN page only after seeing the result.
            MSMAlert.success(R.string.pin_change_success).showForEvent((dialog, event) -> {
                if (event == DialogEvent.ON_DISMISS) {
                    Controller.invokeBackButtonClick();
                }
            });
        } else {
            MSMAlert.showError(R.string.pin_change_failed);
        }
    }
}
