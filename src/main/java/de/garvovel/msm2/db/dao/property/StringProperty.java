/*
 * Caches one string setting from PropertyDao, loaded lazily by the first get, valid or set call.
 */
package de.garvovel.msm2.db.dao.property;

import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.db.dao.PropertyDao;
import de.garvovel.msm2.db.dao.PropertyKey;

public class StringProperty {

	private String value = null;
	private boolean loaded = false;

	private final PropertyKey key;

	public StringProperty(PropertyKey key) {
		this.key = key;
	}

	public synchronized void unload() {
		if (loaded) {
			synchronized (this) {
				loaded = false;
				value = null;
			}
		}
	}

	public boolean valid() {
		return Util.valid(get());
	}

	public synchronized String get() {
		if (!loaded) {
			synchronized (this) {
				value = PropertyDao.INSTANCE.get(key);
				loaded = true;
			}
		}
		return value;
	}

	public void delete() {
		set(null);
	}

	public synchronized void set(String v) {
		// The current value is loaded first. A non-null value that becomes null deletes the entry,
		// and a differing v is stored. Passing null for an already null value, or an equal string,
		// writes nothing.
		if (get() != null && v == null) {
			synchronized (this) {
				this.value = null;
				PropertyDao.INSTANCE.delete(key);
			}
		} else if (v != null && !v.equals(get())) {
			synchronized (this) {
				this.value = v;
				PropertyDao.INSTANCE.set(key, v);
			}
		}
	}

}
