/*
 * Runs the main menu: start requests a job sync, passing false where the popup's sync option
 * passes true, and opens the menu activity. Menu clicks switch fragments or log out, and while the
 * menu is open a background task refreshes the menu items when the menu context changes. Every
 * activity resume unlocks the job store for the user, refreshes the menu items and, when a next
 * aggregated job with info exists, asks whether to open it.
 */
package de.garvovel.msm2.gui.controller;

import de.garvovel.base.gui.activity.ActivityEvent;
import de.garvovel.base.gui.activity.BaseActivity;
import de.garvovel.base.gui.control.Controller;
import de.garvovel.base.sys.sync.AsyncTask;
import de.garvovel.base.sys.util.Util;
import de.garvovel.feature.app.logout.LogoutController;
import de.garvovel.feature.job.aggregation.AggregationUtil;
import de.garvovel.msm2.R;
import de.garvovel.msm2.app.MSMScheduler;
import de.garvovel.msm2.db.job.Job;
import de.garvovel.msm2.db.job.JobStore;
import de.garvovel.msm2.gui.activity.MenuActivity;
import de.garvovel.msm2.gui.activity.abs.MSMActivityType;
import de.garvovel.msm2.gui.context.MenuContext;
import de.garvovel.msm2.gui.detail.Job_detail.JobDetailStack;
import de.garvovel.msm2.gui.detail.Job_detail.JobDetailType;
import de.garvovel.msm2.gui.detail.job.JobController;
import de.garvovel.msm2.gui.dialog.MSMAlert;
import de.garvovel.msm2.gui.widget.menu.MenuAction;
import de.garvovel.msm2.gui.widget.top.TopBar;

/**
 * The controller of the application menu.
 */

public class MenuController extends Controller
{
    public static final MenuController INSTANCE = new MenuController();

    public void start()
    {
        MSMScheduler.requestJobSync(false);
        startActivity(MSMActivityType.MENU, true);
    }

    /**
     * Returns true only for MENU, which counts as handled even when no menu activity is present;
     * every other action returns false and is left to the caller.
     */
    public boolean onTopBarButtonClick(TopBar.Action action)
    {
        if (action == TopBar.Action.MENU)
        {
            MenuActivity activity = getMenuActivity();
            if (activity != null)
            {
                activity.onMenuButtonClick();
            }
            return true;
        }
        return false;
    }

    /**
     * An action carrying a fragment shows it; LOGOUT is only checked when there is none, and other
     * fragment-less actions, like any click without a menu activity, do nothing.
     */
    public void onMenuButtonClick(MenuAction action)
    {
        MenuActivity activity = getMenuActivity();
        if (activity != null)
        {
            if (action.fragment != null)
            {
                activity.showFragment(action.fragment);
            }
            else if (action == MenuAction.LOGOUT)
            {
                LogoutController.start();
            }
        }
    }

    /**
     * The refresh task runs only between opening and closing the menu.
     */
    public void onMenuOpening()
    {
        startAsyncTask();
    }

    public void onMenuClosing()
    {
        stopAsyncTask();
    }

    @Override
    public void onEvent(BaseActivity activity, ActivityEvent event)
    {
        // The base controller handles the event first; everything below runs only on ON_RESUME.
        super.onEvent(activity, event);
        if (event == ActivityEvent.ON_RESUME)
        {
            JobStore.INSTANCE.unlockForUser();
            if (activity instanceof MenuActivity)
            {
                ((MenuActivity) activity).updateMenuItems();
            }
            // The offer needs both a next aggregated job and its info, so a job without info is
            // skipped silently; on confirm the detail stack is set up with the overview layout
            // before the job screen starts.
            Job job = AggregationUtil.getNextAggregatedJob();
            if (job != null && job.info() != null)
            {
                final Job detailJob = job;
                MSMAlert.showRequest(
                        Util.string(R.string.next_aggregation_request_title),
                        Util.string(R.string.next_aggregation_request_text, job.name()),
                        (dialog, action) ->
                        {
                            if (action.confirm)
                            {
                                JobDetailStack.INSTANCE.setup(detailJob, JobDetailType.OVERVIEW);
                                JobController.start(detailJob, false);
                            }
                        }
                );
            }
        }
    }

    @Override
    public void onAsync(AsyncTask task)
    {
        // The UI is touched only when the menu context reports a change, so passes without changes
        // post nothing.
        if (MenuContext.INSTANCE.update())
        {
            task.post(() ->
            {
                MenuActivity activity = getMenuActivity();
                if (activity != null)
                {
                    activity.updateMenuItems();
                }
            });
        }
    }

    private MenuActivity getMenuActivity()
    {
        return getActivity(MenuActivity.class);
    }
}
