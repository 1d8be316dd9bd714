/*
 * Holds the date, time and comment that JobDateDialog edits for a new appointment, and keeps the
 * date inside the limit set by the job's project. The constructor starts from the current local
 * time rounded up to the next full hour. It then takes the start of the job's last date entry
 * instead, if that entry parses. maxDaysAdvance sets the date rule: 0 pins the date to today, a
 * positive value caps it at today plus that many days, and a negative value applies no cap. Every
 * date or time setter runs validateDateAndTime again, while the time itself is never limited.
 */
package de.garvovel.msm2.gui.widget.dialog.job;

import de.garvovel.base.gui.widget.dialog.Alert;
import de.garvovel.base.gui.widget.dialog.DialogAction;
import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.R;
import de.garvovel.msm2.app.session.SessionManager;
import de.garvovel.msm2.db.job.Job;
import de.garvovel.msm2.util.date.DateFormat;
import de.garvovel.msm2.util.date.DateUtil;
import de.garvovel.msm2.util.date.SimpleDate;
import de.garvovel.msm2.util.date.SimpleTime;
import de.garvovel.msm2.work.data.MSMDateItem;
import de.garvovel.msm2.work.data.MSMDates;
import de.garvovel.msm2.work.data.settings.MSMSettings;
import de.garvovel.msm2.work.data.settings.MSMSettingsProject;

import java.util.Calendar;

public class JobDateContext extends Alert
{

    /**
     * Number of days the date may lie after today, from the project's maxDateShift. It is -1 when
     * the job, the settings or the project is missing.
     */
    private final int        maxDaysAdvance;
    private final SimpleDate date;
    private final SimpleTime time;

    private String comment;

    public JobDateContext(Job job)
    {
        super(JobDateDialog.class, DialogAction.ABORT, DialogAction.OK);

        Calendar calendar;

        calendar = DateUtil.getLocalCalendar();

        // Rounds up: at 14:20 the hour moves to 15 and the minute is then zeroed, giving 15:00,
        // while at 14:00 the hour stays. Adding to HOUR_OF_DAY rolls over the day, so 23:30
        // becomes 00:00 of the next day.
        if(calendar.get(Calendar.MINUTE) != 0) {
            calendar.add(Calendar.HOUR_OF_DAY, 1);
        }

        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        this.date = new SimpleDate(calendar);
        this.time = new SimpleTime(calendar);
        // Must be set before validateDateAndTime runs at the end of the constructor, since that
        // method reads it.
        this.maxDaysAdvance = getMaxDaysAdvance(job);

        MSMDates dates;
        MSMDateItem item;

        dates = job.dateList();

        if (dates != null) {
            item = dates.last();

            if (item != null) {
                this.setDateTime(item.start);
            }
        }

        // Runs after the job's last date has been applied, so a stored date beyond the cap is
        // pulled back to the maximum.
        this.validateDateAndTime();
    }

    @Override
    public String title()
    {
        return Util.string(R.string.new_date);
    }

    @Override
    public boolean isCancelable()
    {
        return false;
    }

    public boolean canSetDate()
    {
        // Only 0 locks the date; a negative value means no cap and still allows picking.
        return this.maxDaysAdvance != 0;
    }

    public SimpleDate getDate()
    {
        return this.date;
    }

    public SimpleTime getTime()
    {
        return this.time;
    }

    public String getComment()
    {
        return this.comment;
    }

    /**
     * Whitespace is trimmed, so a comment of only spaces is stored as an empty string, not null.
     */
    public void setComment(String comment)
    {
        if (comment != null) {
            this.comment = comment.trim();
        } else {
            this.comment = null;
        }
    }

    /**
     * Returns 0 when there is no positive cap, which JobDateDialog reads as no maximum; with a cap
     * of 7, it returns now plus 7 days in milliseconds.
     */
    public long getMaxDateTime()
    {
        Calendar maxDate;

        if (this.maxDaysAdvance > 0) {
            maxDate = DateUtil.getLocalCalendar();
            maxDate.add(Calendar.DAY_OF_MONTH, this.maxDaysAdvance);

            return maxDate.getTimeInMillis();
        }

        return 0;
    }

    public void setDate(int year,
                        int month,
                        int day)
    {
        this.date.set(year, month, day);

        this.validateDateAndTime();
    }

    public void setTime(int hour,
                        int minute)
    {
        this.time.set(hour, minute, 0);

        this.validateDateAndTime();
    }

    private void validateDateAndTime()
    {
        int       year;
        int       month;
        int       day;
        Calendar  maxDate;

        // Months here are Calendar's 0-based values, the same convention that SimpleDate.month and
        // the date picker's month follow in this code.
        if (this.maxDaysAdvance == 0) {
            // cannot set new date, use current date
            maxDate = DateUtil.getLocalCalendar();
            year = maxDate.get(Calendar.YEAR);
            month = maxDate.get(Calendar.MONTH);
            day = maxDate.get(Calendar.DAY_OF_MONTH);

            this.date.set(year, month, day);
        } else if (this.maxDaysAdvance > 0) {
            // set new date is enabled, check max date
            maxDate = DateUtil.getLocalCalendar();
            maxDate.add(Calendar.DAY_OF_MONTH, this.maxDaysAdvance);

            year = maxDate.get(Calendar.YEAR);
            month = maxDate.get(Calendar.MONTH);
            day = maxDate.get(Calendar.DAY_OF_MONTH);

            // Only dates after the maximum are clamped; earlier dates, past ones included, are
            // kept.
            if (exceedsMaxDate(this.date, year, month, day)) {
                this.date.set(year, month, day);
            }
        }
    }

    private static boolean exceedsMaxDate(SimpleDate date,
                                          int maxYear,
                                          int maxMonth,
                                          int maxDay)
    {

        final int year;
        final int month;
        final int day;

        year = date.year;
        month = date.month;
        day = date.day;

        // Compares year, then month, then day. With equal years, month 5 against a maximum month 4
        // exceeds whatever the day, while month 4 day 10 against a maximum of month 4 day 12 does
        // not.
        return (year > maxYear) || (year == maxYear && month > maxMonth) || (year == maxYear && month == maxMonth && day > maxDay);
    }

    private void setDateTime(String dateTime)
    {
        if (dateTime != null) {
            long time;

            // Strings ending in "Z" are parsed with the UTC format, all others with the time-zone
            // format. A result of 0 or less keeps the rounded default.
            if (dateTime.endsWith("Z")) {
                time = DateFormat.DEFAULT_UTC.getTime(dateTime);
            } else {
                time = DateFormat.DEFAULT_WITH_TIME_ZONE.getTime(dateTime);
            }

            if (time > 0) {
                this.date.set(time);
                this.time.set(time);
            }
        }
    }

    /**
     * Reads the setting from the session's project that matches job.projectID().
     */
    private static int getMaxDaysAdvance(Job job)
    {
        if (job != null) {
            MSMSettings settings;
            MSMSettingsProject project;

            settings = SessionManager.INSTANCE.getSettings();

            if (settings != null) {
                project = settings.getProject(job.projectID());

                if (project != null) {
                    return project.maxDateShift;
                }
            }
        }

        return -1;
    }
}
