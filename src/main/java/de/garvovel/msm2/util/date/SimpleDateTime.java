package de.garvovel.msm2.util.date;

import java.util.Calendar;

/**
 * Date and time of day in one mutable object. month is zero-based like Calendar (0 is January).
 * All fields at 0, as after reset, mean no date is set.
 */
public class SimpleDateTime
{
    public int year, month, day;
    public int hour, minute, second;

    public SimpleDateTime() {
    }

    /**
     * Takes the date of the timestamp in the default time zone and replaces its time of day with
     * the given one.
     */
    public static SimpleDateTime createWithTime(long time, int hour, int minute, int second) {
        final SimpleDateTime dateTime = new SimpleDateTime();
        dateTime.setMillis(time);
        dateTime.hour = hour;
        dateTime.minute = minute;
        dateTime.second = second;
        return dateTime;
    }

    public void reset() {
        year = 0;
        month = 0;
        day = 0;
        hour = 0;
        minute = 0;
        second = 0;
    }

    public boolean hasDate() {
        return year > 0;
    }

    /**
     * The time of day is kept.
     */
    public void setDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /**
     * Without a date this gives 0, which callers read as no value. Milliseconds are always 0.
     */
    public long getMillis() {
        if (!hasDate()) {
            return 0L;
        }
        final Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day, hour, minute, second);
        return calendar.getTimeInMillis();
    }

    /**
     * Uses the default time zone; milliseconds are dropped.
     */
    public void setMillis(long time) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        second = calendar.get(Calendar.SECOND);
    }
}
