/*
 * Shows a progress alert and schedules a ConflictHandle in the background; when it finishes, the
 * listener switches to the UI thread to close the alert and report how many jobs were resolved.
 */
package de.garvovel.feature.job_list.conflict;

import de.garvovel.base.gui.widget.dialog.Alert;
import de.garvovel.base.sys.sync.SyncHandler;
import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.R;
import de.garvovel.msm2.gui.dialog.MSMAlert;

public class ConflictController
{
    public static void start()
    {
        final Alert progress = MSMAlert.showProgress(R.string.solve_conflicts_progress);
        // If no progress alert could be shown, no work is scheduled at all.
        if (progress != null)
        {
            ConflictHandle.schedule((handle) -> SyncHandler.ui(() -> onFinished(progress, (ConflictHandle) handle)));
        }
    }

    private static void onFinished(Alert progress, ConflictHandle handle)
    {
        // The result is only reported while the progress alert is still up; if it was dismissed
        // meanwhile, the finished work ends silently.
        if (progress.isShowing())
        {
            progress.dismiss();
            MSMAlert.showInfo(Util.string(R.string.solve_conflicts_result, handle.getSolved()));
        }
    }
}
