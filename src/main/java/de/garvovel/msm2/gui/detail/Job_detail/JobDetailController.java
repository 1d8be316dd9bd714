/*
 * Routes the user into and around the job detail screen. start checks and locks the job, then
 * either starts the job directly or loads JobDetailStack and opens the detail activity. The
 * fragment forwards button clicks to onButtonClick, which reads the current job back from the
 * stack. Starting a job asks for confirmation when its start date is not today, and restarting
 * hands the job to the journal and leaves the screen.
 */
package de.garvovel.msm2.gui.detail.Job_detail;

import de.garvovel.base.gui.activity.ActivityEvent;
import de.garvovel.base.gui.control.Controller;
import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.ui.field.UIButton;
import de.garvovel.feature.job_detail.change_date.ChangeDateController;
import de.garvovel.feature.job_detail.reach.ReachController;
import de.garvovel.feature.job_list.planner.PlannerController;
import de.garvovel.msm2.R;
import de.garvovel.msm2.db.job.Job;
import de.garvovel.msm2.db.job.JobStore;
import de.garvovel.msm2.gui.activity.abs.MSMActivityType;
import de.garvovel.msm2.gui.detail.job.JobController;
import de.garvovel.msm2.gui.dialog.MSMAlert;
import de.garvovel.msm2.util.date.DateFormat;
import de.garvovel.msm2.util.date.SimpleDate;
import de.garvovel.msm2.work.rest.job.JobJournal;
import de.garvovel.msm2.work.task.img.ImageRemover;

import java.util.Date;

public final class JobDetailController {
	
	public static void start(Job job, JobDetailType type, String meterNr) {
		// On success canShowDetails has already locked the job for the user, so later steps run on
		// a locked job.
		if (!canShowDetails(job, type)) return;
		ImageRemover.request();
		// A marked job loses its mark on opening, and the job list is told about the change.
		if (job.marked()) {
			job.invalidateMark();
			JobStore.notifyJobsUpdated();
		}
		// Jobs whose info asks to skip details go straight to startJob and never touch the stack
		// or the activity.
		if (type.skipDetails(job)) {
			startJob(job, false);
			return;
		}
		// The stack is filled before the activity starts, so the fragment finds the job and type
		// when it is shown.
		JobDetailStack.INSTANCE.setup(job, type);
		Controller.startActivity(MSMActivityType.JOB_DETAIL);
		// The meter hint is only queued here and appears once the detail screen reports ON_RESUME.
		if (Util.valid(meterNr)) {
			Controller.listenForEvent(
				MSMActivityType.JOB_DETAIL,
				ActivityEvent.ON_RESUME,
				(a, e) -> MSMAlert.showInfo(Util.html(R.string.opened_job_for_meter_nr, meterNr))
			);
		}
	}
	
	public static void onButtonClick(UIButton button) {
		if (JobDetailStack.IDS.BUTTON_START.is(button)) {
			Job job = JobDetailStack.INSTANCE.getJob();
			if(job != null) {
				startJob(job, false);
			}
		} else if (JobDetailStack.IDS.BUTTON_RESTART.is(button)) {
			restartJob();
		} else if (JobDetailStack.IDS.REACH_BUTTON.is(button)) {
			ReachController.start(true);
		} else if (JobDetailStack.IDS.BUTTON_CHANGE_DATE.is(button)) {
			ChangeDateController.start();
		} else if (JobDetailStack.IDS.BUTTON_RESCHEDULE.is(button)) {
			PlannerController.INSTANCE.show(JobDetailStack.INSTANCE.getJob());
		}
	}
	
	/**
	 * Returns false silently for a null job or a status the type rejects. Otherwise it shows one
	 * message per failure in this order: removed, blocked, syncing, lock refused. Only a
	 * successful lock returns true.
	 */
	private static boolean canShowDetails(Job job, JobDetailType type) {
		if (job == null || !type.canDisplayDetails(job)) {
			return false;
		}
		if (job.hasRemovalTimestamp()) {
			MSMAlert.showError(R.string.job_removed);
		} else if (job.blocked()) {
			MSMAlert.showInfo(R.string.job_blocked);
		} else if (JobStore.INSTANCE.isSyncing(job)) {
			MSMAlert.show(R.string.option_synchronization, R.string.job_sync_incomplete_text);
		} else if (JobStore.INSTANCE.lock(job, Job.Owner.USER)) {
			return true;
		} else {
			MSMAlert.show(R.string.option_synchronization, R.string.job_in_sync_text);
		}
		return false;
	}
	
	/**
	 * With ignoreDate false and a start date other than today, the user is asked first. Confirming
	 * calls this method again with ignoreDate true, which skips the check and starts the job. No
	 * start date, or a date equal to today, starts the job at once.
	 */
	private static void startJob(Job job, boolean ignoreDate) {
		if (!ignoreDate) {
			Date date = job.startDate();
			if (date != null && !SimpleDate.today().equals(date)) {
				MSMAlert.showRequest(
					Util.string(R.string.option_start_job),
					Util.string(R.string.job_start_date_text, DateFormat.GERMAN_DATE.format(date)),
					(d, a) -> {
						if (a.confirm) {
							startJob(job, true);
						}
					}
				);
				return;
			}
		}
		JobController.start(job, true);
	}
	
	/**
	 * Does nothing when the stack holds no job. Otherwise it flags the job for restart, records it
	 * in the journal by job ID, refreshes the job list and then leaves the screen through the back
	 * action.
	 */
	private static void restartJob() {
		Job job = JobDetailStack.INSTANCE.getJob();
		if (job != null) {
			job.setRestart();
			JobJournal.restartJob(job.jobID());
			JobStore.notifyJobsUpdated();
			Controller.invokeBackButtonClick();
		}
	}
	
}
