/*
 * Holds a mutable hour, minute and second without range normalisation. Values come from a Calendar
 * or millis in the default zone, from parsed "H:m[:s]" strings, or from durations in minutes or
 * millis. Totals and the two string forms read the fields back.
 */
package de.garvovel.msm2.util.date;

import de.garvovel.base.sys.util.Logger;

import java.util.Calendar;
import java.util.Locale;

public class SimpleTime
{
    private static final String FORMAT_HM = "%02d:%02d";
    private static final String FORMAT_HMS = "%02d:%02d:%02d";

    public int hour, minute, second;

    public SimpleTime() {
    }

    public SimpleTime(int hour, int minute, int second) {
        this.hour = hour;
        this.minute = minute;
        this.second = second;
    }

    public SimpleTime(Calendar calendar) {
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        second = calendar.get(Calendar.SECOND);
    }

    public static SimpleTime now() {
        return new SimpleTime(getCalendar(System.currentTimeMillis()));
    }

    /**
     * 135 gives 02:15 with second 0. Hours are not capped, so 1500 gives 25:00.
     */
    public static SimpleTime fromMinutes(int minutes) {
        final SimpleTime time = new SimpleTime();
        time.hour = minutes / 60;
        time.minute = minutes - (time.hour * 60);
        return time;
    }

    public static SimpleTime fromMillis(long time) {
        // Treats time as a duration, not a clock time. For example, 3725000 ms is 3725 s, which
        // gives 01:02:05, and leftover millis are dropped.
        int value = (int)(time / 1000);
        int hours = value / 3600;
        value -= hours * 3600;
        int minutes = value / 60;
        value -= minutes * 60;
        return new SimpleTime(hours, minutes, value);
    }

    public static SimpleTime parse(String timeString) {
        if (timeString != null &&
                timeString.contains(":")) {
            final String[] split = timeString.split(":");
            // "12:30" gives second 0, and any parts after the third are ignored.
            if (split.length >= 2) {
                try {
                    return new SimpleTime(
                            Integer.parseInt(split[0]),
                            Integer.parseInt(split[1]),
                            split.length > 2 ?
                                    Integer.parseInt(split[2]) :
                                    0);
                } catch (NumberFormatException e) {
                    String message = e.getMessage();
                    Logger.info(SimpleDate.class, "unable to parse time \"" + timeString + "\": " + message);
                }
            }
        }
        return null;
    }

    /**
     * Seconds are not included in this total.
     */
    public int getTotalMinutes() {
        return hour * 60 + minute;
    }

    public int getTotalSeconds() {
        return hour * 3600 + minute * 60 + second;
    }

    public void set(int hour, int minute, int second) {
        this.hour = hour;
        this.minute = minute;
        this.second = second;
    }

    public void set(long time) {
        set(getCalendar(time));
    }

    public void set(Calendar calendar) {
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        second = calendar.get(Calendar.SECOND);
    }

    @Override
    public String toString() {
        // Seconds are omitted here, while toDetailedString includes them.
        return String.format(Locale.GERMANY, FORMAT_HM, hour, minute);
    }

    public String toDetailedString() {
        return String.format(Locale.GERMANY, FORMAT_HMS, hour, minute, second);
    }

    /**
     * Uses the default zone and is shared by now and set(long).
     */
    public static Calendar getCalendar(long time) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar;
    }
}
