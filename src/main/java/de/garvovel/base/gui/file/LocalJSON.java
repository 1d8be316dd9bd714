/*
 * Keeps one JSONObject per file, loading it from the inherited byte storage on the first getJSON
 * and falling back to an empty object when nothing usable is read. save writes the cached object
 * back only after it has been loaded or set. save(JSONObject) replaces the cache and writes it,
 * turning null into an empty object.
 */
package de.garvovel.base.gui.file;

import de.garvovel.base.sys.util.JSONUtil;

import org.json.JSONObject;

public class LocalJSON extends LocalFile {

    private JSONObject json;

    /**
     * Volatile so the double-checked test in getJSON sees the json assigned under the lock.
     */
    private volatile boolean loaded;

    public LocalJSON(final String filename) {
        super(filename);
    }

    public JSONObject getJSON() {
        if (!this.loaded) {
            synchronized (this) {
                if (!this.loaded) {
                    this.json = JSONUtil.toJSON(this.readBytes());
                    // Covers a missing, unreadable or empty file, so getJSON never returns null.
                    if (this.json == null) {
                        this.json = new JSONObject();
                    }
                    this.loaded = true;
                }
            }
        }
        return this.json;
    }

    public void save() {
        // Before any load or set this does nothing, so an unloaded cache never overwrites the
        // file.
        if (this.loaded) {
            synchronized (this) {
                this.writeBytes(JSONUtil.toBytes(this.json));
            }
        }
    }

    public void save(JSONObject json) {
        synchronized (this) {
            if (json == null) {
                json = new JSONObject();
            }
            this.json = json;
            this.writeBytes(JSONUtil.toBytes(json));
            // Set after the write so later getJSON calls return this object instead of rereading
            // the file.
            this.loaded = true;
        }
    }

}
