/*
 * Controls the finished-jobs screen through one shared instance whose context loads the finished
 * list. Top-bar actions go to the fragment's search or to the finished list's popup, which offers
 * a forced sync and conflict solving. While the fragment is shown, a repeating async task polls
 * the context and posts sync-view and list refreshes to the menu activity.
 */
package de.garvovel.msm2.gui.controller;

import android.view.View;

import de.garvovel.base.gui.control.Controller;
import de.garvovel.base.sys.sync.AsyncTask;
import de.garvovel.feature.job_list.conflict.ConflictController;
import de.garvovel.msm2.app.MSMScheduler;
import de.garvovel.msm2.app.MSMUtil;
import de.garvovel.msm2.db.job.Job;
import de.garvovel.msm2.gui.activity.MenuActivity;
import de.garvovel.msm2.gui.activity.fragment.JobPopupUtil;
import de.garvovel.msm2.gui.activity.fragment.JobsFinishedFragment;
import de.garvovel.msm2.gui.activity.type.PopupOption;
import de.garvovel.msm2.gui.context.job.JobListContext;
import de.garvovel.msm2.gui.detail.Job_detail.JobDetailController;
import de.garvovel.msm2.gui.detail.Job_detail.JobDetailType;
import de.garvovel.msm2.gui.widget.top.TopBar;
import de.garvovel.msm2.work.task.job.JobListType;

public class JobsFinishedController extends Controller
{
    public static final JobsFinishedController INSTANCE = new JobsFinishedController();
    public final JobListContext context = new JobListContext(JobListType.FINISHED);

    /**
     * Both actions are skipped when no finished fragment can be found.
     */
    public void onTopBarButtonClick(View view, TopBar.Action action)
    {
        JobsFinishedFragment fragment = MSMUtil.getFragment(JobsFinishedFragment.class);
        if (fragment != null)
        {
            switch (action)
            {
                case SEARCH:
                    fragment.startSearch(null);
                    break;
                case EDIT:
                    JobPopupUtil.show(JobListType.FINISHED, view);
                    break;
            }
        }
    }

    /**
     * Any other popup option is ignored here.
     */
    public void onPopupItemClick(PopupOption option)
    {
        if (option == PopupOption.SYNCHRONIZE)
        {
            MSMScheduler.requestJobSync(true);
        }
        else if (option == PopupOption.SOLVE_CONFLICTS)
        {
            ConflictController.start();
        }
    }

    public void onJobItemClick(Job job)
    {
        JobDetailController.start(job, JobDetailType.FINISHED, null);
    }

    public void onResumeFragment()
    {
        // The context is reset before the refresh restarts, so each resume begins polling from a
        // freshly reset context; the open job lists do not do this on resume.
        context.reset();
        startAsyncTask(250L);
    }

    public void onPauseFragment()
    {
        stopAsyncTask();
    }

    @Override
    public void onAsync(AsyncTask task)
    {
        // update() runs on the async thread; the menu activity is looked up again in the posted
        // block, and the job list is redrawn only when update() reported a change.
        final boolean update = context.update();
        task.post(() ->
        {
            MenuActivity activity = getActivity(MenuActivity.class);
            if (activity != null)
            {
                activity.updateSyncView();
                if (update)
                {
                    activity.updateJobList();
                }
            }
        });
    }
}
