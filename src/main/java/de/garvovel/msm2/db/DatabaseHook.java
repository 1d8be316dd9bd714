package de.garvovel.msm2.db;

import android.database.Cursor;

import de.garvovel.base.sys.util.Logger;
import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.db.dao.migration.MigrationListener;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;

import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseHook implements SQLiteDatabaseHook
{
   /**
    * Set by DaoManager.open for the duration of one open call, and null at other times.
    */
   public MigrationListener listener;
   public boolean migrate;

   @Override
   public void preKey(SQLiteDatabase database)
   {
      // not needed
   }

   @Override
   public void postKey(SQLiteDatabase database)
   {
      if(migrate)
      {
         performCipherMigration(database);
         migrate = false;
      }
   }

   private void performCipherMigration(SQLiteDatabase database)
   {
      // Copied into a local so that start and error are reported to the same listener.
      MigrationListener listener = this.listener;
      if(listener != null)
      {
         listener.onMigrationStarted();
      }
      Cursor cursor = null;
      try
      {
         Logger.info(this, "start sql-cipher migration");
         long startTime = System.currentTimeMillis();
         cursor = database.rawQuery("PRAGMA cipher_migrate;", null);
         long migrationTime = System.currentTimeMillis() - startTime;
         if(cursor.moveToFirst())
         {
            int resultCode = cursor.getInt(0);
            if(resultCode == 0)
            {
               Logger.info(this, "migrated database with status code '" + resultCode + "' in " + migrationTime + " ms");
            }
            else
            {
               throw new Exception("invalid status code '" + resultCode + "'");
            }
         }
         else
         {
            throw new Exception("no result for query");
         }
      }
      catch(Exception e)
      {
         // Failure is logged and reported but not rethrown, so the open continues; DaoManager
         // judges the outcome by whether the database ends up open.
         Logger.error(this, "sql-cipher migration failed: " + e.getMessage());
         if(listener != null)
         {
            try
            {
               listener.onMigrationError(new JSONObject().put("error", "sql_cipher_migration: "+e.getMessage()));
            }
            catch(JSONException ex)
            {
               // exception free
            }
         }
      }
      finally
      {
         Util.close(cursor);
      }
   }
}
