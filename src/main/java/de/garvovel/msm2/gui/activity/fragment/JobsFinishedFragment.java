/*
 * Shows the finished job list and leaves its data and actions to the JobsFinishedController
 * singleton. Resume and pause are passed on to that controller, but resume does not reload the
 * list here. onUpdateJobList takes the items from the controller's context and rebuilds the
 * JobList only when they differ from the last set. Search text from the top bar goes into the list
 * filter, and item and top bar clicks go to the controller once the menu controller has passed on
 * them.
 */
package de.garvovel.msm2.gui.activity.fragment;

import de.garvovel.base.gui.widget.Parent;
import de.garvovel.base.gui.widget.icon.IconView;
import de.garvovel.msm2.db.job.Job;
import de.garvovel.msm2.gui.controller.JobsFinishedController;
import de.garvovel.msm2.gui.controller.MenuController;
import de.garvovel.msm2.gui.widget.job_list.JobList;
import de.garvovel.msm2.gui.widget.job_list.data.JobListItem;
import de.garvovel.msm2.gui.widget.top.TopBar;
import de.garvovel.msm2.gui.widget.top.TopBarSetup;
import de.garvovel.msm2.work.task.job.JobListType;

import java.util.List;

public class JobsFinishedFragment extends MSMFragment implements JobList.Listener
{

	/**
	 * Last list given to jobList.setup, used to skip a rebuild when nothing changed.
	 */
	private List<JobListItem> items;
	private JobList jobList;


	public JobsFinishedFragment(Parent parent, ID id)
	{
		super(parent, id);
	}


	@Override
	protected void onCreate()
	{
		super.onCreate();

		jobList = new JobList(this, this, JobListType.FINISHED);

	}

	@Override
	protected void onResume()
	{
		super.onResume();

		JobsFinishedController.INSTANCE.onResumeFragment();
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		JobsFinishedController.INSTANCE.onPauseFragment();
	}


	//---------------  Updates  ---------------
	public void onUpdateJobList()
	{
		// jobList stays null until onCreate, so calls made before then do nothing.
		if (jobList != null)
		{
			List<JobListItem> items = JobsFinishedController.INSTANCE.context.getItems();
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
		// The menu controller gets the action first and stops it here when it handles it.
		if (MenuController.INSTANCE.onTopBarButtonClick(action))
			return;

		JobsFinishedController.INSTANCE.onTopBarButtonClick(view, action);
	}

	public void onSearchTyped(String search)
	{
		jobList.getFilter().setSearch(search);
		jobList.filter();
	}

	public void onSearchClosed()
	{
		// A null search removes the text condition from the filter before the list is filtered
		// again.
		jobList.getFilter().setSearch(null);
		jobList.filter();
	}

	public void onJobItemClick(Job job)
	{
		JobsFinishedController.INSTANCE.onJobItemClick(job);
	}


	//---------------  Helper  ---------------
	@Override
	protected TopBarSetup getTopBarSetup()
	{
		return TopBarSetup.JOBS_FINISHED;
	}

	/**
	 * Two null lists count as equal and a single null as different; otherwise the items are
	 * compared in order.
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
