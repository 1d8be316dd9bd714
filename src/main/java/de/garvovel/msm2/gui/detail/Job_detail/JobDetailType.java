/*
 * Decides which job statuses may open the detail screen. OVERVIEW accepts open or in-progress
 * jobs, and FINISHED accepts finished or syncing ones. Only OVERVIEW may skip the screen, and only
 * when the job info asks for it.
 */
package de.garvovel.msm2.gui.detail.Job_detail;

import de.garvovel.msm2.db.job.Job;
import de.garvovel.msm2.db.job.JobStatus;
import de.garvovel.msm2.work.data.MSMJobInfo;

public enum JobDetailType {
	
	OVERVIEW,
	FINISHED;
	
	public boolean canDisplayDetails(Job job) {
		JobStatus status = job.status();
		if (this == OVERVIEW) {
			return status == JobStatus.OPEN || status == JobStatus.IN_PROGRESS;
		} else if (this == FINISHED) {
			return status == JobStatus.FINISHED || status == JobStatus.SYNCING;
		}
		return false;
	}
	
	public boolean skipDetails(Job job) {
		if (this == OVERVIEW) {
			MSMJobInfo info = job.info();
			if (info != null) {
				return info.skipDetails();
			}
		}
		return false;
	}
	
}
