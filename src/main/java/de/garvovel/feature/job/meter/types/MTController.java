/*
 * Opens the meter-type dialog with an empty state, then fills it once the job overview has been
 * grouped into MTData on a work task.
 */
package de.garvovel.feature.job.meter.types;

import de.garvovel.base.sys.sync.SyncHandler;
import de.garvovel.base.sys.work.WorkHandle;
import de.garvovel.base.sys.work.WorkType;
import de.garvovel.feature.FeatureDialog;
import de.garvovel.msm2.db.job.JobStore;

/** Controller that initializes the {@link MTDialog}. */
public class MTController {

    public static void show() {
        final MTDialog dialog = FeatureDialog.getInstance(MTDialog.class, true);
        if (dialog == null) return;
        dialog.update(null);

        WorkHandle.enqueue(WorkType.TASK, new WorkHandle() {
            @Override protected void onRun() {
                MTData data = new MTData(JobStore.INSTANCE.getOverview(null));
                SyncHandler.ui(() -> {
                    // The dialog can be closed while loading runs, so the data is only applied if
                    // it is still showing.
                    if (dialog.isShowing()) dialog.update(data);
                });
            }
        });
    }

}
