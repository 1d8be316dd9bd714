/*
 * Builds and clears the alert listing jobs whose user-set date changed. createUserDateInfoContext
 * scans a list's items, rechecks each job in the job store, writes the old and new dates into the
 * text, and tags the alert with the list type and job IDs. When that alert is dismissed,
 * removeUserDateInfo reads the tag back and clears the flags on the list's productive context. A
 * null result means no alert, which callers must handle.
 */
package de.garvovel.msm2.gui.controller;

import de.garvovel.base.gui.widget.dialog.Alert;
import de.garvovel.base.gui.widget.dialog.BaseDialog;
import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.R;
import de.garvovel.msm2.db.job.Job;
import de.garvovel.msm2.db.job.JobStore;
import de.garvovel.msm2.gui.context.job.JobListContext;
import de.garvovel.msm2.gui.context.job.JobListContextUtil;
import de.garvovel.msm2.gui.context.job.ProductiveJobListContext;
import de.garvovel.msm2.gui.widget.job_list.data.JobListItem;
import de.garvovel.msm2.util.date.DateFormat;
import de.garvovel.msm2.work.data.MSMJobDate;
import de.garvovel.msm2.work.data.MSMJobInfo;
import de.garvovel.msm2.work.task.job.JobListType;

import java.util.ArrayList;
import java.util.List;

public class UserDateController
{
    /**
     * Dialogs without an InfoTag are ignored, as are list types whose context is not a
     * ProductiveJobListContext.
     */
    public static void removeUserDateInfo(BaseDialog dialog)
    {
        InfoTag tag = dialog.context().tag(InfoTag.class);
        if (tag != null)
        {
            JobListContext ctx = JobListType.context(tag.type);
            if (ctx instanceof ProductiveJobListContext)
            {
                ((ProductiveJobListContext)ctx).removeUserDateInfo(tag.jobs);
            }
        }
    }

    public static Alert createUserDateInfoContext(JobListType type)
    {
        List<JobListItem> items = JobListContextUtil.getItems(type);
        if (items != null && !items.isEmpty())
        {
            StringBuilder txt = new StringBuilder();
            txt.append(Util.string(R.string.user_dates_changed));

            List<Long> jobIDs = new ArrayList<>();
            // Only primary items are checked; the list item's flag is tested first and then the
            // stored job's, so a job whose flag is gone in the store is left out.
            for (JobListItem item : items)
            {
                if (item.primary() && item.job().hasUserDateChanged())
                {
                    Job job = JobStore.INSTANCE.get(item.job().jobID());
                    if (job.hasUserDateChanged())
                    {
                        append(txt, job);
                        jobIDs.add(job.jobID());
                    }
                }
            }
            // When no job qualified, the heading text alone is discarded and null is returned.
            if (!jobIDs.isEmpty())
            {
                return Alert.info().setup(
                        R.string.title_attention,
                        txt.toString()
                ).setTag(new InfoTag(type, jobIDs));
            }
        }

        return null;
    }

    /**
     * Each job adds its name and, when both dates have a start, a blank line followed by an
     * old-date and a new-date line, then a closing blank line.
     */
    private static void append(StringBuilder txt, Job job)
    {
        txt.append(job.name());
        txt.append('\n');

        MSMJobInfo info = job.info();
        if (info != null)
        {
            MSMJobDate lastUserDate = info.getLastUserDate();
            MSMJobDate currentDate = info.getCurrentDate();
            if (lastUserDate != null
                    && lastUserDate.start != null
                    && currentDate != null
                    && currentDate.start != null)
            {
                txt.append('\n');
                format(txt, lastUserDate, R.string.old_user_date);
                format(txt, currentDate, R.string.new_user_date);
            }
        }

        txt.append('\n');
    }

    /**
     * Writes one line: the label, the date, the start time and, only when an end exists, a dash
     * and the end time.
     */
    private static void format(StringBuilder txt, MSMJobDate date, int resID)
    {
        txt.append(Util.string(resID));
        txt.append(' ');
        txt.append(DateFormat.GERMAN_DATE.format(date.start));
        txt.append(' ');
        txt.append(DateFormat.TIME_SHORT.format(date.start));
        if (date.end != null)
        {
            txt.append(" - ");
            txt.append(DateFormat.TIME_SHORT.format(date.end));
        }
        txt.append('\n');
    }

    /**
     * Carries the list type and job IDs from alert creation to dismissal, so only the flags of the
     * jobs shown in the alert are cleared.
     */
    private static class InfoTag
    {
        final JobListType type;
        final List<Long> jobs;

        InfoTag(JobListType type, List<Long> jobIDs)
        {
            this.type = type;
            this.jobs = jobIDs;
        }
    }
}
