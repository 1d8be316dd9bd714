/*
 * Holds one JSON object setting, loaded lazily from PropertyDao. Callers may change the returned
 * object in place and then call save to write it back, while set replaces and persists it at once.
 * unload drops the cache so the next get rereads the store.
 */
package de.garvovel.msm2.db.dao.property;

import de.garvovel.base.sys.util.Logger;
import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.db.dao.PropertyDao;
import de.garvovel.msm2.db.dao.PropertyKey;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONProperty {

	private JSONObject json = null;
	private boolean loaded = false;

	private final PropertyKey key;

	public JSONProperty(PropertyKey key) {
		this.key = key;
	}

	public synchronized void unload() {
		if (loaded) {
			synchronized (this) {
				loaded = false;
				json = null;
			}
		}
	}

	public synchronized JSONObject get() {
		if (!loaded) {
			synchronized (this) {
				String str = PropertyDao.INSTANCE.get(key);
				// Missing or unparsable stored text is logged and replaced by an empty object
				// below, so a fresh load never yields null.
				if (Util.valid(str)) {
					try {
						this.json = new JSONObject(str);
					} catch (JSONException e) {
						Logger.error(this, e.getMessage());
					}
				}
				if (this.json == null) {
					this.json = new JSONObject();
				}
				loaded = true;
			}
		}
		return json;
	}

	public void reset() {
		set(new JSONObject());
	}

	public void set(JSONObject json) {
		synchronized (this) {
			this.json = json;
			if (json != null) {
				PropertyDao.INSTANCE.set(key, json.toString());
			} else {
				PropertyDao.INSTANCE.delete(key);
			}
			loaded = true;
		}
	}

	/**
	 * Nothing is written unless a get or set has loaded the value first.
	 */
	public void save() {
		if (loaded) {
			synchronized (this) {
				if (json != null) {
					PropertyDao.INSTANCE.set(key, json.toString());
				} else {
					PropertyDao.INSTANCE.delete(key);
				}
			}
		}
	}

}
