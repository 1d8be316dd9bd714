/*
 * Sends a UI field's group of process items to the server for its job and writes the returned
 * values back into the field's scenario. start parses the group's "data" array, shows a progress
 * alert and schedules an AdditionsHandle. The handle's listener switches to the UI thread and
 * calls onFinished. onFinished acts only while that same alert is still showing, so closing the
 * alert early discards the result.
 */
package de.garvovel.feature.job_events.additions;

import de.garvovel.base.gui.widget.dialog.Alert;
import de.garvovel.base.sys.rest.NetworkUtil;
import de.garvovel.base.sys.sync.SyncHandler;
import de.garvovel.detail.ui.UIField;
import de.garvovel.detail.ui.UIScenario;
import de.garvovel.detail.ui.util.UIUtil;
import de.garvovel.feature.job_events.process.ProcessItem;
import de.garvovel.msm2.R;
import de.garvovel.msm2.gui.dialog.MSMAlert;

import java.util.List;

import org.json.JSONObject;

public class AdditionsController {

    public static void start(UIField field, JSONObject group) {
        long order = UIUtil.getJobID(field);

        // Nothing happens when this task type cannot run now or the field has no positive job id;
        // only a missing network is reported to the user.
        if (AdditionsHandle.available(AdditionsHandle.class) && order > 0) {

            if (NetworkUtil.isNetworkAvailable()) {

                List<ProcessItem> items = ProcessItem.parse(group.optJSONArray("data"));

                if (items != null && !items.isEmpty()) {

                    Alert alert = MSMAlert.showProgress(R.string.additions_progress);

                    // Without a progress alert nothing is scheduled, because onFinished needs the
                    // alert to decide whether the result still counts.
                    if (alert != null) {
                        AdditionsHandle.schedule(order, items, (handle) -> SyncHandler.ui(() -> onFinished(alert, field.scenario(), (AdditionsHandle) handle)));
                    }
                }

            } else {
                MSMAlert.NETWORK_REQUIRED.show();
            }
        }
    }

    private static void onFinished(Alert alert, UIScenario scenario, AdditionsHandle handle) {
        if (alert.isShowing()) {
            alert.dismiss();

            if (handle.ok()) {
                ProcessItem.writeValues(handle.items, scenario);

            } else if (handle.hasError()) {
                MSMAlert.showError(R.string.additions_failed, handle);
            }
        }
    }
}
