/*
 * Reads and changes rows of the job image table, keyed by job id or file name, through the shared
 * Dao query helpers and DatabaseUtil. Job id filters are written as numbers into the SQL text,
 * while file names are quoted after escape doubles their single quotes. Only legacy files are
 * deleted or marked unaccepted here; other files leave the table untouched.
 */
package de.garvovel.msm2.db.job;

import android.content.ContentValues;

import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.db.Dao;
import de.garvovel.msm2.db.DatabaseUtil;
import de.garvovel.msm2.db.to.JobImageTO;
import de.garvovel.msm2.db.type.Column;
import de.garvovel.msm2.db.type.Table;
import de.garvovel.msm2.util.file.MSMJobFile;

import java.util.List;

public final class JobImageDao extends Dao<JobImageTO> {

	public static final JobImageDao INSTANCE = new JobImageDao();

	public JobImageDao() {
		super(Table.JOB_IMAGE);
	}

	public void print(long jobID) {
		List<JobImageTO> images = query(format("SELECT * FROM %s WHERE %s = %d", table, Column.IMAGE_JOB_ID, jobID));
		info("#");
		info("# print job images for " + jobID);
		// Prints "null" instead of a count when the query returned no list.
		info("# entries: " + (images != null ? images.size() : "null"));
		if (images != null) {
			for (JobImageTO image : images) {
				info("# accepted: " + "-" + " | name: " + image.filename + " | has_thumb: " + image.hasThumb);
			}
		}
		info("#");
	}

	public boolean deleteLegacyEntry(MSMJobFile file) {
		boolean deleted = false;
		// Returns true only when a legacy file matched at least one row; non-legacy or null files
		// return false without touching the database.
		if (file != null && file.isLegacy()) {
			int count = DatabaseUtil.delete(table, format("%s = '%s'", Column.IMAGE_FILENAME, escape(file.getFilepath())));
			if (count > 0) {
				deleted = true;
			}
		}
		return deleted;
	}

	public void unacceptLegacyEntry(String path) {
		if (MSMJobFile.isLegacy(path)) {
			ContentValues values = new ContentValues(1);
			// Stores accepted as the integer form of false, which is what the "= 0" filter in
			// getAllUnaccepted selects.
			values.put(Column.IMAGE_ACCEPTED.key, Util.toInt(false));
			DatabaseUtil.update(table, values, format("%s = '%s'", Column.IMAGE_FILENAME, escape(path)));
		}
	}

	public List<JobImageTO> getAllUnaccepted() {
		return query(format("SELECT * FROM %s WHERE %s = 0", table, Column.IMAGE_ACCEPTED));
	}

	public List<JobImageTO> getAll(long jobID) {
		return query(format("SELECT * FROM %s WHERE %s = %d;", table, Column.IMAGE_JOB_ID, jobID));
	}

	/** Doubles single quotes so the value can be used inside a quoted SQL literal. */
	private static String escape(String value) {
		return value != null ? value.replace("'", "''") : null;
	}

}
