/*
 * Scans a barcode and opens the overview of the productive job whose meter number equals the
 * scanned content. The job lookup runs on a background thread through SyncHandler.thread, and the
 * result goes back to the UI thread. There it either opens the job detail or, for valid content
 * with no match, shows an info alert. Nothing starts unless Controller.getActivity finds a
 * MenuActivity.
 */
package de.garvovel.feature.job.meter.scan;

import de.garvovel.base.gui.control.Controller;
import de.garvovel.base.sys.sync.SyncHandler;
import de.garvovel.base.sys.util.Util;
import de.garvovel.feature.app.barcode.BarcodeController;
import de.garvovel.msm2.R;
import de.garvovel.msm2.db.job.Job;
import de.garvovel.msm2.db.job.JobStore;
import de.garvovel.msm2.gui.activity.MenuActivity;
import de.garvovel.msm2.gui.detail.Job_detail.JobDetailController;
import de.garvovel.msm2.gui.detail.Job_detail.JobDetailType;
import de.garvovel.msm2.gui.dialog.MSMAlert;

import org.json.JSONObject;

public class MeterScanController {

    public static void scan() {
        if (Controller.getActivity(MenuActivity.class) == null) return;

        BarcodeController.scan((format, content) -> {
            SyncHandler.thread(() -> {
                final Job job = findJob(content);
                SyncHandler.ui(() -> {
                    if (job != null) JobDetailController.start(job, JobDetailType.OVERVIEW, content);
                    else if (Util.valid(content)) MSMAlert.showInfo(Util.html(R.string.no_job_for_meter_nr, content));
                });
            });
        });
    }

    /**
     * Skips the store entirely for invalid content. Otherwise it asks JobStore for a job that
     * passes SELECT_PRODUCTIVE and whose meter number equals the content exactly, compared
     * case-sensitively with String.equals.
     */
    private static Job findJob(String meterNR) {
        return Util.valid(meterNR) ? JobStore.INSTANCE.get(job -> {
            if (JobStore.SELECT_PRODUCTIVE.matches(job)) {
                return meterNR.equals(getMeterNR(job));
            }
            return false;
        }) : null;
    }

    /**
     * Reads the meter number from the job's extras at ZNummer.value, and returns null when the
     * extras or the ZNummer object is missing.
     */
    private static String getMeterNR(Job job) {
        JSONObject extras = job.info().getExtras();
        JSONObject znummer = extras != null ? extras.optJSONObject("ZNummer") : null;
        return znummer != null ? znummer.optString("value") : null;
    }

}
