/*
 * A one-shot job for the SyncHandler loop: it runs its runnable on the first call at or after the
 * deadline, then returns true so the loop drops it.
 */
package de.garvovel.base.sys.sync;

import android.os.SystemClock;

public class DelayedTask implements SyncHandler.Task {

    private final long runAt;
    private final Runnable runnable;

    public DelayedTask(long delayed, Runnable runnable) {
        if (delayed > 0) {
            this.runAt = SystemClock.elapsedRealtime() + delayed;
        } else {
            // 0 marks no delay, so the first check runs it.
            this.runAt = 0;
        }
        this.runnable = runnable;
    }

    @Override
    public boolean run() {
        if (runAt == 0 || SystemClock.elapsedRealtime() >= runAt) {
            runnable.run();
            return true;
        } else {
            return false;
        }
    }
}
