/*
 * Keeps a device id column on the user table, stored in the user phone id column. During an
 * upgrade from below version 41, that column is added. At runtime, ensureMissingDeviceIDColumn can
 * add the column on demand and write a given user's device id into it.
 */
package de.garvovel.msm2.db.dao.migration;

import android.content.ContentValues;

import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.db.Dao;
import de.garvovel.msm2.db.DatabaseUtil;
import de.garvovel.msm2.db.to.UserTO;
import de.garvovel.msm2.db.type.Column;
import de.garvovel.msm2.db.type.Table;

public abstract class MigratedUserDao extends Dao<UserTO> {

    private static final int DATABASE_VERSION_WITH_DEVICE_ID = 41;

    private static final Column DEVICE_ID_COLUMN = Column.USER_PHONE_ID;


    public MigratedUserDao() {
        super(Table.USER);
    }

    /**
     * Does nothing for a null user or a device id that Util.valid rejects. The value is written
     * only when the column exists after ensureColumn. The lambda returns true whether or not the
     * update succeeds, and success is only logged.
     */
    protected void ensureMissingDeviceIDColumn(final UserTO userTO) {
        if (userTO != null && Util.valid(userTO.getDeviceID())) {
            DatabaseUtil.run(database -> {
                if (UpgradeUtil.ensureColumn(database, table, DEVICE_ID_COLUMN)) {
                    ContentValues values = new ContentValues();
                    DatabaseUtil.put(values, DEVICE_ID_COLUMN, userTO.getDeviceID());
                    if (update(database, values, userTO.id())) {
                        debug("successfully set device id");
                    }
                }
                return true;
            });
        }
    }

    @Override
    public void upgradeTable(final UpgradeProcess process) {
        if (process.requiresMigration(DATABASE_VERSION_WITH_DEVICE_ID))
            process.ensureColumn(table, DEVICE_ID_COLUMN);
    }
}
