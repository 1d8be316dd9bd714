/*
 * Shows one job list, either the overview or the stored list, whose data and actions live in a
 * JobListController singleton chosen from the fragment ID when the fragment is built. Items, the
 * job filter flag and the routing flag are read from that controller's context, so they outlive
 * the fragment. On resume it tells the controller and reloads items. On pause it closes the
 * search, unless settings keep filters, and ends route mode. The job filter and route mode share
 * the JobList prompt area, so closing a route shows the job filter prompt again.
 */
package de.garvovel.msm2.gui.activity.fragment;

import de.garvovel.base.gui.widget.Parent;
import de.garvovel.base.gui.widget.icon.IconView;
import de.garvovel.base.gui.widget.select.SelectEntry;
import de.garvovel.base.gui.widget.select.SelectPopup;
import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.R;
import de.garvovel.msm2.app.AppSettings;
import de.garvovel.msm2.db.job.Job;
import de.garvovel.msm2.gui.activity.type.PopupOption;
import de.garvovel.msm2.gui.context.job.ProductiveJobListContext;
import de.garvovel.msm2.gui.controller.JobListController;
import de.garvovel.msm2.gui.controller.MenuController;
import de.garvovel.msm2.gui.widget.job_list.JobList;
import de.garvovel.msm2.gui.widget.job_list.data.JobListItem;
import de.garvovel.msm2.gui.widget.top.TopBar;
import de.garvovel.msm2.gui.widget.top.TopBarSetup;
import de.garvovel.msm2.work.data.MSMProject;
import de.garvovel.msm2.work.task.job.JobListType;

import java.util.List;

public class JobListFragment extends MSMFragment implements JobList.Listener, SelectPopup.Listener
{
	private JobList jobList;
	/**
	 * Last list passed to jobList.setup, compared in onUpdateJobList so an unchanged list is not
	 * rebuilt.
	 */
	private List<JobListItem> items;

	private final JobListController controller;


	public JobListFragment(Parent parent, MSMFragment.ID id)
	{
		super(parent, id);

		// Any other ID, including JOB_UNSCHEDULED, gets the STORED controller.
		if (id == MSMFragment.ID.JOB_OVERVIEW)
			this.controller = JobListController.OVERVIEW;
		else
			this.controller = JobListController.STORED;
	}


	@Override
	protected void onCreate()
	{
		super.onCreate();

		jobList = new JobList(this, this, type());
		// super.onCreate has already built the top bar, so a search kept in the filter is reopened
		// in it right away.
		if (jobList.getFilter().hasSearch())
			startSearch(jobList.getFilter().getSearch());
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		controller.onResumeFragment();

		// The context may have changed while paused; this only calls setup when the item list
		// differs from the cached one.
		onUpdateJobList();
		jobList.updateSyncView(false);
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		if (!AppSettings.keepSearchFilters())
			closeSearch();

		closeRoute();

		controller.onPauseFragment();
	}


	//JobListFragment
	public JobListType type()
	{
		return controller.type;
	}

	public ProductiveJobListContext context()
	{
		return controller.context;
	}


	/**
	 * A non-null filter is always applied with its prompt. Null only refilters when a filter was
	 * active; otherwise it just hides whatever prompt is showing.
	 */
	public void setJobFilter(SelectEntry filter)
	{
		if (filter != null)
		{
			context().hasJobFilter = true;

			jobList.getFilter().setJobFilter(filter);
			jobList.showPrompt(getPromptText(filter));
			jobList.filter();
		}
		else if (context().hasJobFilter)
		{
			context().hasJobFilter = false;

			jobList.getFilter().setJobFilter(null);
			jobList.hidePrompt();
			jobList.filter();
		}
		else
			jobList.hidePrompt();
	}

	/**
	 * Route mode takes over the prompt area and turns on item selection until closeRoute.
	 */
	public void startRoute()
	{
		context().isRouting = true;

		jobList.showPrompt(Util.string(R.string.route_description));
		jobList.enableSelection(true);
	}

	public void closeRoute()
	{
		if (context().isRouting)
		{
			context().isRouting = false;

			jobList.enableSelection(false);
			jobList.hidePrompt();

			// The route prompt replaced the filter prompt, so the current filter is applied again
			// to bring its prompt back.
			if (context().hasJobFilter)
				setJobFilter(jobList.getFilter().getJobFilter());
		}
	}


	//---------------  Updates  ---------------
	public void onUpdateJobList()
	{
		// jobList is null before onCreate, so updates that arrive early are ignored.
		if (jobList != null)
		{
			List<JobListItem> items = context().getItems();
			if (!equals(items))
			{
				jobList.setup(items);
				this.items = items;
			}
		}
	}

	public void onUpdateSyncView()
	{
		if (jobList != null)
			jobList.updateSyncView(true);
	}


	//---------------  Events  ---------------
	public void onTopBarButtonClick(IconView view, TopBar.Action action)
	{
		// The menu controller handles the action first; if it consumes it, the list controller
		// never sees it.
		if (MenuController.INSTANCE.onTopBarButtonClick(action))
			return;

		controller.onTopBarButtonClick(this, view, action);
	}

	public void onSearchTyped(String search)
	{
		jobList.getFilter().setSearch(search);
		jobList.filter();
	}

	public void onSearchClosed()
	{
		jobList.getFilter().setSearch(null);
		jobList.filter();
	}

	public void onJobItemClick(Job job)
	{
		controller.onJobItemClick(job);
	}

	public void onEntrySelected(SelectEntry entry, int context)
	{
		//Global Popup
		if (entry instanceof PopupOption)
			controller.onPopupItemClick((PopupOption)entry);
	}


	//---------------  Helper  ---------------
	@Override
	protected TopBarSetup getTopBarSetup()
	{
		if (type() == JobListType.STORED)
			return TopBarSetup.JOBS_STORED;
		else
			return TopBarSetup.JOB_OVERVIEW;
	}

	/**
	 * A project entry gets a prompt that names the project; any other entry gets the fixed today
	 * prompt.
	 */
	private String getPromptText(SelectEntry entry)
	{
		if (entry instanceof MSMProject)
			return Util.string(R.string.prompt_job_filter_project, entry.getString());
		else
			return Util.string(R.string.prompt_job_filter_today);
	}


	/**
	 * Null-safe check: two nulls are equal, a single null is not, and otherwise List.equals
	 * compares elements in order.
	 */
	private boolean equals(List<JobListItem> items)
	{
		if (this.items != null && items != null)
			return items.equals(this.items);
		else
			return this.items == null && items == null;
	}


	@Override
	protected boolean isSearchable()
	{
		return true;
	}
}
