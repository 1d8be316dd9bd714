/*
 * Holds the time of the last successful sync in a LongProperty keyed by API_LAST_SYNC_SUCCESS,
 * with -1 as its default. It also holds one job ID and description, where -1 and null mean no job
 * is set. The static methods touch only the property, and the instance methods handle the job
 * pair.
 */
package de.garvovel.msm2.gui.context.job;

import de.garvovel.msm2.db.dao.PropertyKey;
import de.garvovel.msm2.db.dao.property.LongProperty;

public final class JobSyncPostContext {
    public static final JobSyncPostContext INSTANCE = new JobSyncPostContext();

    private static final LongProperty LAST_SYNC_SUCCESS = new LongProperty(PropertyKey.API_LAST_SYNC_SUCCESS, -1L);

    private long jobID = -1L;
    private String jobDesc;

    /**
     * Besides clearing the job pair, as resetJob does, this also unloads the property.
     */
    public void reset() {
        LAST_SYNC_SUCCESS.unload();

        jobID = -1L;
        jobDesc = null;
    }

    public static void onSyncSuccessful() {
        // Stores the current wall-clock time in milliseconds since the epoch.
        LAST_SYNC_SUCCESS.set(System.currentTimeMillis());
    }

    public static long getLastSyncTimestamp() {
        return LAST_SYNC_SUCCESS.get();
    }

    public long getJobID() {
        return jobID;
    }

    public String getJobDesc() {
        return jobDesc;
    }

    public void setJob(final long jobID, final String jobDesc) {
        this.jobID = jobID;
        this.jobDesc = jobDesc;
    }

    public void resetJob() {
        jobID = -1L;
        jobDesc = null;
    }
}
