/*
 * Represents one job log entry with an optional binary payload, read from a cursor or created
 * through create, and written back as ContentValues. A cursor row may omit the payload column, in
 * which case getData fetches it from JobLogDao on first access when dataType says data exists.
 */
package de.garvovel.msm2.db.to;

import android.content.ContentValues;
import android.database.Cursor;

import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.db.TO;
import de.garvovel.msm2.db.job.JobLogDao;
import de.garvovel.msm2.db.type.Column;
import de.garvovel.msm2.util.date.DateFormat;

import java.util.Locale;

/**
 * database transfer object for a single job log entry - provides database access
 */
public class JobLogTO extends TO {
	
	/** properties */
	
	public final long job;
	public final String timestamp, message;
	public final JobLogDataType dataType;
	public final int status;
	public final String uuid;
	
	/** can be expanded on access */

	private byte[] data;

	/** constructor - create object from cursor */
	
	public JobLogTO(Cursor cursor) {
		this(cursor, true);
	}
	
	/**
	 * Without data the blob column is absent, so dataType, status and uuid shift one index down:
	 * 5, 6, 7 with data, 4, 5, 6 without.
	 */
	public JobLogTO(Cursor cursor, boolean withData) {
		super(cursor);
		job = cursor.getLong(1);
		timestamp = cursor.getString(2);
		message = cursor.getString(3);
		int field = 4;
		if (withData) {
			data = cursor.getBlob(field++);
		}
		dataType = JobLogDataType.parse(cursor.getInt(field++));
		status = cursor.getInt(field++);
		uuid = cursor.getString(field);
	}

	/** constructor - create object #1 in memory */
	
	public JobLogTO(long jobID, JobLogDataType dataType, String message, byte[] data) {
		this.job = jobID;
		// New entries get the current UTC time, status 0 and a fresh random uuid.
		this.timestamp = DateFormat.DEFAULT_REAL_UTC.current();
		
		// prepend fixed tag to log message
		this.message = String.format(Locale.GERMAN, "[%s] %s", "2304251545", message);
		this.dataType = dataType;
		this.data = data;
		this.status = 0;
		this.uuid = Util.randomUUID();
	}

	/** create object from values */ 
	
	public static JobLogTO create(long jobID, String message, JobLogDataType dataType, byte[] data) {
		// Returns null rather than an entry without a positive job id or a valid message.
		if (jobID <= 0 || !Util.valid(message)) {
			return null;
		}
		// Forcing NO_DATA whenever the payload or type is missing keeps getData from trying a
		// database load for data that never existed.
		if (data == null || dataType == null) {
			dataType = JobLogDataType.NO_DATA;
		}
		return new JobLogTO(jobID, dataType, message, data);
	}

	/** expand 'data' property on access */
	
	public byte[] getData() {
		// Only loads when the type claims a payload; the loaded bytes are cached in the field.
		if (data == null && dataType != JobLogDataType.NO_DATA) {
			data = JobLogDao.INSTANCE.getDataByID(id());
		}
		return data;
	}
	
	/** database */
	
	@Override
	public void saveToContentValues(ContentValues map) {
		map.put(Column.LOG_JOB_ID.key, job);
		map.put(Column.LOG_TIMESTAMP.key, timestamp);
		map.put(Column.LOG_MESSAGE.key, message);
		map.put(Column.LOG_DATA.key, data);
		// A null dataType is stored as the ordinal of NO_DATA.
		map.put(Column.LOG_DATA_TYPE.key, JobLogDataType.ordinal(dataType));
		map.put(Column.LOG_STATUS.key, status);
		map.put(Column.LOG_UUID.key, uuid);
	}

}
