/*
 * Stores string properties as key/value rows in the PROPERTY table. Typed getters and setters
 * convert to and from strings through Util, and set performs an insert-or-update. Invalid keys are
 * rejected before any query is run.
 */
package de.garvovel.msm2.db.dao;

import android.content.ContentValues;

import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.db.Dao;
import de.garvovel.msm2.db.DatabaseUtil;
import de.garvovel.msm2.db.to.PropertyTO;
import de.garvovel.msm2.db.type.Column;
import de.garvovel.msm2.db.type.Table;

public final class PropertyDao extends Dao<PropertyTO> {
	public static final PropertyDao INSTANCE = new PropertyDao();
	/**
	 * Template built once in the constructor. Its first format leaves a quoted '%s' in place for
	 * the key, which get fills later with String.format.
	 */
	private final String query;

	/**
	 * Reused by set; cleared before each write.
	 */
	private final ContentValues values = new ContentValues(2);

	public PropertyDao() {
		super(Table.PROPERTY);

		query = format("SELECT %s FROM %s WHERE %s = %s LIMIT 1;", Column.PROPERTY_VALUE, table, Column.PROPERTY_KEY, "'%s'");
	}

	public boolean has(PropertyKey key) {
		return has(key.name());
	}

	/**
	 * An invalid key returns false without touching the database.
	 */
	public boolean has(String key) {
		if (Util.valid(key))
			return hasRow(Column.PROPERTY_KEY.where(key));
		else
			return false;
	}

	public String get(PropertyKey key) {
		return get(key.name());
	}

	/**
	 * For example, the key a'b produces WHERE key = 'a''b'. Returns null for an invalid key.
	 */
	public String get(String key) {
		// quotes are doubled so the key stays inside the SQL string literal
		if (Util.valid(key))
			return DatabaseUtil.queryFirstString(String.format(query, key.replace("'", "''")));
		else
			return null;
	}

	/**
	 * Passes the stored string, possibly null, to Util together with the default.
	 */
	public boolean getBoolean(PropertyKey key, boolean defaultValue) {
		String str = get(key);

		return Util.toBoolean(str, defaultValue);
	}

	public long getLong(PropertyKey key, long defaultValue) {
		return Util.toLong(get(key), defaultValue);
	}

	public long getLong(String key, long defaultValue) {
		return Util.toLong(get(key), defaultValue);
	}

	public int getInt(PropertyKey key, int defaultValue) {
		return Util.toInt(get(key), defaultValue);
	}

	public boolean set(PropertyKey key, String value) {
		return set(key.name(), value);
	}

	/**
	 * Within one DatabaseUtil.run callback, an existing key gets its value updated and a new key
	 * gets a row inserted. Returns true when at least one row changed or the insert returned a
	 * positive row ID.
	 */
	public boolean set(final String key, final String value) {
		if (Util.valid(key)) {
			return DatabaseUtil.run(database -> {
				if (has(key)) {
					values.clear();
					values.put(Column.PROPERTY_VALUE.key, value);
					return database.update(table.key, values, Column.PROPERTY_KEY.where(key), null) > 0;
				} else {
					values.clear();
					values.put(Column.PROPERTY_KEY.key, key);
					values.put(Column.PROPERTY_VALUE.key, value);
					return database.insert(table.key, null, values) > 0;
				}
			});
		} else {
			return false;
		}
	}

	public boolean setValue(PropertyKey key, boolean value) {
		return set(key, Util.toString(value));
	}

	public boolean setValue(PropertyKey key, long value) {
		return set(key, String.valueOf(value));
	}

	public boolean setValue(String key, long value) {
		return set(key, String.valueOf(value));
	}

	public boolean setValue(PropertyKey key, int value) {
		return set(key, String.valueOf(value));
	}

	public void delete(PropertyKey key) {
		delete(key.name());
	}

	/**
	 * An invalid key deletes nothing.
	 */
	public void delete(String key) {
		if (Util.valid(key))
			DatabaseUtil.delete(table, Column.PROPERTY_KEY.where(key));
	}
}
