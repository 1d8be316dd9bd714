package de.garvovel.feature.job.install;

import de.garvovel.base.gui.widget.dialog.Alert;
import de.garvovel.base.gui.widget.dialog.BaseDialog;
import de.garvovel.base.gui.widget.dialog.DialogEvent;
import de.garvovel.base.sys.rest.NetworkUtil;
import de.garvovel.base.sys.sync.SyncHandler;
import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.context.field.CButton;
import de.garvovel.detail.ui.field.UIButton;
import de.garvovel.msm2.R;
import de.garvovel.msm2.gui.dialog.MSMAlert;

/**
 * Starts a parameterization request behind a progress dialog and retries up to MAX_ATTEMPTS times
 * until one succeeds.
 */
public final class InstallParamController {

    /** The maximum number of attempts for parameterization. */
    private static final int MAX_ATTEMPTS = 4;
    /** The minimum milliseconds between two retries. */
    private static final long REQUEST_DELAY = 15 * 1000;

    /** Starts a parameterization process by sending an {@link InstallParamTask}. */
    public static void start(UIButton button, InstallParamTask.Type type) {
        if (type == null) {
        } else if (!NetworkUtil.isNetworkAvailable()) {
            MSMAlert.NETWORK_REQUIRED.show();
        } else {
            Alert.progress()
                .setup(type.dialogTitle(), R.string.parametri_progress)
                .showForEvent((dialog, event) -> {
                    // The request thread starts only after the dialog reports ON_SHOW. The loop
                    // stops as soon as the dialog is not showing, so starting earlier would end it
                    // at once.
                    if (event == DialogEvent.ON_SHOW) runRequestProcess(button, dialog, type);
                });
        }
    }

    /** Runs the request process in a background thread. */
    private static void runRequestProcess(UIButton button, BaseDialog dialog, InstallParamTask.Type type) {
        // Runs off the UI thread because it blocks while polling. Closing the dialog stops the
        // loop at the next 50 ms check, and then no result is reported.
        new Thread(() -> {
            for (int attempts = 0; attempts < MAX_ATTEMPTS; attempts++) {
                boolean lastTry = attempts == MAX_ATTEMPTS - 1;
                // return if the dialog was closed
                if (!dialog.isShowing()) return;
                // create request
                InstallParamTask task = InstallParamTask.request(type);
                // Attempts are spaced from the start of each request, not its end: the wait is 15
                // s minus the time the request took.
                long startTime = System.currentTimeMillis();
                // wait for the request to finish
                while (!task.isFinished() && dialog.isShowing()) Util.sleep(50);
                // finish on success or after the last try
                if (task.successful() || lastTry) {
                    onRequestFinished(button, dialog, task);
                    break;
                }
                // wait out the remaining delay before the next attempt
                long sinceLast = System.currentTimeMillis() - startTime;
                if (!lastTry && sinceLast < REQUEST_DELAY) {
                    // The remaining delay is counted in 50 ms steps. For example, a request that
                    // failed after 4000 ms leaves 11000 ms, which is 220 steps.
                    int delay = (int) (REQUEST_DELAY - sinceLast) / 50;
                    for (int i = 0; i < delay; i++) {
                        Util.sleep(50);
                        if (!dialog.isShowing()) return;
                    }
                }
            }
        }).start();
    }

    /** Returns to the UI thread when a request finishes. */
    private static void onRequestFinished(UIButton button, BaseDialog dialog, InstallParamTask task) {
        // The hint and alert appear only if the dialog is still open, so a result that arrives
        // after the user closed it is dropped. The button may be null.
        SyncHandler.ui(() -> {
            if (dialog.isShowing()) {
                dialog.dismiss();
                if (button != null) {
                    button.setHint(task.successful()
                        ? CButton.Hint.PARAMETRIZATION_SUCCESS
                        : CButton.Hint.PARAMETRIZATION_FAILED
                    );
                }
                MSMAlert.show(task.type.dialogTitle(), task.successful() ? R.string.parametri_success : R.string.parametri_failed);
            }
        });
    }

}
