/*
 * Stand-in for SQLCipher's SQLiteDatabase (net.sqlcipher), not the real library: SQLCipher's native
 * libraries are built for devices and do not load on this JVM. It hands every call on to Android's
 * own SQLite (which Robolectric runs) and keeps SQLCipher's key rule: a database is opened only with
 * the key it was created or re-keyed with. The data is not encrypted. Only the members the app calls.
 */
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

public class SQLiteDatabase {

    private static final String KEY_TABLE = "sqlcipher_stub_key";

    final android.database.sqlite.SQLiteDatabase db;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /** SQLCipher loads its native libraries here; Android's SQLite needs none. */
    public static void loadLibs(Context context) {
    }

    /** Checks the key against the one the file was keyed with, or keys a new file. */
    void key(String password) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + KEY_TABLE + " (key TEXT NOT NULL)");
        try (Cursor c = db.rawQuery("SELECT key FROM " + KEY_TABLE, null)) {
            if (!c.moveToFirst()) {
                changePassword(password);
            } else if (!c.getString(0).equals(password)) {
                throw new SQLiteException("file is not a database");
            }
        }
    }

    public void changePassword(String password) {
        db.delete(KEY_TABLE, null, null);
        ContentValues values = new ContentValues();
        values.put("key", password);
        db.insert(KEY_TABLE, null, values);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return db.rawQuery(sql, selectionArgs);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy) {
        return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    public void execSQL(String sql, Object[] bindArgs) {
        db.execSQL(sql, bindArgs);
    }

    /** SQLCipher runs this without preparing it first (for PRAGMAs and the like). */
    public void rawExecSQL(String sql) {
        db.execSQL(sql);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return db.delete(table, whereClause, whereArgs);
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    public boolean isOpen() {
        return db.isOpen();
    }

    public void close() {
        db.close();
    }
}
