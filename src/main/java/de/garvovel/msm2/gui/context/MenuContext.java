/*
 * Caches the job counts of the overview, stored and finished job lists, each paired with the
 * timestamp of the JobListUpdater handle it was read from. update copies a count only when that
 * handle's timestamp is newer than the cached one, and reports whether any copy happened. The
 * getters return the cached counts, and reset zeroes every count and timestamp. The single shared
 * INSTANCE carries this state between calls.
 */
package de.garvovel.msm2.gui.context;

import de.garvovel.msm2.work.task.job.JobListHandle;
import de.garvovel.msm2.work.task.job.JobListType;
import de.garvovel.msm2.work.task.job.JobListUpdater;

public final class MenuContext {
    public static final MenuContext INSTANCE = new MenuContext();

    private int overviewJobCount;
    private long overviewTimestamp;

    private int storedJobCount;
    private long storedTimestamp;

    private int finishedJobCount;
    private long finishedTimestamp;

    /**
     * Each handle is dereferenced directly, so getHandle must return a handle for all three types
     * here. A handle whose timestamp equals or precedes the cached one is ignored: cached 1000 and
     * handle 1000 leaves the count as it was and contributes false.
     */
    public boolean update() {
        boolean changed = false;
        final JobListHandle overview = JobListUpdater.INSTANCE.getHandle(JobListType.OVERVIEW);
        final JobListHandle stored = JobListUpdater.INSTANCE.getHandle(JobListType.STORED);
        final JobListHandle finished = JobListUpdater.INSTANCE.getHandle(JobListType.FINISHED);

        if (overview.timestamp > overviewTimestamp) {
            overviewJobCount = overview.count;
            overviewTimestamp = overview.timestamp;
            changed = true;
        }
        if (stored.timestamp > storedTimestamp) {
            storedJobCount = stored.count;
            storedTimestamp = stored.timestamp;
            changed = true;
        }
        if (finished.timestamp > finishedTimestamp) {
            finishedJobCount = finished.count;
            finishedTimestamp = finished.timestamp;
            changed = true;
        }

        return changed;
    }

    public int getOverviewJobCount() {
        return overviewJobCount;
    }

    public int getStoredJobCount() {
        return storedJobCount;
    }

    public int getFinishedJobCount() {
        return finishedJobCount;
    }

    /**
     * With the timestamps at zero, the next update accepts any handle whose timestamp is above
     * zero as new and copies its count.
     */
    public void reset() {
        overviewJobCount = 0;
        storedJobCount = 0;
        finishedJobCount = 0;

        overviewTimestamp = 0;
        storedTimestamp = 0;
        finishedTimestamp = 0;
    }
}
