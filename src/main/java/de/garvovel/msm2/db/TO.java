/*
 * Base for row objects: it keeps the row id, reading it from column 0 when built from a cursor,
 * and subclasses write their fields into ContentValues. concatIDs joins ids for IN clauses, so ids
 * 3 and 7 give "3,7", and a null or empty list gives null. Any non-negative id counts as valid.
 */
package de.garvovel.msm2.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.List;

public abstract class TO
{
   private long id;

   public TO()
   {
   }

   public TO(long id)
   {
      this.id = id;
   }

   public TO(Cursor cursor)
   {
      this.id = cursor.getLong(0);
   }

   public long id()
   {
      return id;
   }

   public void id(long id)
   {
      this.id = id;
   }

   public boolean validID()
   {
      return id() >= 0;
   }

   public abstract void saveToContentValues(ContentValues values);

   public static <T extends TO> String concatIDs(List<T> items)
   {
      if(items != null && items.size() > 0)
      {
         StringBuilder sb = new StringBuilder();
         for(T item : items)
         {
            if(sb.length() > 0)
            {
               sb.append(',');
            }
            sb.append(((TO) item).id);
         }
         return sb.toString();
      }
      return null;
   }
}
