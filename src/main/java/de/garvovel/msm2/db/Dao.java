/*
 * Base class for data access on one table: it keeps a Table that describes the schema, builds
 * CREATE, SELECT and WHERE strings from it, and sends reads and writes through DatabaseUtil.
 * DatabaseUtil runs each one under its shared lock against the database that is currently open.
 * Entities save their own fields into ContentValues for insert and update, and are built back from
 * cursor rows by createTO. Subclasses can override upgradeTable, onPostCreateTable and
 * getSelectAllColumns.
 */
package de.garvovel.msm2.db;

import android.content.ContentValues;
import android.database.Cursor;

import de.garvovel.base.sys.util.Loggable;
import de.garvovel.msm2.db.dao.migration.UpgradeProcess;
import de.garvovel.msm2.db.type.Column;
import de.garvovel.msm2.db.type.Table;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.sqlcipher.database.SQLiteDatabase;

public abstract class Dao<T extends TO> extends Loggable
{
   public final Table table;

   public Dao(Table table)
   {
      this.table = table;
   }

   public void upgradeTable(UpgradeProcess process)
   {
      // needs to be override
   }

   public final void createTable(SQLiteDatabase db)
   {
      if(db != null)
      {
         db.execSQL(generateCreateTableStatement());
         onPostCreateTable(db);
      }
   }

   /**
    * A null projection makes getAll select every column of the table.
    */
   protected String[] getSelectAllColumns()
   {
      return null;
   }

   protected void onPostCreateTable(SQLiteDatabase db)
   {
      // override this for post processing e.g. 'createUniqueIndex'
   }

   /**
    * The row id returned by the insert is stored into the entry, and success means that id is
    * non-negative; SQLite's insert returns -1 on error.
    */
   public final boolean insert(T entry)
   {
      ContentValues values = new ContentValues();
      entry.saveToContentValues(values);
      long id = DatabaseUtil.insert(table, values);
      entry.id(id);
      return entry.validID();
   }

   public final boolean update(T entry)
   {
      ContentValues values = new ContentValues();
      entry.saveToContentValues(values);
      // Matches on the entry's id and is true only when at least one row changed; it is also false
      // when no database is open, because DatabaseUtil then returns 0.
      return DatabaseUtil.update(table, values, where(entry.id())) > 0;
   }

   /**
    * Runs on the handle it is given, without taking DatabaseUtil.LOCK or checking that the handle
    * is open.
    */
   protected final boolean update(SQLiteDatabase db, ContentValues values, long id)
   {
      return db.update(tableName(), values, where(id), null) > 0;
   }

   public final boolean delete(T entry)
   {
      return DatabaseUtil.delete(table, where(entry.id())) > 0;
   }

   /**
    * Entries with ids 3 and 7 give "<id column> IN(3,7)". A null or empty list makes concatIDs
    * return null, so 0 is returned without touching the database.
    */
   public final int delete(List<T> entries)
   {
      String ids = TO.concatIDs(entries);
      if(ids != null)
      {
         return DatabaseUtil.delete(table, format("%s IN(%s)", Column._ID, ids));
      }
      return 0;
   }

   protected final String generateCreateTableStatement()
   {
      return table.createTableStatement();
   }

   protected String tableName()
   {
      return table.key;
   }

   /**
    * The result is null when no database is open. Otherwise rows are read from first to
    * isAfterLast, so an empty table gives an empty list.
    */
   public final List<T> getAll()
   {
      return DatabaseUtil.run(null, db -> {
         Cursor c = db.query(table.key, getSelectAllColumns(), null, null, null, null, null);
         c.moveToFirst();
         List<T> entries = new ArrayList<>(c.getCount());
         while(!c.isAfterLast())
         {
            entries.add(createTO(c));
            c.moveToNext();
         }
         c.close();
         return entries;
      });
   }

   protected T createTO(Cursor c)
   {
      return table.createTO(c);
   }

   /**
    * Unlike getAll, this returns null rather than an empty list when there are no rows or no open
    * database.
    */
   public List<T> query(String query)
   {
      return DatabaseUtil.query(query, null, c -> {
         List<T> result = null;
         if(c.moveToFirst())
         {
            result = new ArrayList<>(c.getCount());
            while(!c.isAfterLast())
            {
               result.add(createTO(c));
               c.moveToNext();
            }
         }
         return result;         
      });
   }

   /**
    * Only the first matching row is converted; the result is null if nothing matches.
    */
   protected T select(String[] columns, String conditions)
   {
      return queryForFirst(table.selectStatement(columns, conditions));
   }

   protected List<T> selectList(String[] columns, String conditions)
   {
      return query(table.selectStatement(columns, conditions));
   }

   public final long getCount()
   {
      return DatabaseUtil.queryNumEntries(table);
   }

   /**
    * For id 5 this yields "<id key> = 5".
    */
   protected String where(long id)
   {
      return table.id.key + " = " + id;
   }

   protected String where(Column column, long id)
   {
      return column.key + " = " + id;
   }

   protected boolean hasRow(String where)
   {
      return DatabaseUtil.doesRecordExist("SELECT 1 FROM " + table.key + " WHERE " + where + ";");
   }

   /**
    * Replaces any Column or Table argument in place, inside the caller's array, with its key, then
    * formats with a fixed German locale. For example, format("%s IN(%s)", Column._ID, "1,2")
    * yields "<id key> IN(1,2)".
    */
   protected String format(String format, Object... arguments)
   {
      if(arguments != null && arguments.length > 0)
      {
         for(int i = 0; i < arguments.length; i++)
         {
            Object obj = arguments[i];
            if(obj instanceof Column)
            {
               arguments[i] = ((Column)obj).key;
            }
            else if(obj instanceof Table)
            {
               arguments[i] = ((Table)obj).key;
            }
         }
      }
      return String.format(Locale.GERMAN, format, arguments);
   }

   private T queryForFirst(String query)
   {
      return DatabaseUtil.query(query, null, c -> c.moveToFirst() ? createTO(c) : null);
   }
}
