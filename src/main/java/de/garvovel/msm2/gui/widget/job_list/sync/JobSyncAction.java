/*
 * Lists the sync and device steps a job-list banner can report, each holding the string resource
 * id the banner shows while that step runs.
 */
package de.garvovel.msm2.gui.widget.job_list.sync;

import de.garvovel.msm2.R;

public enum JobSyncAction {
	JOB_SYNC_PING(R.string.task_info_job_sync_ping), JOB_SYNC_GET(
			R.string.task_info_job_sync_get), JOB_SYNC_POST_FINISHED(
			R.string.task_info_job_sync_post_finished), JOB_SYNC_POST_JOURNAL(
			R.string.task_info_job_sync_post_journal), JOB_SYNC_POST_TIMESHEET(
			R.string.task_info_job_sync_post_timesheet), DEVICE_UPDATE(
			R.string.task_info_device_update), DEVICE_IMPORT(
			R.string.task_info_device_import);

	/**
	 * String resource id that JobSyncBanner passes to setText.
	 */
	public final int text;

	private JobSyncAction(int text) {
		this.text = text;
	}
}
