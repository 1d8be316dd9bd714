/*
 * Static helpers that add a column to a table only when it is missing. Presence is checked by
 * querying the table and looking for the column's key among the returned column names. The column
 * is added with an ALTER TABLE statement built from the column's definition.
 */
package de.garvovel.msm2.db.dao.migration;

import android.database.Cursor;
import android.database.SQLException;

import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.db.DatabaseUtil;
import de.garvovel.msm2.db.type.Column;
import de.garvovel.msm2.db.type.Table;

import net.sqlcipher.database.SQLiteDatabase;

public class UpgradeUtil {

    /**
     * Check and create a column if not already exists.
     *
     * @return <code>true</code> if the column exists after this call
     */
    public static boolean ensureColumn(final SQLiteDatabase db, final Table table, final Column column) {
        boolean exists = doesColumnExists(db, table, column);
        if (!exists) {
            try {
                // An SQLException from the ALTER is swallowed, and the method then returns false.
                db.execSQL(DatabaseUtil.format("ALTER TABLE %s ADD COLUMN %s;", table, column.build()));
                exists = true;
            } catch (SQLException ignore) {
            }
        }
        return exists;
    }

    public static boolean doesColumnExists(final SQLiteDatabase db, final Table table, final Column column) {
        // Only the cursor's column names are used, and these are available even when the table has
        // no rows.
        Cursor cursor = db.query(table.key, null, null, null, null, null, null);
        boolean exists = Util.contains(cursor.getColumnNames(), column.key);
        cursor.close();
        return exists;
    }

}
