/*
 * Background task that finds jobs still in SYNCING whose JSON was never uploaded, marks each one
 * FINISHED and counts them. schedule enqueues a new instance only when none of this type is
 * already queued, and getSolved gives the count once onRun has finished.
 */
package de.garvovel.feature.job_list.conflict;

import java.util.List;

import de.garvovel.base.sys.work.WorkHandle;
import de.garvovel.base.sys.work.WorkType;
import de.garvovel.msm2.db.job.Job;
import de.garvovel.msm2.db.job.JobStatus;
import de.garvovel.msm2.db.job.JobStore;

public class ConflictHandle extends WorkHandle
{
    /**
     * Number of jobs changed by the last run; stays 0 until onRun completes.
     */
    private int solved;

    public static void schedule(Listener listener)
    {
        // When a task of this type is already queued, nothing is enqueued and the given listener
        // is not registered.
        if (notEnqueued(WorkType.TASK, ConflictHandle.class))
            enqueue(WorkType.TASK, new ConflictHandle(), listener);
    }

    public int getSolved()
    {
        return solved;
    }

    @Override
    protected void onRun()
    {
        solved = solveSyncing();
    }

    private int solveSyncing()
    {
        int result = 0;

        List<Job> list = JobStore.INSTANCE.get(null, job -> !job.wasJSONUploaded() && job.status() == JobStatus.SYNCING);
        for (Job job : list)
        {
            job.updateStatus(JobStatus.FINISHED);
            result += 1;
        }

        return result;
    }
}
