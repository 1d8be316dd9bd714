/*
 * Singleton table access for jobs, built on MigratedJobDao. It lists the columns a full select
 * reads, loads the scenario blob separately, and runs the per-job column updates built by Job.
 * insert writes a new job, drops its scenario from memory, then registers the job in JobStore.
 */
package de.garvovel.msm2.db.job;

import android.content.ContentValues;

import de.garvovel.msm2.db.DatabaseUtil;
import de.garvovel.msm2.db.dao.migration.MigratedJobDao;
import de.garvovel.msm2.db.type.Column;
import de.garvovel.msm2.work.data.MSMJobInfo;
import de.garvovel.msm2.work.data.MSMScenario;

import org.json.JSONObject;

public final class JobDao extends MigratedJobDao {

	public static final JobDao INSTANCE = new JobDao();

	/**
	 * Job's cursor constructor reads these columns by index 1 to 4, so their order matters.
	 */
	private static final String[] SELECT_ALL_COLUMNS = Column.array(
		Column.JOB_ID,
		Column.JOB_FLAGS,
		Column.JOB_REACH,
		Column.JOB_DATES,
		Column.JOB_INFO
	);

	public void setSyncRequired(long jobID) {
		Job job = JobStore.INSTANCE.get(jobID);
		if (job != null) {
			job.setSyncRequired();
		}
	}

	public MSMScenario loadScenario(long jobID) {
		JSONObject scenario = DatabaseUtil.queryFirstJSONFromBlob(format(
			"SELECT %s FROM %s WHERE %s = %d LIMIT 1;",
			Column.JOB_SCENARIO,
			table, Column.JOB_ID, jobID
		));
		return scenario != null ? new MSMScenario(scenario) : null;
	}

	public boolean insert(MSMJobInfo info, MSMScenario scenario) {
		Job job = new Job(info, scenario);
		if (this.insert(job)) {
			job.unloadScenario();
			return JobStore.INSTANCE.insert(job);
		}
		return false;
	}

	public boolean update(ContentValues values, long jobID) {
		// Empty values return false without touching the database. Otherwise, success means at
		// least one row changed.
		return values.size() > 0 && DatabaseUtil.update(table, values, where(Column.JOB_ID, jobID)) > 0;
	}

	@Override
	protected String[] getSelectAllColumns() {
		return SELECT_ALL_COLUMNS;
	}

}
