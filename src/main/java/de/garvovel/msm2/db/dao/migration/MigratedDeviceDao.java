/*
 * Upgrades the device table in up to three steps, chosen by the database version being upgraded
 * from. The first step fills the manufacturer, category and type columns from each row's stored
 * JSON. The second adds a DVGW id column and fills it from that JSON. The third puts a unique
 * index on that column. Each step runs independently when the old version is below its threshold,
 * so a database far enough behind runs all three in this order. Both fill steps read the id and
 * JSON blob of every row inside one transaction and write the derived values back one row at a
 * time through update.
 */
package de.garvovel.msm2.db.dao.migration;

import android.content.ContentValues;
import android.database.Cursor;

import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.db.Dao;
import de.garvovel.msm2.db.DatabaseUtil;
import de.garvovel.msm2.db.TO;
import de.garvovel.msm2.db.type.Column;
import de.garvovel.msm2.db.type.Table;
import de.garvovel.msm2.work.device.DeviceImportUtil;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONObject;

public abstract class MigratedDeviceDao<T extends TO> extends Dao<T> {
    /**
     * Thresholds passed to requiresMigration. For example, upgrading from version 36 skips the
     * manufacturer step and runs the DVGW id step and the index step.
     */
    private static final int DATABASE_VERSION_WITH_NEW_MANUFACTURER_NR = 35;
    private static final int DATABASE_VERSION_WITH_DVGW_ID = 37;
    private static final int DATABASE_VERSION_WITH_DVGW_ID_INDEX = 39;

    public MigratedDeviceDao() {
        super(Table.DEVICE);
    }

    @Override
    public void upgradeTable(final UpgradeProcess process) {
        if (process.requiresMigration(DATABASE_VERSION_WITH_NEW_MANUFACTURER_NR))
            migrateIndexColumns(process);

        if (process.requiresMigration(DATABASE_VERSION_WITH_DVGW_ID))
            migrateDVGWID(process);

        // Runs after migrateDVGWID, which adds the DVGW id column when the upgrade starts below
        // 37.
        if (process.requiresMigration(DATABASE_VERSION_WITH_DVGW_ID_INDEX))
            DatabaseUtil.createUniqueIndex(process.database, table, Column.DEVICE_DVGW_ID);

    }

    private void migrateIndexColumns(final UpgradeProcess process) {
        // Column 0 is the row id and column 1 is the JSON blob, which is how the loop reads them
        // by index.
        final String query = "SELECT " + Column._ID.key + ", " + Column.DEVICE_JSON.key + " FROM " + tableName();

        SQLiteDatabase db = process.database;
        db.beginTransaction();
        Cursor cursor = db.rawQuery(query, null);
        // On an empty table moveToFirst fails and isAfterLast is true, so the loop body never runs
        // and the empty transaction still commits.
        cursor.moveToFirst();
        ContentValues values = new ContentValues();
        while (!cursor.isAfterLast()) {
            long id = cursor.getLong(0);
            byte[] data = cursor.getBlob(1);
            JSONObject json = Util.parseJsonData(data);
            // A single ContentValues is reused for every row, so it is cleared first and no value
            // from the previous device can carry over.
            values.clear();
            values.put(Column.DEVICE_MANUFACTURER.key, DeviceImportUtil.getManufacturer(json));
            values.put(Column.DEVICE_CATEGORY.key, DeviceImportUtil.getCategory(json));
            values.put(Column.DEVICE_TYPE.key, DeviceImportUtil.getType(json));
            update(db, values, id);
            cursor.moveToNext();
        }
        cursor.close();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    private void migrateDVGWID(final UpgradeProcess process) {
        // The column is filled only when it exists after ensureColumn. If adding it fails, the
        // whole fill step is skipped.
        if (process.ensureColumn(table, Column.DEVICE_DVGW_ID)) {
            final String query = "SELECT " + Column._ID.key + ", " + Column.DEVICE_JSON.key + " FROM " + tableName();

            SQLiteDatabase db = process.database;
            db.beginTransaction();
            Cursor cursor = db.rawQuery(query, null);
            cursor.moveToFirst();
            ContentValues values = new ContentValues();
            while (!cursor.isAfterLast()) {
                long id = cursor.getLong(0);
                byte[] data = cursor.getBlob(1);
                JSONObject json = Util.parseJsonData(data);
                long dvgwID = DeviceImportUtil.getDvgwID(json);
                values.clear();
                values.put(Column.DEVICE_DVGW_ID.key, dvgwID);
                update(db, values, id);
                cursor.moveToNext();
            }
            cursor.close();
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

}
