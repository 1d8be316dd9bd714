/*
 * Extends JobListContext with routing and job-filter flags and with a check for jobs whose user
 * date changed. When update brings a new handle and any job reports a changed user date, a message
 * is queued for the overview or stored list. removeUserDateInfo clears that information on the
 * given jobs. The scan and the clearing synchronize on the instance.
 */
package de.garvovel.msm2.gui.context.job;

import de.garvovel.msm2.db.job.Job;
import de.garvovel.msm2.gui.controller.MessageController;
import de.garvovel.msm2.gui.widget.job_list.data.JobListItem;
import de.garvovel.msm2.work.task.job.JobListType;

import java.util.List;

public class ProductiveJobListContext extends JobListContext {
    public boolean hasJobFilter, isRouting;

    public ProductiveJobListContext(JobListType type) {
        super(type);
    }

    @Override
    public void reset() {
        super.reset();

        isRouting = false;
        hasJobFilter = false;
    }

    @Override
    public boolean update() {
        // The message is posted only when the base update reports a change, so an unchanged handle
        // never posts it again. Any type other than OVERVIEW or STORED posts nothing.
        if (super.update()) {
            if (invalidateUserDatesChanged()) {
                switch (type) {
                    case OVERVIEW:
                        MessageController.INSTANCE.add(MessageController.Type.USER_DATE_CHANGED_FOR_OVERVIEW_JOBS);
                        break;
                    case STORED:
                        MessageController.INSTANCE.add(MessageController.Type.USER_DATE_CHANGED_FOR_STORED_JOBS);
                        break;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Each ID is resolved through getJob, so an ID not found among the primary entries is skipped.
     * Null or empty input returns before any lock is taken.
     */
    public void removeUserDateInfo(final List<Long> jobs) {
        if ((jobs == null) || jobs.isEmpty()) return;
        synchronized (this) {
            for (final Long jobID : jobs) {
                final Job job = getJob(jobID);
                if (job != null) job.removeUserDateInfo();
            }
        }
        invalidateUserDatesChanged();
    }

    /**
     * Only reads the items: returns true at the first item whose job reports a changed user date,
     * and false when there are no items or no such job.
     */
    private boolean invalidateUserDatesChanged() {
        synchronized (this) {
            final List<JobListItem> items = getItems();
            if (items != null) for (final JobListItem item : items) {
                if ((item.job() != null) && item.job().hasUserDateChanged()) {
                    return true;
                }
            }
        }
        return false;
    }
}
