/*
 * Holds the state of one database upgrade and supplies the helpers that the migration DAOs share.
 * That state is the open database, an optional listener, and the old and new version numbers. A
 * DAO calls requiresMigration with the version that introduced its change and runs its step only
 * when the database is older. Progress and error reports reach the listener only when one is set,
 * and constructing the object already signals the start. The other methods wrap queries and schema
 * changes on the same database: row counts, dropping and renaming tables, ensuring columns, and
 * reading a single long column or the table list.
 */
package de.garvovel.msm2.db.dao.migration;

import android.content.ContentValues;
import android.database.Cursor;

import de.garvovel.msm2.db.DatabaseUtil;
import de.garvovel.msm2.db.type.Column;
import de.garvovel.msm2.db.type.Table;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.DatabaseUtils;
import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONObject;

public class UpgradeProcess {

    public final SQLiteDatabase database;
    public final MigrationListener listener;
    public final int oldVersion;
    public final int newVersion;

    /**
     * A lazily created ContentValues shared by every prepareValues call. Each call clears and
     * returns this same object, so a caller must be finished with the previous result first.
     */
    private ContentValues values;


    public UpgradeProcess(SQLiteDatabase db, MigrationListener listener, int oldVersion, int newVersion) {
        this.database = db;
        this.listener = listener;
        this.oldVersion = oldVersion;
        this.newVersion = newVersion;
        if (listener != null) {
            listener.onMigrationStarted();
        }
    }

    public void postProgress(String message) {
        if (listener != null) {
            listener.onMigrationProgress(message);
        }
    }

    public void postError(JSONObject info) {
        if (listener != null) {
            listener.onMigrationError(info);
        }
    }

    public boolean requiresMigration(final int targetVersion) {
        // The comparison is strict. With target 43, an old version of 43 returns false because
        // that database already has the change, while 42 returns true.
        return oldVersion < targetVersion;
    }

    public ContentValues prepareValues() {
        if (values == null) {
            values = new ContentValues(8);
        } else {
            values.clear();
        }
        return values;
    }

    public long queryNumEntries(final String table) {
        return DatabaseUtils.queryNumEntries(database, table);
    }

    public void dropTable(final String table) {
        // IF EXISTS makes dropping a table that is not there a no-op instead of an error.
        database.rawExecSQL("DROP TABLE IF EXISTS " + table + ";");
    }

    public void renameTable(final String from, final String to) {
        database.execSQL("ALTER TABLE " + from + " RENAME TO " + to + ";");
    }

    public boolean ensureColumn(final Table table, final Column column) {
        return UpgradeUtil.ensureColumn(database, table, column);
    }

    public List<Long> selectLongs(final String table, final Column column) {
        // The column and table name are formatted straight into the SQL rather than bound as
        // parameters.
        final String query = DatabaseUtil.format("SELECT %s FROM %s;", column, table);
        final Cursor cursor = database.rawQuery(query, null);

        final List<Long> list = new ArrayList<>(cursor.getCount());
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            list.add(cursor.getLong(0));
            cursor.moveToNext();
        }

        cursor.close();
        return list;
    }

    public boolean doesTableExist(final String table) {
        final String query = "SELECT 1 FROM sqlite_master WHERE type='table' AND name=?;";
        final Cursor cursor = database.rawQuery(query, new String[]{table});

        // moveToFirst is true exactly when sqlite_master has a table with that name.
        final boolean does = cursor.moveToFirst();
        cursor.close();
        return does;
    }

    public List<String> getTables() {
        final List<String> tables = new ArrayList<>();

        // The LIKE filter leaves out SQLite's internal tables, whose names start with sqlite_.
        String query = "SELECT name FROM sqlite_master WHERE type ='table' AND name NOT LIKE 'sqlite_%';";

        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            tables.add(cursor.getString(0));
            cursor.moveToNext();
        }

        cursor.close();
        return tables;
    }


}
