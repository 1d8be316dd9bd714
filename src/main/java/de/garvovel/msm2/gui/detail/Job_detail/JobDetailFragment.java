/*
 * Shows the job detail scenario held by JobDetailStack. On each show, the stack first writes the
 * job's fields into the scenario, then the base fragment shows it, then the two reach lists are
 * filled from the job. The fragment is its own UIListener: button clicks go to JobDetailController
 * and context changes are ignored.
 */
package de.garvovel.msm2.gui.detail.Job_detail;

import de.garvovel.base.gui.widget.Parent;
import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.ui.UIField;
import de.garvovel.detail.ui.UIFragment;
import de.garvovel.detail.ui.UIListener;
import de.garvovel.detail.ui.UIScenario;
import de.garvovel.detail.ui.field.UIButton;
import de.garvovel.detail.ui.field.UIKeyValueList;
import de.garvovel.feature.job_detail.reach.data.MSMReachEntry;
import de.garvovel.msm2.db.job.Job;
import de.garvovel.msm2.gui.activity.fragment.MSMFragment;

import java.util.List;

public final class JobDetailFragment extends UIFragment implements UIListener {
	
	public JobDetailFragment(Parent parent) {
		super(parent, MSMFragment.ID.UI_JOB_DETAIL, JobDetailStack.INSTANCE);
	}
	
	/**
	 * Does nothing without a job or scenario, or for a finished job, whose reach fields the stack
	 * hides. The history info shows only when both lists are empty; the note info shows only when
	 * the note list has entries.
	 */
	public void updateFutileReach() {
		Job job = JobDetailStack.INSTANCE.getJob();
		UIScenario msm = getScenario();
		if (job == null || msm == null || JobDetailStack.INSTANCE.getType() == JobDetailType.FINISHED) return;
		UIField lHistory = msm.getField(JobDetailStack.IDS.REACH_LIST_A);
		UIField lNote = msm.getField(JobDetailStack.IDS.REACH_LIST_B);
		UIField iHistory = msm.getField(JobDetailStack.IDS.REACH_INFO_A);
		UIField iNote = msm.getField(JobDetailStack.IDS.REACH_INFO_B);
		// Both lists are filled before the info lines, because each info line's visibility is read
		// from the visibility the lists have just been given.
		setupReachList((UIKeyValueList) lHistory, MSMReachEntry.parse(job.info().getReachArray()));
		setupReachList((UIKeyValueList) lNote, MSMReachEntry.parse(job.getReachData(), job.projectID()));
		iHistory.setVisibility(!lHistory.isVisible() && !lNote.isVisible());
		iNote.setVisibility(lNote.isVisible());
	}
	
	@Override
	public void onButtonClick(UIButton button) {
		JobDetailController.onButtonClick(button);
	}
	
	@Override
	protected void onShow(boolean animated) {
		// The stack fills the scenario fields before the base show runs; the reach lists are
		// filled only after it.
		JobDetailStack.INSTANCE.onShow();
		super.onShow(animated);
		updateFutileReach();
	}
	
	/**
	 * The list context is cleared on every call, so showing the screen again rebuilds the rows
	 * instead of adding to them. Each row's key is the entry time, with the user in parentheses on
	 * a second line when one is set. For example, time "10:00" and user "x" give the key
	 * "10:00\n(x)" and the reason as value.
	 */
	private void setupReachList(UIKeyValueList list, List<MSMReachEntry> entries) {
		list.getContext().clear();
		if (entries != null && !entries.isEmpty()) {
			for (MSMReachEntry entry: entries) {
				String time = entry.time;
				if (Util.valid(entry.user)) {
					time += "\n(" + entry.user + ")";
				}
				list.getContext().push(time, entry.reason);
			}
			list.applyContext();
			list.setVisibility(true);
		} else {
			// A null or empty list is hidden, and its context stays cleared.
			list.setVisibility(false);
		}
	}
	
	@Override
	public UIListener getListener() {
		return this;
	}
	
	@Override
	public void onContextChanged(UIField field) {
	}
	
}
