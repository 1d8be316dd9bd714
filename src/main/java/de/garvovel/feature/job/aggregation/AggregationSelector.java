/*
 * Selects stored jobs that share a vbsID, optionally skipping blocked ones, and otherwise defers
 * to the store's productive-job selector.
 */
package de.garvovel.feature.job.aggregation;

import de.garvovel.msm2.db.job.Job;
import de.garvovel.msm2.db.job.JobStore;

public class AggregationSelector implements JobStore.Selector {

    public final long vbsID;
    public final boolean unblockedOnly;

    private AggregationSelector(long vbsID, boolean unblockedOnly) {

        this.vbsID = vbsID;
        this.unblockedOnly = unblockedOnly;
    }

    public static AggregationSelector all(long vbsID) {

        return new AggregationSelector(vbsID, false);
    }

    public static AggregationSelector unblocked(long vbsID) {

        return new AggregationSelector(vbsID, true);
    }

    @Override
    public boolean matches(Job job) {

        if (job.vbsID() != vbsID) {
            return false;
        }

        // A blocked job is rejected only by unblocked(); all() keeps it as long as it is
        // productive.
        if (job.blocked() && unblockedOnly) {
            return false;
        }

        return JobStore.SELECT_PRODUCTIVE.matches(job);
    }
}
