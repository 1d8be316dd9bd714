/*
 * Writes and reads job journal entries, each with an optional serialized data object stored
 * alongside the message. insert picks a data type from the object's class and stores its bytes.
 * Reads are split: getInfoByJobID loads only the light columns, and getDataByID fetches the data
 * blob of a single entry on demand. Entries for job ids of 0 or below are only logged, never
 * stored.
 */
package de.garvovel.msm2.db.job;

import com.lorvinia.jsonodm.odm.ODMObject;

import de.garvovel.msm2.db.DatabaseUtil;
import de.garvovel.msm2.db.dao.migration.MigratedJobLogDao;
import de.garvovel.msm2.db.to.JobLogDataType;
import de.garvovel.msm2.db.to.JobLogTO;
import de.garvovel.msm2.db.type.Column;
import de.garvovel.msm2.work.data.MSMGroup;
import de.garvovel.msm2.work.data.MSMJobInfo;
import de.garvovel.msm2.work.data.MSMScenarioData;

import java.util.ArrayList;
import java.util.List;

public final class JobLogDao extends MigratedJobLogDao {

	public static final JobLogDao INSTANCE = new JobLogDao();

	/**
	 * Leaves out the data blob column so listing a job's journal does not load every serialized
	 * payload.
	 */
	private static final String INFO_COLUMNS = Column.concat(Column._ID, Column.LOG_JOB_ID, Column.LOG_TIMESTAMP, Column.LOG_MESSAGE, Column.LOG_DATA_TYPE, Column.LOG_STATUS, Column.LOG_UUID);

	public void insert(long jobID, String message) {
		insert(jobID, message, (ODMObject) null);
	}

	public void insert(long jobID, String message, ODMObject data) {
		if (jobID > 0) {
			JobLogDataType dataType = JobLogDataType.NO_DATA;
			byte[] dataBytes = null;
			// Any data object other than the three handled classes is stored as NO_DATA with no
			// bytes.
			if (data != null) {
				if (data instanceof MSMScenarioData) {
					dataType = JobLogDataType.SCENARIO_DATA;
					dataBytes = data.toBytes();
				} else if (data instanceof MSMGroup) {
					dataType = JobLogDataType.GROUP;
					dataBytes = data.toBytes();
				} else if (data instanceof MSMJobInfo) {
					dataType = JobLogDataType.JOB_INFO;
					dataBytes = data.toBytes();
				}
			}
			JobLogTO to = JobLogTO.create(jobID, message, dataType, dataBytes);
			// JobLogTO.create may yield null, in which case nothing is inserted.
			if (to != null) {
				insert(to);
			}
		} else {
			info("job_journal_entry [" + jobID + "] [" + message + "]");
		}
	}

	public List<JobLogTO> getInfoByJobID(long jobID) {
		return DatabaseUtil.query(format("SELECT %s FROM %s WHERE %s = %d", INFO_COLUMNS, table, Column.LOG_JOB_ID, jobID), null, cursor -> {
			// Stays null when the query finds no rows, so callers get null rather than an empty
			// list.
			List<JobLogTO> logs = null;
			if (cursor.moveToFirst()) {
				logs = new ArrayList<>(cursor.getCount());
				while (!cursor.isAfterLast()) {
					JobLogTO log = new JobLogTO(cursor, false);
					logs.add(log);
					cursor.moveToNext();
				}
			}
			return logs;
		});
	}

	public byte[] getDataByID(long id) {
		return DatabaseUtil.queryFirstBlob(format("SELECT %s FROM %s WHERE %s = %d LIMIT 1;", Column.LOG_DATA, table, Column._ID, id));
	}

	/**
	 * ids is placed as is inside IN (...), so it must already be a comma-separated list such as
	 * "3,7,12"; the number of removed rows is returned.
	 */
	public int delete(String ids) {
		int count = DatabaseUtil.delete(table, format("%s IN (%s)", Column._ID, ids));
		return count;
	}

	public List<Long> getAllJobIDs() {
		return DatabaseUtil.queryLongList(format("SELECT DISTINCT %s FROM %s", Column.LOG_JOB_ID, table));
	}

}
