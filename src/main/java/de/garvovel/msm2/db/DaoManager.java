/*
 * Holds the one SQLCipher database for the app: it derives the encryption key from a user PIN and
 * opens the file through SQLiteOpenHelper at schema version 43. Table creation and upgrades are
 * handed to each Dao in DAOS order. open must be given a PIN first; after that, getDatabase
 * reopens the database on demand from the stored pin. A failed open sets a flag that blocks
 * retries until open runs again. Every change of state happens under DatabaseUtil.LOCK, the same
 * lock DatabaseUtil holds for its queries. The DatabaseHook carries the migration listener and the
 * migrate flag into getWritableDatabase.
 */
package de.garvovel.msm2.db;

import android.content.Context;
import android.database.sqlite.SQLiteException;

import de.garvovel.base.app.BaseApplication;
import de.garvovel.base.sys.util.Logger;
import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.db.dao.DeviceDao;
import de.garvovel.msm2.db.dao.PropertyDao;
import de.garvovel.msm2.db.dao.UserDao;
import de.garvovel.msm2.db.dao.migration.MigrationListener;
import de.garvovel.msm2.db.dao.migration.UpgradeProcess;
import de.garvovel.msm2.db.job.JobDao;
import de.garvovel.msm2.db.job.JobImageDao;
import de.garvovel.msm2.db.job.JobLogDao;
import de.garvovel.msm2.util.HashUtil;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class DaoManager extends SQLiteOpenHelper
{
   private static final boolean LOG_STATE = false;

   /**
    * Tables are created and upgraded in this array order.
    */
   private static final Dao<?>[] DAOS = new Dao[] {
            DeviceDao.INSTANCE,
            JobDao.INSTANCE,
            JobImageDao.INSTANCE,
            JobLogDao.INSTANCE,
            PropertyDao.INSTANCE,
            UserDao.INSTANCE,
   };

   private static final String DATABASE_KEY = "DATABASE_KEY_PLACEHOLDER";

   private static final String DATABASE_NAME = "msm_db";

   /**
    * Null until open receives a non-empty PIN, and cleared again by deleteDatabase.
    */
   private String pin;
   /**
    * Once set, getDatabase stops trying to open the database; only open clears it.
    */
   private boolean failed;
   private final DatabaseHook hook;
   private SQLiteDatabase database;

   public DaoManager(Context c, DatabaseHook factory)
   {
      // Raising the version number makes the helper call onUpgrade on the next open. The hook is
      // handed to SQLCipher so that its preKey and postKey run on every open.
      super(c, DATABASE_NAME, null, 43, factory);
      this.hook = factory;
   }

   /**
    * Besides removing the file, this clears the pin, so getDatabase returns null until open is
    * called again.
    */
   public void deleteDatabase()
   {
      synchronized(DatabaseUtil.LOCK)
      {
         if(DatabaseUtil.valid(database))
         {
            database.close();
         }
         BaseApplication.instance().getApplicationContext().deleteDatabase(DATABASE_NAME);
         pin = null;
         database = null;
      }
   }

   /**
    * The unlocked fast path returns an already open handle. Otherwise, under the lock, a missing
    * pin sets failed and returns null, an earlier failure returns null without retrying, and a
    * failed open sets failed.
    */
   public SQLiteDatabase getDatabase()
   {
      SQLiteDatabase result = database;
      if(!DatabaseUtil.valid(result))
      {
         synchronized(DatabaseUtil.LOCK)
         {
            String password = generatePassword(this.pin);
            if(Util.isEmpty(password))
            {
               this.database = null;
               failed = true;
               return null;
            }
            else if(failed)
            {
               Logger.info(this, "failed to open database previously");
               return null;
            }
            try
            {
               database = getWritableDatabase(password);
            }
            catch(SQLiteException e)
            {
               Logger.info(this, "unable to open database: " + e.getMessage());
               failed = true;
            }
            result = database;
            if(!DatabaseUtil.valid(result))
            {
               result = null;
            }
         }
      }
      return result;
   }

   @Override
   public void close()
   {
      synchronized(DatabaseUtil.LOCK)
      {
         if(DatabaseUtil.valid(database))
         {
            database.close();
         }
         database = null;
         super.close();
      }
   }

   /**
    * An empty PIN only clears the stored pin and leaves any open handle alone. A PIN that differs
    * from the stored one re-keys the open database first. The open below then uses this.pin, which
    * holds the new PIN only if that re-key ran.
    */
   public void open(String pin, MigrationListener listener)
   {
      synchronized(DatabaseUtil.LOCK)
      {
         if(Util.isEmpty(pin))
         {
            this.pin = null;
         }
         else
         {
            if(this.pin == null)
            {
               this.pin = pin;
            }
            else
            {
               if(!this.pin.equals(pin))
               {
                  changePassword(pin);
               }
            }
            String password = generatePassword(this.pin);
            if(Util.isEmpty(password))
            {
               return;
            }
            hook.listener = listener;
            hook.migrate = false;
            failed = false;
            // The first attempt runs with migrate false. A SQLiteException leads to a retry with
            // migrate true, so the hook runs cipher_migrate after the key is applied.
            try
            {
               this.database = getWritableDatabase(password);
            }
            catch(SQLiteException e)
            {
               Logger.info(this, "unable to open database: attempt to migrate sql-cipher version");
               hook.migrate = true;
               try
               {
                  this.database = getWritableDatabase(password);
               }
               catch(SQLiteException e1)
               {
                  Logger.info(this, "unable to open database: " + e1.getMessage());
               }
            }
            // The listener's success flag is simply whether a database is open after both
            // attempts.
            if(listener != null)
            {
               listener.onMigrationFinished(DatabaseUtil.valid(database));
            }
            hook.listener = null;
         }
      }
   }

   /**
    * The helper calls this only for a newly created file; every Dao adds its table to that same
    * handle.
    */
   @Override
   public void onCreate(SQLiteDatabase db)
   {
      synchronized(DatabaseUtil.LOCK)
      {
         if(DatabaseUtil.valid(db))
         {
            for(Dao<?> dao : DAOS)
            {
               dao.createTable(db);
            }
         }
         else
         {
            Logger.error(this, "unable to create tables: invalid database object");
         }
      }
   }

   /**
    * A single UpgradeProcess, holding both versions and the current listener, is passed to every
    * Dao in turn.
    */
   @Override
   public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
   {
      synchronized(DatabaseUtil.LOCK)
      {
         if(DatabaseUtil.valid(db))
         {
            UpgradeProcess process = new UpgradeProcess(db, hook.listener, oldVersion, newVersion);
            for(Dao<?> dao : DAOS)
            {
               dao.upgradeTable(process);
            }
         }
      }
   }

   /**
    * PIN "1234" gives the SHA-1 of "1234" + DATABASE_KEY + "1234". The result is null when the PIN
    * is not valid or the hash is empty.
    */
   private String generatePassword(String pin)
   {
      if(Util.valid(pin))
      {
         String salt = DATABASE_KEY;
         String tmp = pin + salt + pin;
         String result = HashUtil.sha1(tmp);
         if(Util.valid(result))
         {
            return result;
         }
      }
      return null;
   }

   /**
    * Re-keys the open database, closes it, stores the new pin and drops the handle so that the
    * next getDatabase reopens with the new key. If no database can be opened, nothing changes, not
    * even pin.
    */
   private void changePassword(String pin)
   {
      String password = generatePassword(pin);
      if(Util.valid(password))
      {
         DatabaseUtil.run(db -> {
            db.changePassword(password);
            db.close();
            this.pin = pin;
            this.database = null;
            return true;
         });
      }
   }
}
