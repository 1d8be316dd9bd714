/*
 * Enum of every column the schema knows, each pairing an SQL column name with a DataType and
 * optional ColumnHint constraints, from which nullability is derived. Table lists these constants
 * per table. build renders one as a CREATE TABLE column definition, and where, concat and array
 * turn keys into SQL fragments. Several constants share a key, such as "type", "job_id" and
 * "device_id", so a key is unique only within one table's column list.
 */
package de.garvovel.msm2.db.type;

public enum Column {
	_ID("_id", DataType.INTEGER, ColumnHint.NOT_NULL, ColumnHint.PRIMARY_KEY, ColumnHint.AUTOINCREMENT),

	DEVICE_DVGW_ID("dvgw_id", DataType.INTEGER),
	DEVICE_ID("device_id", DataType.INTEGER, ColumnHint.NOT_NULL),
	DEVICE_PROJECT_ID("project_id", DataType.INTEGER, ColumnHint.NOT_NULL),
	DEVICE_TITLE("title", DataType.TEXT),
	DEVICE_SUBTITLE("subtitle", DataType.TEXT),
	DEVICE_MANUFACTURER("manufacturer", DataType.TEXT),
	DEVICE_CATEGORY("category", DataType.TEXT),
	DEVICE_TYPE("type", DataType.TEXT),
	DEVICE_JSON("json", DataType.BLOB, ColumnHint.NOT_NULL),


	IMAGE_JOB_ID("job_id", DataType.INTEGER, ColumnHint.NOT_NULL),
	IMAGE_TYPE("type", DataType.INTEGER, ColumnHint.NOT_NULL),

	IMAGE_FILENAME("filename", DataType.TEXT, ColumnHint.NOT_NULL),
	IMAGE_ACCEPTED("accepted", DataType.BOOLEAN, ColumnHint.NOT_NULL),
	IMAGE_UPLOADED("uploaded", DataType.BOOLEAN, ColumnHint.NOT_NULL),
	IMAGE_HAS_THUMB("has_thumb", DataType.BOOLEAN, ColumnHint.NOT_NULL),

	LOG_JOB_ID("job_id", DataType.INTEGER, ColumnHint.NOT_NULL),
	LOG_TIMESTAMP("timestamp", DataType.TEXT, ColumnHint.NOT_NULL),
	LOG_MESSAGE("message", DataType.TEXT, ColumnHint.NOT_NULL),
	LOG_DATA("data", DataType.BLOB),
	LOG_DATA_TYPE("data_type", DataType.INTEGER),
	LOG_STATUS("status", DataType.INTEGER),
	LOG_UUID("uuid", DataType.TEXT),

	JOB_ID("job_id", DataType.INTEGER, ColumnHint.NOT_NULL, ColumnHint.PRIMARY_KEY),
	JOB_FLAGS("flags", DataType.BLOB, ColumnHint.NOT_NULL),
	JOB_REACH("reach", DataType.BLOB),
	JOB_DATES("dates", DataType.BLOB),
	JOB_INFO("info", DataType.BLOB, ColumnHint.NOT_NULL),
	JOB_SCENARIO("scenario", DataType.BLOB, ColumnHint.NOT_NULL),


	PROPERTY_KEY("key", DataType.TEXT, ColumnHint.NOT_NULL),
	PROPERTY_VALUE("value", DataType.TEXT),

	USER_EMAIL("email", DataType.TEXT, ColumnHint.NOT_NULL),
	USER_PASSWORD("password", DataType.TEXT, ColumnHint.NOT_NULL),
	USER_PHONE_LOCKED("device_locked", DataType.BOOLEAN, ColumnHint.NOT_NULL),
	USER_PHONE_ID("device_id", DataType.TEXT),
	;

	public final String key;
	public final DataType type;
	public final ColumnHint[] hints;
	/**
	 * False as soon as the hints contain NOT_NULL, so _ID is not nullable while DEVICE_TITLE,
	 * which has no hints, is.
	 */
	public final boolean nullable;

	Column(final String key, final DataType type, final ColumnHint... hints)
	{
		this.key = key;
		this.type = type;
		this.hints = hints;
		this.nullable = ColumnHint.isNullable(hints);
	}

	/**
	 * Builds an equality clause with the value as a quoted literal; doubling each single quote
	 * keeps the literal closed, so USER_EMAIL.where("it's") gives email = 'it''s'.
	 */
	public String where(final String value)
	{
		//	escape single quotes inside the SQL string literal
		final String escaped = value == null ? null : value.replace("'", "''");
		return key + " = '" + escaped + "'";
	}

	public String build()
	{
		return build(new StringBuilder()).toString();
	}

	/**
	 * Appends the key, the DataType constant name and each hint's key, separated by spaces, so _ID
	 * renders as _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT; the caller's builder is returned
	 * for chaining.
	 */
	public StringBuilder build(final StringBuilder builder)
	{
		builder.append(key);
		builder.append(" ");
		builder.append(type.name());

		if (hints != null) {
			for (final ColumnHint hint : hints) {
				builder.append(" ").append(hint.key);
			}
		}

		return builder;
	}

	/**
	 * Joins keys with ", " in argument order, so (_ID, DEVICE_TITLE) gives "_id, title"; no
	 * arguments give an empty string.
	 */
	public static String concat(final Column ... columns)
	{
		final StringBuilder builder = new StringBuilder();

		for (final Column column : columns) {
			if (builder.length() > 0) {
				builder.append(", ");
			}

			builder.append(column.key);
		}

		return builder.toString();
	}

	public static String[] array(final Column ... columns)
	{
		final String[] out = new String[columns.length];

		for (int i = 0; i < columns.length; i++) {
			out[i] = columns[i].key;
		}

		return out;
	}
}
