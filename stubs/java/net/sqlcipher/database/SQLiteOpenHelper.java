/*
 * Stand-in for SQLCipher's SQLiteOpenHelper (see SQLiteDatabase in this folder): opens the file with
 * Android's SQLite, checks the key between the hook's preKey and postKey, then creates or upgrades.
 */
package net.sqlcipher.database;

import android.content.Context;

/**
 * Opens the file with Android's SQLite and runs the hook's preKey, the key check and postKey. It
 * then creates or upgrades the schema in one transaction and caches the open database until close.
 */
public abstract class SQLiteOpenHelper {

    private final Context context;
    private final String name;
    private final int version;
    private final SQLiteDatabaseHook hook;
    private SQLiteDatabase database;

    public SQLiteOpenHelper(Context context, String name, Object factory, int version, SQLiteDatabaseHook hook) {
        this.context = context;
        this.name = name;
        this.version = version;
        this.hook = hook;
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public synchronized SQLiteDatabase getWritableDatabase(String password) {
        if (database != null && database.isOpen()) {
            return database;
        }
        context.getDatabasePath(name).getParentFile().mkdirs();
        SQLiteDatabase db = new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(name), null));
        try {
            if (hook != null) {
                hook.preKey(db);
            }
            db.key(password);
            if (hook != null) {
                hook.postKey(db);
            }
            int current = db.db.getVersion();
            if (current != version) {
                db.beginTransaction();
                try {
                    if (current == 0) {
                        onCreate(db);
                    } else {
                        onUpgrade(db, current, version);
                    }
                    db.db.setVersion(version);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
        } catch (RuntimeException e) {
            db.close();
            throw e;
        }
        database = db;
        return db;
    }

    public synchronized void close() {
        if (database != null && database.isOpen()) {
            database.close();
        }
        database = null;
    }
}
