/*
 * Lists the job states, which Gson writes as the strings "0" to "3", and groups them into
 * productive and finished sets used by the job selectors.
 */
package de.garvovel.msm2.db.job;

import com.google.gson.annotations.SerializedName;

import de.garvovel.base.sys.util.Ordinal;

public enum JobStatus implements Ordinal {

	@SerializedName("0") OPEN,
	@SerializedName("1") IN_PROGRESS,
	@SerializedName("2") FINISHED,
	@SerializedName("3") SYNCING;

	public static final JobStatus[] STATES_PRODUCTIVE = new JobStatus[] {OPEN, IN_PROGRESS};
	public static final JobStatus[] STATES_FINISHED = new JobStatus[] {FINISHED, SYNCING};

	public static JobStatus parse(int ordinal) {
		// Values outside the range fall back to OPEN, e.g. parse(7) or parse(-1) gives OPEN.
		if (ordinal >= 0 && ordinal < JobStatus.values().length) {
			return JobStatus.values()[ordinal];
		} else {
			return OPEN;
		}
	}

	public static boolean isEditable(Job job) {
		// A null job counts as not editable.
		JobStatus status = job != null ? job.status() : null;
		return status == OPEN || status == IN_PROGRESS;
	}

}
