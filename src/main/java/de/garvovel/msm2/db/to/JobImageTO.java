/*
 * Represents one image attached to a job, read from a cursor or created in memory, and converts it
 * to ContentValues. The image type is stored as its JobImageType ordinal and the three flags as
 * integers, mirroring how the cursor constructor reads them back.
 */
package de.garvovel.msm2.db.to;

import android.content.ContentValues;
import android.database.Cursor;

import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.db.TO;
import de.garvovel.msm2.db.type.Column;

/**
 * database transfer object for job images - provides basic database access
 */
public class JobImageTO extends TO {

	/** properties */
	
	public final long jobID;
	public final JobImageType type;
	public final String filename;
	public final boolean hasThumb;
	private final boolean accepted;
	private boolean uploaded;
	
	/** constructors */
	
	public JobImageTO(Cursor cursor) {
		super(cursor);
		jobID = cursor.getLong(1);
		// Ordinal read back through JobImageType.parse, so the stored number must match the enum's
		// declaration order.
		type = JobImageType.parse(cursor.getInt(2));
		filename = cursor.getString(3);
		accepted = Util.toBoolean(cursor.getInt(4));
		uploaded = Util.toBoolean(cursor.getInt(5));
		hasThumb = Util.toBoolean(cursor.getInt(6));
	}

	public JobImageTO(JobImageType imageType, long jobID, String filename, boolean hasThumb, boolean accepted) {
		type = imageType;
		this.jobID = jobID;
		this.filename = filename;
		this.hasThumb = hasThumb;
		// uploaded is not a parameter and stays false for new images.
		this.accepted = accepted;
	}
	
	/** database access */
	
	@Override
	public void saveToContentValues(ContentValues map) {
		map.put(Column.IMAGE_JOB_ID.key, jobID);
		// A missing type is stored as 0, the ordinal of UNKNOWN.
		map.put(Column.IMAGE_TYPE.key, type != null ? type.ordinal() : 0);
		map.put(Column.IMAGE_FILENAME.key, filename);
		map.put(Column.IMAGE_ACCEPTED.key, Util.toInt(accepted));
		map.put(Column.IMAGE_UPLOADED.key, Util.toInt(uploaded));
		map.put(Column.IMAGE_HAS_THUMB.key, Util.toInt(hasThumb));
	}

}
