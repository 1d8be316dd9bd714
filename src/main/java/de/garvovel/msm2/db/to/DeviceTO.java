/*
 * Holds one device row for a project, built either from a database cursor or from imported JSON,
 * and writes its fields back as ContentValues. Objects parsed from JSON keep the JSON object.
 * Cursor-built objects start without it and fetch it through DeviceDao on first getJson call.
 * wasDeleted, getTimestamp and saveToContentValues behave differently depending on whether the
 * JSON is currently held.
 */
package de.garvovel.msm2.db.to;

import android.content.ContentValues;
import android.database.Cursor;

import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.db.TO;
import de.garvovel.msm2.db.dao.DeviceDao;
import de.garvovel.msm2.db.type.Column;
import de.garvovel.msm2.util.date.DateFormat;
import de.garvovel.msm2.work.device.DeviceImportUtil;

import org.json.JSONObject;

/**
 * database transfer object for a single device used in job
 */
public class DeviceTO extends TO {
	
	/** JSON constants */ 
	
	public static final String DEVICE_ID = "id";
	public static final String CREATED_AT = "createdAt";
	public static final String UPDATED_AT = "updatedAt";

	/** properties */ 
	
	public final long deviceID, dvgwID, projectID;
	public final String title, subtitle;
	public final String manufacturer, category, type;
	
	/**
	 * Null for cursor-built objects until getJson loads it; set directly by the JSON constructor.
	 */
	private JSONObject json;

	/** constructor - create object from cursor */ 
	
	public DeviceTO(Cursor cursor) {
		// Device fields start at column 1; column 0 is left to the superclass constructor.
		super(cursor);
		dvgwID = cursor.getLong(1);
		deviceID = cursor.getLong(2);
		projectID = cursor.getLong(3);
		title = cursor.getString(4);
		subtitle = cursor.getString(5);
		manufacturer = cursor.getString(6);
		category = cursor.getString(7);
		type = cursor.getString(8);
	}

	/** constructor - create object from JSON */ 
	
	private DeviceTO(JSONObject json, long projectID) {
		this.projectID = projectID;
		this.deviceID = json.optLong(DEVICE_ID);
		// Every field except deviceID is extracted by DeviceImportUtil; deviceID defaults to 0
		// when "id" is absent, which makes isValid fail.
		this.dvgwID = DeviceImportUtil.getDvgwID(json);
		this.title = DeviceImportUtil.getTitle(json);
		this.subtitle = DeviceImportUtil.getSubtitle(json);
		this.manufacturer = DeviceImportUtil.getManufacturer(json);
		this.category = DeviceImportUtil.getCategory(json);
		this.type = DeviceImportUtil.getType(json);
		this.json = json;
	}

	/** parse JSON */ 
	
	public static DeviceTO parse(JSONObject json, long projectID) {
		if (json != null) {
			DeviceTO deviceTO = new DeviceTO(json, projectID);
			// A device missing required fields is still returned when flagged deleted, so callers
			// can process the deletion; otherwise invalid input yields null.
			if (deviceTO.isValid() || deviceTO.wasDeleted()) {
				return deviceTO;
			}
		}
		return null;
	}
	
	/** expand 'json' property on access */ 
	
	public JSONObject getJson() {
		if (json == null) {
			// Lazy load keyed by the superclass id(); the result is cached, so later calls and
			// wasDeleted see it.
			json = loadJson();
		}
		return json;
	}

	/** info methods */
	
	public boolean wasDeleted() {
		// False whenever no JSON is held, including cursor-built objects not yet expanded by
		// getJson.
		return json != null && json.optBoolean("deleted");
	}
	
	public long getTimestamp() {
		if (json != null) {
			// Takes the later of the two dates; unparsable or missing values fall back to 0, so
			// createdAt parsing to 1000 with no updatedAt gives 1000.
			return Math.max(parseTimestamp(json.optString(CREATED_AT)), parseTimestamp(json.optString(UPDATED_AT)));
		}
		// -1 marks that no JSON is available to date the device.
		return -1;
	}
	
	public boolean isValid() {
		return deviceID > 0 && Util.valid(manufacturer) && Util.valid(category) && Util.valid(type);
	}
	
	/** database */
	
	@Override
	public void saveToContentValues(ContentValues map) {
		map.put(Column.DEVICE_DVGW_ID.key, dvgwID);
		map.put(Column.DEVICE_ID.key, deviceID);
		map.put(Column.DEVICE_PROJECT_ID.key, projectID);
		map.put(Column.DEVICE_TITLE.key, title);
		map.put(Column.DEVICE_SUBTITLE.key, subtitle);
		map.put(Column.DEVICE_MANUFACTURER.key, manufacturer);
		map.put(Column.DEVICE_CATEGORY.key, category);
		map.put(Column.DEVICE_TYPE.key, type);
		// The JSON column is left out of the map when no JSON is held, so a cursor-built object
		// that was never expanded does not write that column.
		if (json != null) {
			map.put(Column.DEVICE_JSON.key, json.toString().getBytes());
		}
	}
	
	/** helper */
	
	private long parseTimestamp(String datetime) {
		return DateFormat.standardize(datetime, 0L);
	}

	private JSONObject loadJson() {
		byte[] jsonData = DeviceDao.INSTANCE.getJsonDataByID(id());
		return Util.parseJsonData(jsonData);
	}
	
}
