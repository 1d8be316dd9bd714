/*
 * Keeps one object of class T, decoded from a Gson-encoded string in PropertyDao. get decodes it
 * lazily, and save writes back any changes made to the returned object. clear deletes the stored
 * entry and forces the next get to decode again.
 */
package de.garvovel.msm2.db.dao.property;

import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.db.dao.PropertyDao;
import de.garvovel.msm2.db.dao.PropertyKey;

public class ObjectProperty<T> {

	private static final String EMPTY_JSON = "{}";

	private T data = null;
	private boolean loaded = false;

	private final PropertyKey key;
	private final Class<T> cls;

	public ObjectProperty(PropertyKey key, Class<T> cls) {
		this.key = key;
		this.cls = cls;
	}

	public String encode() {
		return Util.encodeGson(get());
	}

	public synchronized void unload() {
		if (loaded) {
			synchronized (this) {
				loaded = false;
				data = null;
			}
		}
	}

	public synchronized T get() {
		if (!loaded) {
			synchronized (this) {
				String json = PropertyDao.INSTANCE.get(key);
				// Missing or empty text is decoded as an empty JSON object, so decoding always
				// receives a JSON object string.
				if (json == null || json.isEmpty()) {
					json = EMPTY_JSON;
				}
				this.data = Util.decodeGson(cls, json);
				loaded = true;
			}
		}
		return data;
	}

	public void clear() {
		synchronized (this) {
			PropertyDao.INSTANCE.delete(key);
			this.data = null;
			this.loaded = false;
		}
	}

	public void save() {
		if (loaded) {
			synchronized (this) {
				if (data != null) {
					PropertyDao.INSTANCE.set(key, Util.encodeGson(data));
				} else {
					PropertyDao.INSTANCE.delete(key);
				}
			}
		}
	}

}
