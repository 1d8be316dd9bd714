/*
 * Enum of the app's tables, each tying a lowercased table name to its ordered Column list and to
 * the TO class that is built from one query row. createTableStatement, indexStatement and
 * selectStatement compose SQL strings from the column keys. createTO calls the TO class's Cursor
 * constructor through reflection; that constructor is looked up on first use and then kept on the
 * enum constant.
 */
package de.garvovel.msm2.db.type;

import android.database.Cursor;

import androidx.annotation.Nullable;

import de.garvovel.base.sys.util.Logger;
import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.db.TO;
import de.garvovel.msm2.db.job.Job;
import de.garvovel.msm2.db.to.DeviceTO;
import de.garvovel.msm2.db.to.JobImageTO;
import de.garvovel.msm2.db.to.JobLogTO;
import de.garvovel.msm2.db.to.PropertyTO;
import de.garvovel.msm2.db.to.UserTO;

import java.lang.reflect.Constructor;

@SuppressWarnings("unchecked")
public enum Table {
	DEVICE(DeviceTO.class,
		Column._ID,
		Column.DEVICE_DVGW_ID,
		Column.DEVICE_ID,
		Column.DEVICE_PROJECT_ID,
		Column.DEVICE_TITLE,
		Column.DEVICE_SUBTITLE,
		Column.DEVICE_MANUFACTURER,
		Column.DEVICE_CATEGORY,
		Column.DEVICE_TYPE,
		Column.DEVICE_JSON
	),

	PROPERTY(PropertyTO.class,
		Column._ID,
		Column.PROPERTY_KEY,
		Column.PROPERTY_VALUE
	),

	USER(UserTO.class,
		Column._ID,
		Column.USER_EMAIL,
		Column.USER_PASSWORD,
		Column.USER_PHONE_LOCKED,
		Column.USER_PHONE_ID
	),

	JOB(Job.class,
		Column.JOB_ID,
		Column.JOB_FLAGS,
		Column.JOB_REACH,
		Column.JOB_DATES,
		Column.JOB_INFO,
		Column.JOB_SCENARIO
	),

	JOB_LOG(JobLogTO.class,
		Column._ID,
		Column.LOG_JOB_ID,
		Column.LOG_TIMESTAMP,
		Column.LOG_MESSAGE,
		Column.LOG_DATA,
		Column.LOG_DATA_TYPE,
		Column.LOG_STATUS,
		Column.LOG_UUID
	),

	JOB_IMAGE(JobImageTO.class,
		Column._ID,
		Column.IMAGE_JOB_ID,
		Column.IMAGE_TYPE,
		Column.IMAGE_FILENAME,
		Column.IMAGE_ACCEPTED,
		Column.IMAGE_UPLOADED,
		Column.IMAGE_HAS_THUMB
	)
	;

	public final String key;
	public final Column[] columns;
	public final Column id;
	public final Class<? extends TO> toCls;
	private Constructor<?> toConstructor;

	<T extends TO> Table(final Class<T> cls, final Column ... columns)
	{
		this.toCls = cls;
		this.columns = columns;
		// Every table must list at least one column; the first one becomes id, so JOB uses JOB_ID
		// while the others use _ID.
		this.id = columns[0];
		this.key = name().toLowerCase();
	}

	/**
	 * Passes the caller's cursor, already positioned on a row, to the constructor; returns null
	 * after logging when the constructor is missing or throws. The cast is unchecked, so T must be
	 * toCls or one of its supertypes.
	 */
	@Nullable
	public <T extends TO> T createTO(final Cursor cursor)
	{
		final Constructor<?> constructor = getTOConstructor();

		if (constructor != null) {
			try {
				return (T)constructor.newInstance(cursor);
			}
			catch (final Exception e) {
				final String ce = e.getClass().getSimpleName();
				final String cls = toCls.getSimpleName();
				String m = e.getMessage();

				// Reflection wraps constructor failures in InvocationTargetException, whose own
				// message is usually empty, so the cause's message is logged instead.
				if (Util.isEmpty(m)) {
					final Throwable cause = e.getCause();
					if (cause != null) {
						m = "[cause] " + cause.getMessage();
					}
				}

				Logger.error(Table.class, "[" + ce + "] unable to create instance [" + cls + "] " + m);
			}
		}

		return null;
	}

	@Nullable
	private Constructor<?> getTOConstructor()
	{
		// A failed lookup leaves the field null, so every later call retries the lookup and logs
		// again.
		if (toConstructor == null) {
			try {
				toConstructor = toCls.getConstructor(Cursor.class);
			}
			catch (final NoSuchMethodException e) {
				Logger.error(Table.class, "unable to obtain default constructor for " + key + ": " + e.getMessage());
			}
		}

		return toConstructor;
	}


	public String createTableStatement()
	{
		return createTableStatement(key, columns);
	}

	public String createTableStatement(final String tableName)
	{
		return createTableStatement(tableName, columns);
	}

	/**
	 * A WHERE clause is always emitted, so where must be a non-empty expression; PROPERTY with the
	 * projection Column.array(Column.PROPERTY_VALUE) and Column.PROPERTY_KEY.where("x") gives
	 * SELECT value FROM property WHERE key = 'x'.
	 */
	public String selectStatement(final String[] selectColumns, final String where)
	{
		final StringBuilder builder = new StringBuilder();

		builder.append("SELECT ");

		for (int i = 0; i < selectColumns.length; i++) {
			if (i > 0) {
				builder.append(", ");
			}

			builder.append(selectColumns[i]);
		}

		builder.append(" FROM ").append(key);
		builder.append(" WHERE ").append(where);

		return builder.toString();
	}

	public String indexStatement(final Column column)
	{
		// For JOB_LOG and LOG_JOB_ID this gives CREATE INDEX idx_job_log_job_id ON job_log
		// (job_id); it has no IF NOT EXISTS, so it fails when that index already exists.
		return "CREATE INDEX idx_" + key + "_" + column.key + " ON " + key + " (" + column.key + ");";
	}

	@Deprecated
	public static String dropTableStatement(final String table)
	{
		return "DROP TABLE IF EXISTS " + table + ";";
	}

	/**
	 * Writes one definition per line, indented by four spaces, with a comma after all but the
	 * last; IF NOT EXISTS leaves an existing table untouched and adds no new columns to it.
	 */
	public static String createTableStatement(final String table, final Column[] columns)
	{
		final StringBuilder builder = new StringBuilder();
		builder.append("CREATE TABLE IF NOT EXISTS ").append(table).append(" (\n");

		for (int i = 0; i < columns.length; i++) {
			builder.append("    ");
			columns[i].build(builder);

			if (i < columns.length-1) {
				builder.append(",");
			}

			builder.append("\n");
		}

		builder.append(")").append(";");
		return builder.toString();
	}
}
