/*
 * Column storage types; parse returns the constant whose name matches exactly, case-sensitive,
 * otherwise null.
 */
package de.garvovel.msm2.db.type;

public enum DataType {
	INTEGER,
	BOOLEAN,

	DOUBLE,
	FLOAT,

	TEXT,
	BLOB,
	;

	public static DataType parse(String name)
	{
		if (name != null) {
			for (DataType type : values()) {
				if (name.equals(type.name())) {
					return type;
				}
			}
		}

		return null;
	}
}
