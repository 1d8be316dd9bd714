/*
 * Helpers for the planner's day labels and date range. getMinimumDate and getMaximumDate start
 * from today and widen to the earliest or latest job start; the maximum is further pushed to today
 * plus the largest positive day shift among the session's project settings, if that is later.
 */
package de.garvovel.feature.job_list.planner;

import de.garvovel.base.sys.util.Util;
import de.garvovel.feature.job_list.planner.context.PlannerJob;
import de.garvovel.msm2.R;
import de.garvovel.msm2.app.session.SessionManager;
import de.garvovel.msm2.util.date.SimpleDate;
import de.garvovel.msm2.work.data.settings.MSMSettings;
import de.garvovel.msm2.work.data.settings.MSMSettingsProject;

import java.util.Calendar;
import java.util.List;

public class PlannerUtil
{
    /**
     * Both labels are read once when the class is first used.
     */
    private static final String PLANNED_JOBS_TODAY = Util.string(R.string.planner_jobs_today);
    private static final String NO_PLANNED_JOBS_TODAY = Util.string(R.string.planner_no_jobs_today);

    /**
     * A count of 3 gives the jobs-today label, a space and 3; zero or a negative count gives the
     * no-jobs label.
     */
    public static String getPlannedJobsString(int count)
    {
        if (count > 0)
            return PLANNED_JOBS_TODAY + ' ' + count;
        else
            return NO_PLANNED_JOBS_TODAY;
    }

    /**
     * The result is never later than today; a null or empty list gives today.
     */
    public static SimpleDate getMinimumDate(List<PlannerJob> jobs)
    {
        SimpleDate result = SimpleDate.today();
        if (jobs != null)
        {
            for (PlannerJob job : jobs)
                if (job.start.isLower(result))
                    result.set(job.start);
        }
        return result;
    }

    /**
     * Never earlier than today; job starts and project day shifts can only raise it.
     */
    public static SimpleDate getMaximumDate(List<PlannerJob> jobs)
    {
        SimpleDate result = SimpleDate.today();
        if (jobs != null)
        {
            for (PlannerJob job : jobs)
                if (job.start.isBigger(result))
                    result.set(job.start);
        }

        MSMSettings settings = SessionManager.INSTANCE.getSettings();
        if (settings != null)
        {
            MSMSettingsProject[] array = settings.projects;
            if (array != null)
            {
                // The current time is read once, so every project's shift is measured from the
                // same instant. For a shift of 14 the reference becomes the date 14 days from now
                // and replaces the result if later; shifts of zero or less are ignored.
                long millis = System.currentTimeMillis();
                SimpleDate reference = new SimpleDate(0, 0, 0);
                Calendar calendar = Calendar.getInstance();

                for (MSMSettingsProject item : array)
                {
                    if (item.maxDateShift > 0)
                    {
                        calendar.setTimeInMillis(millis);
                        calendar.add(Calendar.DAY_OF_YEAR, item.maxDateShift);
                        reference.set(calendar);

                        if (reference.isBigger(result))
                            result.set(reference);
                    }
                }
            }
        }

        return result;
    }
}
