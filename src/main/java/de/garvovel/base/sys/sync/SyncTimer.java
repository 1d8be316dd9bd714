/*
 * An interval gate: update returns true once the elapsed-realtime deadline has passed and sets the
 * next deadline one interval after the current time, so missed intervals are not caught up.
 */
package de.garvovel.base.sys.sync;

import android.os.SystemClock;

public class SyncTimer {

    private final long interval;
    /**
     * Stays 0 until start is called, so the first update passes.
     */
    private long nextUpdate;

    public SyncTimer(long interval) {
        this.interval = interval;
    }

    public void start() {
        nextUpdate = SystemClock.elapsedRealtime() + interval;
    }

    public boolean update() {
        long now = SystemClock.elapsedRealtime();
        if (now >= nextUpdate) {
            nextUpdate = now + interval;
            return true;
        } else {
            return false;
        }
    }
}
