/*
 * Caches one long setting from PropertyDao, loading it lazily and writing through. get falls back
 * to the given default when the store has none. set stores only changed or unloaded values and
 * leaves the cache unchanged if setValue fails.
 */
package de.garvovel.msm2.db.dao.property;

import de.garvovel.msm2.db.dao.PropertyDao;
import de.garvovel.msm2.db.dao.PropertyKey;

public class LongProperty {

	private long value = 0L;
	private boolean loaded = false;

	private final PropertyKey key;
	private final long fallback;

	public LongProperty(PropertyKey key, long fallback) {
		this.key = key;
		this.fallback = fallback;
	}

	public synchronized void unload() {
		if (loaded) {
			synchronized (this) {
				loaded = false;
				value = 0L;
			}
		}
	}

	public synchronized long get() {
		if (!loaded) {
			synchronized (this) {
				value = PropertyDao.INSTANCE.getLong(key, fallback);
				loaded = true;
			}
		}
		return value;
	}

	public synchronized void set(long v) {
		if (!loaded || value != v) {
			synchronized (this) {
				if (PropertyDao.INSTANCE.setValue(key, v)) {
					this.value = v;
					loaded = true;
				}
			}
		}
	}

}
