/*
 * Holds a mutable day value with year, month and day, where the month is zero-based as in
 * Calendar. Values come from a Calendar, from millis in the default zone, or from strings in the
 * form "dd.MM.yyyy" or "yyyy-MM-dd". Ordering is done by comparing the integer key from
 * getSyntheticTime.
 */
package de.garvovel.msm2.util.date;

import de.garvovel.base.sys.util.Logger;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SimpleDate
{
    /**
     * 372 is 12 slots of 31 days, so for days 1 to 31 the key follows calendar order.
     */
    private static final int MAX_DAYS_PER_YEAR = 372;
    private static final int MAX_DAYS_PER_MONTH = 31;

    public int year, month, day;

    public SimpleDate() {
    }

    public SimpleDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /**
     * A null other throws, because its fields are read directly.
     */
    public SimpleDate(SimpleDate other) {
        this.year = other.year;
        this.month = other.month;
        this.day = other.day;
    }

    public SimpleDate(Calendar calendar) {
        set(calendar);
    }

    public static SimpleDate today() {
        return new SimpleDate(getCalendar(System.currentTimeMillis()));
    }

    public static SimpleDate parse(String dateString) {
        // Only exactly 10 characters are accepted, so "1.2.2020" returns null.
        if (dateString != null && dateString.length() == 10) {
            try {
                if (dateString.contains(".")) {
                    // split takes a regex, so the dot is escaped. The parts are day, month, year,
                    // hence indexes 2, 1, 0.
                    return parse(dateString, "\\.", 2, 1, 0);
                } else if (dateString.contains("-")) {
                    return parse(dateString, "-", 0, 1, 2);
                }
            } catch (NumberFormatException e) {
                String message = e.getMessage();
                Logger.info(SimpleDate.class, "unable to parse date \"" + dateString + "\": " + message);
            }
        }
        return null;
    }

    private static SimpleDate parse(String dateString, String splitString, int yearIndex, int monthIndex, int dayIndex) {
        final String[] split = dateString.split(splitString);
        // Any count of parts other than three returns null.
        if (split.length == 3) {
            return new SimpleDate(Integer.parseInt(split[yearIndex]),
                                  Integer.parseInt(split[monthIndex]) - 1,
                                  Integer.parseInt(split[dayIndex]));
        }
        return null;
    }

    public void set(SimpleDate other) {
        this.year = other.year;
        this.month = other.month;
        this.day = other.day;
    }

    public void set(Calendar calendar) {
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
    }

    public void set(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public void set(long time) {
        final Calendar calendar = getCalendar(time);
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
    }

    public boolean equals(Date date) {
        boolean result = false;
        if (date == null) {
            return false;
        }
        // Fields are taken in the default zone, so the same instant can match different days in
        // other zones.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int yearDest = cal.get(Calendar.YEAR);
        int mothDest = cal.get(Calendar.MONTH);
        int dayDest = cal.get(Calendar.DAY_OF_MONTH);
        if (year == yearDest && mothDest == month && dayDest == day) {
            result = true;
        }
        return result;
    }

    public boolean equals(SimpleDate other) {
        return year == other.year && month == other.month && day == other.day;
    }

    public boolean equals(int year, int month, int day) {
        return this.year == year && this.month == month && this.day == day;
    }

    public boolean isLower(SimpleDate other) {
        return getSyntheticTime() < other.getSyntheticTime();
    }

    public boolean isLowerOrEqual(SimpleDate other) {
        return equals(other) ||
                getSyntheticTime() < other.getSyntheticTime();
    }

    public boolean isBigger(SimpleDate other) {
        return getSyntheticTime() > other.getSyntheticTime();
    }

    public boolean isBiggerOrEqual(SimpleDate other) {
        return equals(other) ||
                getSyntheticTime() > other.getSyntheticTime();
    }

    public int getSyntheticTime() {
        // Example for 15.03.2021 (month 2): 2021*372 + 3*31 + 15 = 751920.
        return year * MAX_DAYS_PER_YEAR +
                (month + 1) * MAX_DAYS_PER_MONTH + day;
    }

    @Override
    public String toString() {
        // Output is day.month.year with the month shown 1-based and the year not padded, for
        // example "05.01.2021".
        return String.format(Locale.GERMANY,
                "%02d.%02d.%d",
                day, month + 1, year);
    }

    private static Calendar getCalendar(long time) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar;
    }
}
