/*
 * Caches device records per project in the DEVICE table and serves them as transfer objects or as
 * stored JSON blobs. insertUpdateDelete drives the sync of a batch: if rows already exist in the
 * given device-ID range, delete then update run, and each removes the entries it handled from the
 * caller's list. Whatever is left is then inserted. Because entries are removed, the list passed
 * in must be mutable. The shared ContentValues field is reused by each insert.
 */
package de.garvovel.msm2.db.dao;

import android.content.ContentValues;
import android.database.Cursor;

import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.db.DatabaseUtil;
import de.garvovel.msm2.db.dao.migration.MigratedDeviceDao;
import de.garvovel.msm2.db.to.DeviceTO;
import de.garvovel.msm2.db.type.Column;
import de.garvovel.msm2.db.type.Table;
import de.garvovel.msm2.work.device.DeviceImportUtil;

import java.util.Iterator;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONObject;

public final class DeviceDao extends MigratedDeviceDao<DeviceTO> {
	public static final DeviceDao INSTANCE = new DeviceDao();

	/**
	 * Columns loaded into a DeviceTO by select and selectList; the JSON blob column is not among
	 * them and is read only by the JSON and blob getters.
	 */
	private static final String[] SELECT_ALL_COLUMNS = Column.array(Column._ID, Column.DEVICE_DVGW_ID, Column.DEVICE_ID, Column.DEVICE_PROJECT_ID, Column.DEVICE_TITLE, Column.DEVICE_SUBTITLE, Column.DEVICE_MANUFACTURER, Column.DEVICE_CATEGORY, Column.DEVICE_TYPE);

	/**
	 * Reused for every insert and cleared before each device, so it holds only the current
	 * device's values.
	 */
	private final ContentValues values = new ContentValues(10);

	/**
	 * Returns the DEVICE_JSON blob of the first row matching both the project and the device ID,
	 * parsed by DatabaseUtil.
	 */
	public JSONObject getJSONByDeviceID(long projectID, long deviceID) {
		return DatabaseUtil.queryFirstJSONFromBlob(format("SELECT %s FROM %s WHERE %s = %d AND %s = %d LIMIT 1;", Column.DEVICE_JSON, table, Column.DEVICE_PROJECT_ID, projectID, Column.DEVICE_ID, deviceID));
	}

	public JSONObject getJSONByDVGWID(long projectID, long dvgwID) {
		return DatabaseUtil.queryFirstJSONFromBlob(format("SELECT %s FROM %s WHERE %s = %d AND %s = %d LIMIT 1;", Column.DEVICE_JSON, table, Column.DEVICE_PROJECT_ID, projectID, Column.DEVICE_DVGW_ID, dvgwID));
	}

	/**
	 * Looks up a cached device by its device ID within a project
	 * @param projectID project that the cached devices belong to
	 * @param deviceID to look for
	 * @return the device, or {@code null} if none was found
	 */
	public DeviceTO search(long projectID, long deviceID) {
		return select(getSelectAllColumns(), format("%s = %d AND %s = %d", Column.DEVICE_PROJECT_ID, projectID, Column.DEVICE_ID, deviceID));
	}

	/**
	 * A deviceID of zero or below returns null without a query; otherwise it runs the same lookup
	 * as search.
	 */
	public DeviceTO getByDeviceID(long projectID, long deviceID) {
		if (deviceID > 0)
			return select(getSelectAllColumns(), format("%s = %d AND %s = %d", Column.DEVICE_PROJECT_ID, projectID, Column.DEVICE_ID, deviceID));

		return null;
	}

	/**
	 * Returns null only when all three raw criteria fail Util.valid. Each valid criterion becomes
	 * a substring LIKE test, joined with AND. For example, project 7, manufacturer "AB" and type
	 * "X" give: project = 7 AND manufacturer LIKE '%AB%' AND type LIKE '%X%'.
	 */
	public List<DeviceTO> search(long projectID, String manufacturer, String category, String type, int limit) {
		if (!Util.valid(manufacturer) && !Util.valid(category) && !Util.valid(type))
			return null;

		String where = "";
		boolean hasAny = false;

		// The project filter is added only for positive IDs, so zero or below searches across all
		// projects.
		if (projectID > 0) {
			where = Column.DEVICE_PROJECT_ID.key + " = " + projectID;
			hasAny = true;
		}

		// Normalisation runs after the validity check above, so each value is checked again before
		// it becomes a condition.
		manufacturer = DeviceImportUtil.format(manufacturer);
		category = DeviceImportUtil.format(category);
		type = DeviceImportUtil.format(type);

		// quotes are doubled so the values stay inside the SQL string literals
		if (Util.valid(manufacturer)) {
			// hasAny records whether a condition is already present, so AND is placed only between
			// conditions.
			if (hasAny)
				where += " AND";

			where += format(" %s LIKE '%%%s%%'", Column.DEVICE_MANUFACTURER, manufacturer.replace("'", "''"));
			hasAny = true;
		}

		if (Util.valid(category)) {
			if (hasAny)
				where += " AND";

			where += format(" %s LIKE '%%%s%%'", Column.DEVICE_CATEGORY, category.replace("'", "''"));
			hasAny = true;
		}

		if (Util.valid(type)) {
			if (hasAny)
				where += " AND";

			where += format(" %s LIKE '%%%s%%'", Column.DEVICE_TYPE, type.replace("'", "''"));
		}

		// The LIMIT clause is appended to the condition text that selectList receives.
		if (limit > 0)
			where += " LIMIT " + limit;

		return selectList(getSelectAllColumns(), where);
	}

	public byte[] getJsonDataByID(long id) {
		return DatabaseUtil.queryFirstBlob(format("SELECT %s FROM %s WHERE %s = %d LIMIT 1;", Column.DEVICE_JSON, table, Column._ID, id));
	}

	/**
	 * Delete and update run only when the project already has a device ID in the inclusive range
	 * first to last. Delete must run first: it removes flagged entries so they are not matched by
	 * update. Update then removes the entries matched to existing rows.
	 */
	public Stats insertUpdateDelete(long projectID, List<DeviceTO> devices, long first, long last) {
		Stats stats = new Stats();

		if (devices != null && !devices.isEmpty()) {
			if (devicesExistInRange(projectID, first, last)) {
				stats.deleted = delete(devices, projectID);
				stats.updated = update(devices, projectID);
			}

			// The isEmpty check sees the list after delete and update have removed entries, so
			// only unmatched devices reach insert.
			if (!devices.isEmpty()) {
				stats.inserted = insert(devices);
			}
		}

		return stats;
	}

	public int deleteByProject(long projectID) {
		return DatabaseUtil.delete(table, Column.DEVICE_PROJECT_ID.key + " = " + projectID);
	}

	/**
	 * Creates one unique index for each of the three columns separately.
	 */
	@Override protected void onPostCreateTable(SQLiteDatabase db) {
		DatabaseUtil.createUniqueIndex(db, table, Column.DEVICE_ID);
		DatabaseUtil.createUniqueIndex(db, table, Column.DEVICE_PROJECT_ID);
		DatabaseUtil.createUniqueIndex(db, table, Column.DEVICE_DVGW_ID);
	}

	@Override protected String[] getSelectAllColumns() {
		return SELECT_ALL_COLUMNS;
	}

	public List<Long> getProjects() {
		return DatabaseUtil.queryLongList(DatabaseUtil.format("SELECT DISTINCT %s FROM %s", Column.DEVICE_PROJECT_ID, Table.DEVICE));
	}

	//region Private Functions
	private int delete(List<DeviceTO> devices, long projectID) {
		// The iterator's remove drops each flagged device from the caller's list while building a
		// single IN clause. For example, flagged devices 4 and 9 in project 2 give: project = 2
		// AND device_id IN (4,9).
		Iterator<DeviceTO> i = devices.iterator();

		StringBuilder query = null;

		DeviceTO device;

		while (i.hasNext()) {
			device = i.next();

			if (device.wasDeleted()) {
				i.remove();

				if (query == null) {
					query = new StringBuilder();
					query.append(Column.DEVICE_PROJECT_ID.key).append(" = ").append(projectID).append(" AND ").append(Column.DEVICE_ID.key).append(" IN (");
				} else
					query.append(",");

				query.append(device.deviceID);
			}
		}

		// When no device was flagged, no delete is issued and 0 is returned.
		if (query != null)
			return DatabaseUtil.delete(table, query.append(");").toString());

		return 0;
	}

	/**
	 * Selects the row ID and device ID of every existing row in the project whose device ID
	 * appears in the list. Each result row is matched back to the list entries, which are then
	 * updated and removed, all inside one transaction. Returns the number of updates that
	 * succeeded.
	 */
	private int update(List<DeviceTO> devices, long projectID) {
		StringBuilder builder = new StringBuilder();
		builder.append("SELECT ").append(Column._ID.key).append(", ").append(Column.DEVICE_ID.key);
		builder.append(" FROM ").append(tableName());
		builder.append(" WHERE ").append(Column.DEVICE_PROJECT_ID.key).append(" = ").append(projectID);
		builder.append(" AND ").append(Column.DEVICE_ID.key).append(" IN (");

		for (int i = 0; i < devices.size(); i++) {
			builder.append(devices.get(i).deviceID);

			if (i < devices.size() - 1)
				builder.append(",");
		}

		final StringBuilder query = builder.append(");");

		return DatabaseUtil.run(0, database -> {
			database.beginTransaction();

			try (Cursor cursor = database.rawQuery(query.toString(), null)) {
				cursor.moveToFirst();

				int rows = 0;

				long rowID, deviceID;

				while (!cursor.isAfterLast()) {
					rowID = cursor.getLong(0);
					deviceID = cursor.getLong(1);

					// The whole list is scanned for each row, so entries sharing a device ID all
					// receive the same row ID.
					Iterator<DeviceTO> i = devices.iterator();

					DeviceTO device;

					while (i.hasNext()) {
						device = i.next();

						if (device.deviceID == deviceID) {
							// The row ID must be set before update(device) so the inherited update
							// targets the existing row.
							device.id(rowID);

							if (update(device))
								++rows;

							// Removing a matched entry keeps it out of the later insert step.
							i.remove();
						}
					}

					cursor.moveToNext();
				}

				database.setTransactionSuccessful();

				return rows;
			} finally {
				database.endTransaction();
			}
		});

	}

	/**
	 * Inserts every entry not flagged as deleted in one transaction, filling the shared
	 * ContentValues for each. Returns how many of the stored IDs pass validID.
	 */
	private int insert(List<DeviceTO> devices) {
		return DatabaseUtil.run(0, database -> {
			database.beginTransaction();

			int rows = 0;

			for (final DeviceTO device : devices) {
				if (!device.wasDeleted()) {
					values.clear();
					device.saveToContentValues(values);

					// The ID returned by insert is stored on the device; Android's insert returns
					// -1 when it fails.
					device.id(database.insert(tableName(), null, values));

					if (device.validID()) {
						++rows;
					}
				}
			}

			database.setTransactionSuccessful();
			database.endTransaction();

			return rows;
		});
	}

	/**
	 * BETWEEN is inclusive, so rows with device IDs equal to first or last count as existing.
	 */
	private boolean devicesExistInRange(long projectID, long first, long last) {
		return DatabaseUtil.doesRecordExist(format("SELECT %s FROM %s WHERE %s = %d AND %s BETWEEN %d AND %d LIMIT 1", Column._ID, table, Column.DEVICE_PROJECT_ID, projectID, Column.DEVICE_ID, first, last));
	}
	//endregion

	public static class Stats {
		/**
		 * Per-operation row counts; a count stays 0 when its step did not run.
		 */
		public int inserted, deleted, updated;
	}
}
