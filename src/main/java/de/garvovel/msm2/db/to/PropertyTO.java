package de.garvovel.msm2.db.to;

import android.content.ContentValues;
import android.database.Cursor;

import de.garvovel.msm2.db.TO;
import de.garvovel.msm2.db.type.Column;

/**
 * database transfer object for a single set of job properties - provides database access
 */
public class PropertyTO extends TO {
	
	/** properties */
	
	public final String key, value;

	/** constructor - create object from cursor */
	
	public PropertyTO(Cursor cursor) {
		// Column 1 is the key, column 2 the value.
		super(cursor);
		key = cursor.getString(1);
		value = cursor.getString(2);
	}
	
	/** save to database */
	
	@Override
	public void saveToContentValues(ContentValues map) {
		// Only key and value are written to the map.
		map.put(Column.PROPERTY_KEY.key, key);
		map.put(Column.PROPERTY_VALUE.key, value);
	}

}
