/*
 * Static gateway for all database access. Each helper fetches the current database from the
 * application's DaoManager and, under the single LOCK, runs a callback only if that database is
 * open; otherwise it returns the caller's default value. run callbacks receive the database, and
 * query callbacks receive a rawQuery cursor that is closed afterwards. The rest are thin wrappers,
 * plus ContentValues put helpers that map null, enum and boolean values to column values.
 */
package de.garvovel.msm2.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.lorvinia.jsonodm.odm.ODMObject;

import de.garvovel.base.sys.util.Ordinal;
import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.app.MSMApplication;
import de.garvovel.msm2.db.type.Column;
import de.garvovel.msm2.db.type.Table;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.sqlcipher.DatabaseUtils;
import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONObject;

public class DatabaseUtil
{
   public interface DatabaseAction<T> {
      T onRun(SQLiteDatabase db);
   }

   public interface QueryAction<T> {
      T onRun(Cursor c);
   }

   /**
    * DaoManager also synchronizes on this object. Java monitors are reentrant, so changePassword's
    * nested run inside open's synchronized block does not deadlock.
    */
   public static final Object LOCK = new Object();

   /**
    * Fractional results are rounded to 8 decimal places.
    */
   private static final double ROUND_SCALE = 1e8;

   public static String format(String format, Object... arguments)
   {
      if(arguments != null)
      {
         for(int i = 0; i < arguments.length; i++)
         {
            Object obj = arguments[i];
            if(obj instanceof Table)
            {
               arguments[i] = ((Table) obj).key;
            }
            else if(obj instanceof Column)
            {
               arguments[i] = ((Column) obj).key;
            }
         }
      }
      return String.format(Locale.GERMAN, format, arguments);
   }

   private static SQLiteDatabase get()
   {
      return MSMApplication.instance().daos().getDatabase();
   }

   public static boolean valid(SQLiteDatabase db)
   {
      return db != null && db.isOpen();
   }

   public static boolean run(DatabaseAction<Boolean> action)
   {
      return run(false, action);
   }

   /**
    * get() may itself try to open the database. The default is returned when that yields no open
    * handle.
    */
   public static <T> T run(T defaultValue, DatabaseAction<T> action)
   {
      T result = defaultValue;
      synchronized(LOCK)
      {
         SQLiteDatabase db = get();
         if(valid(db))
         {
            result = action.onRun(db);
         }
      }
      return result;
   }

   public static boolean query(String query, QueryAction<Boolean> action)
   {
      return query(query, false, action);
   }

   /**
    * The cursor is closed once the callback returns, so the callback must not keep it.
    */
   public static <T> T query(String query, T defaultValue, QueryAction<T> action)
   {
      T result = defaultValue;
      synchronized(LOCK)
      {
         SQLiteDatabase db = get();
         if(valid(db))
         {
            Cursor c = db.rawQuery(query, null);
            result = action.onRun(c);
            c.close();
         }
      }
      return result;
   }

   public static boolean isEmpty(Table table)
   {
      return query("SELECT rowid FROM " + table.key + " LIMIT 1", c -> c.getCount() <= 0);
   }

   public static boolean doesRecordExist(String query)
   {
      return query(query, c -> c.getCount() > 0);
   }

   /**
    * Returns 0 when no database is open.
    */
   public static long queryNumEntries(Table table)
   {
      return run(0L, db -> DatabaseUtils.queryNumEntries(db, table.key));
   }

   /**
    * Returns 0 when no database is open, and -1 from SQLite when the insert fails.
    */
   public static long insert(Table table, ContentValues contentValues)
   {
      return run(0L, db -> db.insert(table.key, null, contentValues));
   }

   public static int update(Table table, ContentValues values, String where)
   {
      return run(0, db -> db.update(table.key, values, where, null));
   }

   public static int delete(Table table, String where)
   {
      return run(0, db -> db.delete(table.key, where, null));
   }

   /**
    * The result is null, not an empty list, when no rows match.
    */
   public static List<Long> queryLongList(String query)
   {
      return query(query, null, c -> {
         c.moveToFirst();
         List<Long> list = null;
         if(c.getCount() > 0)
         {
            list = new ArrayList<>(c.getCount());
            while(!c.isAfterLast())
            {
               list.add(c.getLong(0));
               c.moveToNext();
            }
         }
         return list;
      });
   }

   public static String queryFirstString(String query)
   {
      return query(query, null, c -> c.moveToFirst() ? c.getString(0) : null);
   }

   public static JSONObject queryFirstJSONFromBlob(String query)
   {
      return Util.parseJsonData(queryFirstBlob(query));
   }

   public static byte[] queryFirstBlob(String query)
   {
      return query(query, null, c -> c.moveToFirst() ? c.getBlob(0) : null);
   }

   /**
    * SQLite computes the expression. "1/3.0" gives 0.3333333333…, then round(33333333.33) =
    * 33333333, divided by 1e8, gives 0.33333333; "4/2.0" gives 2.0, which is returned unchanged.
    * An invalid string, no open database or a NULL result all throw.
    */
   public static double evaluateMathExpression(String mathExpression)
   {
      if(Util.valid(mathExpression))
      {
         Double value = query("SELECT " + mathExpression, null, c -> {
            if(c.moveToFirst() && c.getColumnCount() >= 1)
            {
               return c.getDouble(0);
            }
            return null;
         });

         if(value != null)
         {
            if(value - value.longValue() != 0)
            {
               return Math.round(value * ROUND_SCALE) / ROUND_SCALE;
            }
            else
            {
               return value;
            }
         }
      }
      throw new IllegalArgumentException("unable to evaluate math expression: " + mathExpression);
   }

   /**
    * For a non-nullable column a null value is left out of the values, so an insert uses the
    * column default and an update leaves the stored value as it is.
    */
   public static void put(ContentValues c, Column column, byte[] value)
   {
      if(value != null || column.nullable)
      {
         c.put(column.key, value);
      }
   }

   public static void put(ContentValues c, Column column, ODMObject object)
   {
      byte[] value = Util.toJSONBytes(object);
      if(value != null || column.nullable)
      {
         c.put(column.key, value);
      }
   }

   /**
    * A null value is stored as -1.
    */
   public static void put(ContentValues c, Column column, Ordinal value)
   {
      c.put(column.key, value != null ? value.ordinal() : -1);
   }

   public static void put(ContentValues c, Column column, String value)
   {
      c.put(column.key, value);
   }

   public static void put(ContentValues c, Column column, long value)
   {
      c.put(column.key, value);
   }

   public static void put(ContentValues c, Column column, boolean value)
   {
      c.put(column.key, Util.toInt(value));
   }

   /**
    * VACUUM after the delete rebuilds the file to give back the space the removed rows took.
    */
   public static void truncateAndVacuum(Table table)
   {
      run(db -> {
         db.execSQL("DELETE FROM " + table.key + ";");
         db.execSQL("VACUUM;");
         return true;
      });
   }

   /**
    * Runs on the given handle without locking, which suits onPostCreateTable inside table
    * creation.
    */
   public static void createUniqueIndex(SQLiteDatabase database, Table table, Column column)
   {
      database.execSQL(table.indexStatement(column));
   }
}
