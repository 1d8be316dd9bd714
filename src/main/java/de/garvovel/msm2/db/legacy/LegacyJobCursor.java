/*
 * Wraps a raw query on a legacy job table that selects one job by id, exposing typed column reads
 * keyed by LegacyJobColumn. The query runs in the constructor; callers then call moveToFirst
 * before any getter and close when done.
 */
package de.garvovel.msm2.db.legacy;

import android.database.Cursor;

import de.garvovel.msm2.db.job.JobStatus;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * helper class for accessing legacy job table
 */
public class LegacyJobCursor {
	
	private final Cursor cursor;

	public LegacyJobCursor(SQLiteDatabase database, String requestTable, long jobID) {
		// The SQL comes from LegacyJobColumn.selectStatement, so result column positions match the
		// enum ordinals the getters rely on.
		cursor = database.rawQuery(LegacyJobColumn.selectStatement(requestTable, jobID), null);
	}
	
	/** base methods */
	
	public boolean moveToFirst() {
		return cursor.moveToFirst();
	}
	
	public void close() {
		cursor.close();
	}
		
	/** special methods */

	/**
	 * @return status of job
	 **/
	public JobStatus getStatus() {
		return JobStatus.parse(getInt( LegacyJobColumn.JOB_STATUS));
	}
		
	/** basic getter */
	
	public boolean getBool(LegacyJobColumn column) {
		// Any nonzero integer reads as true, and 0 reads as false.
		return getInt(column) != 0;
	}
	
	public String getString(LegacyJobColumn column) {
		// Indexes by ordinal, so reordering LegacyJobColumn constants changes which column every
		// getter reads.
		return cursor.getString(column.ordinal());
	}
	
	public int getInt(LegacyJobColumn column) {
		return cursor.getInt(column.ordinal());
	}
	
	public long getLong(LegacyJobColumn column) {
		return cursor.getLong(column.ordinal());
	}
	
	public byte[] getBlob(LegacyJobColumn column) {
		return cursor.getBlob(column.ordinal());
	}
		
}
