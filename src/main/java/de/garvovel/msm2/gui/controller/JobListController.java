/*
 * Drives one job list screen per list type, with exactly two shared instances, each owning a
 * context that loads that list's data. Top-bar and popup clicks are dispatched to search,
 * filtering, route planning and other feature screens. A repeating async task, started when the
 * fragment resumes and stopped when it pauses, updates the context off the UI and posts view
 * refreshes back to the menu activity. Route planning either opens a directions view at once, asks
 * whether to route today's jobs, or hands manual selection to the fragment, after which
 * onStartRoute routes the chosen jobs and leaves selection mode. Fragment and activity are looked
 * up on each use, so UI calls are skipped whenever no menu activity is present.
 */
package de.garvovel.msm2.gui.controller;

import android.content.Intent;
import android.net.Uri;

import de.garvovel.base.gui.control.Controller;
import de.garvovel.base.gui.widget.icon.IconView;
import de.garvovel.base.gui.widget.select.SelectEntry;
import de.garvovel.base.sys.sync.AsyncTask;
import de.garvovel.feature.job.meter.scan.MeterScanController;
import de.garvovel.feature.job.meter.types.MTController;
import de.garvovel.feature.job_events.equipment.EquipmentSync;
import de.garvovel.feature.job_list.catalog.CatalogController;
import de.garvovel.feature.job_list.planner.PlannerController;
import de.garvovel.feature.job_list.timesheet.TimesheetController;
import de.garvovel.msm2.R;
import de.garvovel.msm2.app.MSMApplication;
import de.garvovel.msm2.app.MSMScheduler;
import de.garvovel.msm2.db.job.Job;
import de.garvovel.msm2.gui.activity.MenuActivity;
import de.garvovel.msm2.gui.activity.fragment.JobListFragment;
import de.garvovel.msm2.gui.activity.fragment.JobPopupUtil;
import de.garvovel.msm2.gui.activity.type.PopupOption;
import de.garvovel.msm2.gui.context.job.JobListContextUtil;
import de.garvovel.msm2.gui.context.job.JobRouteDialogContext;
import de.garvovel.msm2.gui.context.job.ProductiveJobListContext;
import de.garvovel.msm2.gui.detail.Job_detail.JobDetailController;
import de.garvovel.msm2.gui.detail.Job_detail.JobDetailType;
import de.garvovel.msm2.gui.detail.test.TController;
import de.garvovel.msm2.gui.dialog.MSMAlert;
import de.garvovel.msm2.gui.widget.dialog.job.JobFilterContext;
import de.garvovel.msm2.gui.widget.job_list.data.JobListItem;
import de.garvovel.msm2.gui.widget.top.TopBar;
import de.garvovel.msm2.work.task.job.JobListType;

import java.util.List;

public final class JobListController extends Controller
{
    /**
     * These two are the only instances, because the constructor is private; each finds its
     * fragment again through its own type.
     */
    public static final JobListController OVERVIEW = new JobListController(JobListType.OVERVIEW);
    public static final JobListController STORED = new JobListController(JobListType.STORED);

    /**
     * Built once per list type and polled by onAsync for changes.
     */
    public final ProductiveJobListContext context;
    public final JobListType type;

    private JobListController(JobListType type)
    {
        this.type = type;
        this.context = new ProductiveJobListContext(type);
    }

    /**
     * Actions other than SEARCH and EDIT are ignored; EDIT anchors this list's popup menu at the
     * pressed icon.
     */
    public void onTopBarButtonClick(JobListFragment listFragment, IconView iconView, TopBar.Action action)
    {
        switch (action)
        {
            case SEARCH:
                listFragment.startSearch(null);
                break;
            case EDIT:
                JobPopupUtil.show(type, iconView);
                break;
        }
    }

    /**
     * Both the overview and the stored list open the detail with the OVERVIEW layout.
     */
    public void onJobItemClick(Job job)
    {
        JobDetailController.start(job, JobDetailType.OVERVIEW, null);
    }

    /**
     * Each popup option maps to one screen or action; options not listed here do nothing, and
     * REMOVE_FILTER clears the filter by passing null.
     */
    public void onPopupItemClick(PopupOption option)
    {
        switch(option)
        {
            case SYNCHRONIZE:
                MSMScheduler.requestJobSync(true);
                break;
            case JOB_FILTER:
                startJobFilter();
                break;
            case REMOVE_FILTER:
                setJobFilter(null);
                break;
            case ROUTE:
                startRoute();
                break;
            case SCAN_LOCATION:
                JobLocationController.start();
                break;
            case OPEN_STASH:
                // Opens another installed app by its package name through the application.
                MSMApplication.instance().startPackageIntent("de.garvovel.stash");
                break;
            case DATE_PLANNER:
                PlannerController.INSTANCE.show(null);
                break;
            case TIMESHEET:
                TimesheetController.show();
                break;
            case DEVICE_CATALOG:
                CatalogController.show();
                break;
            case METER_TYPES:
                MTController.show();
                break;
            case SCAN_METER_NR:
                MeterScanController.scan();
                break;
            case SYNC_EQUIPMENT:
                EquipmentSync.sync();
                break;
            case TEST_1:
                TestController.callTestFunction1();
                break;
            case TEST_2:
                TestController.callTestFunction2();
                break;
            case TEST_3:
                TestController.callTestFunction3();
                break;
            case UI_TEST:
                TController.INSTANCE.open();
                break;
        }
    }

    public void onAbortRoute()
    {
        closeRoute();
    }

    /**
     * The selected jobs are read before the fragment is told to leave route mode, so the routing
     * uses the selection as it stood when the user confirmed.
     */
    public void onStartRoute()
    {
        routeJobs(JobListContextUtil.getSelectedJobs(type));
        closeRoute();
    }

    /**
     * Starts the background refresh for as long as the fragment is shown; onPauseFragment stops it
     * again, so a hidden list is not polled.
     */
    public void onResumeFragment()
    {
        startAsyncTask(250L);
    }

    public void onPauseFragment()
    {
        stopAsyncTask();
    }

    @Override
    public void onAsync(AsyncTask task)
    {
        // update() runs on the async task's thread and reports whether the list changed; it is
        // captured so the posted block can decide whether to redraw the list, while the sync view
        // is refreshed on every pass.
        final boolean update = context.update();
        task.post(() ->
        {
            // The activity may have gone while the update ran, so it is looked up again inside the
            // posted block.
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

    private void startJobFilter()
    {
        // The filter dialog is only offered when the list has at least one project; a null or
        // empty project list does nothing.
        List<de.garvovel.msm2.work.data.MSMProject> projects = JobListContextUtil.getProjects(type);
        if (projects != null && !projects.isEmpty())
        {
            JobFilterContext context = new JobFilterContext(projects);
            // Only a confirmed dialog changes the filter, reading the chosen entry back from the
            // dialog's context; cancelling keeps the current filter.
            context.showForAction((dialog, action) ->
            {
                if (action.confirm)
                {
                    JobFilterContext ctx = (JobFilterContext) dialog.context();
                    setJobFilter(ctx.selected);
                }
            });
        }
    }

    private void setJobFilter(SelectEntry filter)
    {
        JobListFragment fragment = getFragment();
        if (fragment != null)
        {
            fragment.setJobFilter(filter);
        }
    }

    /**
     * No items shows an error. One job (its date title is no job) is routed at once. With several
     * jobs, today's jobs are offered as a route if there are any. Otherwise, and when the user
     * declines today's jobs, the fragment's manual selection starts.
     */
    private void startRoute()
    {
        List<JobListItem> jobs = JobListContextUtil.getItems(type);
        if (jobs == null || jobs.isEmpty())
        {
            MSMAlert.showError(R.string.job_nothing_to_route);
        }
        else if (jobs.stream().filter(JobListItem::primary).count() == 1)
        {
            routeJobs(jobs);
        }
        else
        {
            final List<JobListItem> todaysJobs = JobListContextUtil.getJobsForToday(jobs);
            if (todaysJobs == null || todaysJobs.isEmpty())
            {
                startRouteSelection();
            }
            else
            {
                // The route dialog context is a shared instance whose today-or-select choice is
                // read only on confirm; a cancelled dialog starts neither routing nor selection.
                JobRouteDialogContext context = JobRouteDialogContext.INSTANCE;
                context.showForAction((dialog, action) ->
                {
                    if (action.confirm)
                    {
                        if (context.isRouteTodaysJobsSelected())
                        {
                            routeJobs(todaysJobs);
                        }
                        else
                        {
                            startRouteSelection();
                        }
                    }
                });
            }
        }
    }

    private void closeRoute()
    {
        JobListFragment fragment = getFragment();
        if (fragment != null)
        {
            fragment.closeRoute();
        }
    }

    private void startRouteSelection()
    {
        JobListFragment fragment = getFragment();
        if (fragment != null)
        {
            fragment.startRoute();
        }
    }

    /**
     * A null URI from the builder opens nothing; otherwise Google Maps is targeted first by
     * package.
     */
    private void routeJobs(List<JobListItem> jobs)
    {
        Uri uri = JobListContextUtil.buildGoogleDirectionsURI(jobs);
        if (uri != null)
        {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage("com.google.android.apps.maps");
            // Fall back to any app that can show the route if Google Maps is not available
            if (!startActivity(intent))
            {
                intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        }
    }

    /**
     * Returns the fragment for this controller's list type, or null when no menu activity is
     * present; every caller checks for null.
     */
    private JobListFragment getFragment()
    {
        MenuActivity activity = getActivity(MenuActivity.class);
        return activity != null ? activity.getJobListFragment(type) : null;
    }
}
