/*
 * Keeps the latest JobListHandle fetched from JobListUpdater for one job list type, exposes its
 * items, and looks up a job by ID among them. Change detection compares the timestamp of the
 * freshly fetched handle with the one held from the previous update.
 */
package de.garvovel.msm2.gui.context.job;

import de.garvovel.msm2.db.job.Job;
import de.garvovel.msm2.gui.widget.job_list.data.JobListEntry;
import de.garvovel.msm2.gui.widget.job_list.data.JobListItem;
import de.garvovel.msm2.work.task.job.JobListHandle;
import de.garvovel.msm2.work.task.job.JobListType;
import de.garvovel.msm2.work.task.job.JobListUpdater;

import java.util.List;

public class JobListContext {
    private JobListHandle handle;

    public final JobListType type;

    public JobListContext(JobListType type) {
        this.type = type;
    }

    /**
     * Returns true when a handle appears, disappears, or carries a newer timestamp: an old
     * timestamp of 5 and a new one of 7 gives true, a new one of 5 gives false. The fetched handle
     * replaces the held one in every case, including the unchanged case.
     */
    public boolean update() {
        final JobListHandle handle = JobListUpdater.INSTANCE.getHandle(type);
        boolean changed;
        if (this.handle != null) {
            changed = handle == null || (handle.timestamp > this.handle.timestamp);
        } else {
            changed = handle != null;
        }
        this.handle = handle;
        return changed;
    }

    public List<JobListItem> getItems() {
        final JobListHandle handle = this.handle;
        // Returns null before any update has found a handle, or after reset.
        return handle != null ? handle.items : null;
    }

    public void reset() {
        handle = null;
    }

    /**
     * Scans linearly and returns the first primary ENTRY item whose job has this ID. Non-entry
     * items and non-primary entries are skipped. The cast relies on items typed ENTRY being
     * JobListEntry instances. Returns null when there are no items or no match.
     */
    public Job getJob(final long jobID) {
        final List<JobListItem> items = getItems();
        if (items != null) for (final JobListItem item : items) {
            if (item.type() == JobListItem.Type.ENTRY) {
                JobListEntry entry = (JobListEntry) item;
                if (entry.isPrimary() && (entry.job != null) && (entry.job.jobID() == jobID)) {
                    return entry.job;
                }
            }
        }
        return null;
    }
}
