/*
 * Caches one boolean setting from PropertyDao. get reads it once with the fallback and keeps it
 * until unload. set writes through and updates the cache only when the store reports success.
 */
package de.garvovel.msm2.db.dao.property;

import de.garvovel.msm2.db.dao.PropertyDao;
import de.garvovel.msm2.db.dao.PropertyKey;

public class BooleanProperty {

	private boolean value = false;
	private boolean loaded = false;

	private final PropertyKey key;
	private final boolean fallback;

	public BooleanProperty(PropertyKey key, boolean fallback) {
		this.key = key;
		this.fallback = fallback;
	}

	public synchronized void unload() {
		if (loaded) {
			synchronized (this) {
				loaded = false;
				value = false;
			}
		}
	}

	public synchronized boolean get() {
		if (!loaded) {
			synchronized (this) {
				value = PropertyDao.INSTANCE.getBoolean(key, fallback);
				loaded = true;
			}
		}
		return value;
	}

	public synchronized void set(boolean v) {
		// A write is skipped only when the cached value is loaded and equal to v; an unloaded
		// cache always writes.
		if (!loaded || value != v) {
			synchronized (this) {
				if (PropertyDao.INSTANCE.setValue(key, v)) {
					loaded = true;
					value = v;
				}
			}
		}
	}

}
