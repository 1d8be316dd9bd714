package de.garvovel.feature.job_events.process;

import de.garvovel.base.gui.widget.dialog.Alert;
import de.garvovel.base.sys.rest.NetworkUtil;
import de.garvovel.base.sys.sync.SyncHandler;
import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.context.CMode;
import de.garvovel.detail.ui.UIField;
import de.garvovel.detail.ui.util.UIUtil;
import de.garvovel.msm2.R;
import de.garvovel.msm2.gui.dialog.MSMAlert;

import java.util.List;

import org.json.JSONObject;

/**
 * Steuerklasse für den Auftrags-Prozess-Dienst.
 */
public class ProcessController {
    /**
     * Startet den aktuellen Prozess, gekoppelt an das angegebene Button-Feld.
     *
     * @param button Schaltflächen-Element
     * @param extras Prozess-Definition
     */
    public static void start(final UIField button, final JSONObject extras) {
        if (ProcessHandle.available(ProcessHandle.class)) {
            final long jobId = UIUtil.getJobID(button);

            // A job ID above zero is required, except in test mode, where the process also starts
            // without a saved job.
            if (jobId > 0 || UIUtil.getMode() == CMode.TEST) {
                if (NetworkUtil.isNetworkAvailable()) {
                    final String name = extras.optString("process");
                    final List<ProcessItem> items = ProcessItem.parse(extras.optJSONArray("data"));

                    // Nothing starts without a process name and at least one usable field/key
                    // pair; parse already dropped entries that lack either.
                    if (Util.valid(name) && items != null && !items.isEmpty()) {
                        // Form values are read into the items first, so the request carries the
                        // current field contents.
                        ProcessItem.readValues(items, button.scenario());
                        final Alert alert = MSMAlert.showProgress(R.string.additions_progress);

                        if (alert != null) {
                            // The result is handed to SyncHandler.ui because onFinished works on
                            // the alert and on form fields.
                            ProcessHandle.request(jobId, name, items, data -> SyncHandler.ui(() -> onFinished(alert, button, (ProcessHandle) data)));
                        }
                    }
                } else {
                    MSMAlert.NETWORK_REQUIRED.show();
                }
            }
        }
    }

    /**
     * Wird aufgerufen, wenn ein Prozess beendet wurde.
     *
     * @param alert     Verweis auf die noch aktive Benutzerinformation
     * @param button    Verweis auf das Schaltflächen-Feld, von dem der Prozess gestartet
     *                  wurde, angegeben an {@link #start(UIField, JSONObject)}.
     * @param handle    Verweis auf den Job, der die Verarbeitung ausgeführt hat
     */
    private static void onFinished(final Alert alert, final UIField button, final ProcessHandle handle) {
        // Once the progress alert is gone, the whole result is dropped, including returned values
        // and button text.
        if (alert.isShowing()) {
            alert.dismiss();

            if (handle.ok()) {
                UIUtil.setButtonText(button, handle.button);
                ProcessItem.writeValues(handle.items, button.scenario());

                // A message appears only when both title and text are present.
                if (Util.valid(handle.messageTitle) && Util.valid(handle.messageText)) {
                    MSMAlert.show(handle.messageTitle, handle.messageText);
                }
            } else if (handle.hasError()) {
                MSMAlert.showError(R.string.additions_failed, handle);
            }
        }
    }
}
