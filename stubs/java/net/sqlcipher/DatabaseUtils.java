/* Stand-in for SQLCipher's DatabaseUtils (see database/SQLiteDatabase): the members the app calls. */
package net.sqlcipher;

import net.sqlcipher.database.SQLiteDatabase;

public class DatabaseUtils {

    public static long queryNumEntries(SQLiteDatabase db, String table) {
        try (android.database.Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + table, null)) {
            return c.moveToFirst() ? c.getLong(0) : 0;
        }
    }
}
