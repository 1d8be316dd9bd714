/*
 * Holds a user's email, password, device id and device lock flag, loaded from a cursor or created
 * in memory, and writes all four back as ContentValues. The fields are mutable through setters,
 * and saveToContentValues writes whatever values are current.
 */
package de.garvovel.msm2.db.to;

import android.content.ContentValues;
import android.database.Cursor;

import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.db.TO;
import de.garvovel.msm2.db.type.Column;

/**
 * database transfer object for a single user - provides database access
 */
public class UserTO extends TO {

	/** properties */
	
	private String email;
	private String password;
	private String deviceID;
	private boolean deviceLocked;
	
	/** constructor #1 - create object from cursor */

	public UserTO(Cursor cursor) {
		super(cursor);
		email = cursor.getString(1);
		password = cursor.getString(2);
		deviceLocked = Util.toBoolean(cursor.getInt(3));
		// Rows with fewer than five columns carry no device id, leaving it null.
		if (cursor.getColumnCount() >= 5) {
			deviceID = cursor.getString(4);
		}
	}

	/** constructor #2 - create object in memory */
	
	public UserTO(String email, String password) {
		// Device id stays null and the lock flag false until set.
		this.email = email;
		this.password = password;
	}

	/** getter and setter */
	
	public String getEmail() {
		return email;
	}

	public String getPassword() {
		return password;
	}
	
	public String getDeviceID() {
		return deviceID;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setPassword(String password) {
		this.password = password;
	}
	
	public boolean isDeviceLocked() {
		return deviceLocked;
	}
	
	public void setDeviceLocked(boolean deviceLocked) {
		this.deviceLocked = deviceLocked;
	}
	
	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}

	/** save to database */
	
	@Override
	public void saveToContentValues(ContentValues map) {
		map.put(Column.USER_EMAIL.key, email);
		map.put(Column.USER_PASSWORD.key, password);
		// Lock flag is stored as an integer, matching the Util.toBoolean read in the cursor
		// constructor.
		map.put(Column.USER_PHONE_LOCKED.key, Util.toInt(deviceLocked));
		map.put(Column.USER_PHONE_ID.key, deviceID);
	}
	
}
