/*
 * Provides static Calendar helpers that build and compare Dates. createLocalDate assembles
 * SimpleDate and SimpleTime fields in the default zone, while createEndDate works in UTC.
 */
package de.garvovel.msm2.util.date;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public final class DateUtil {
    /**
     * Compares only the calendar day in the default zone, so the time of day is ignored.
     */
    public static boolean isToday(long timestamp) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        int yearNow = calendar.get(Calendar.YEAR);
        int monthNow = calendar.get(Calendar.MONTH) + 1;
        int dayNow = calendar.get(Calendar.DAY_OF_MONTH);

        calendar.setTimeInMillis(timestamp);

        int yearOther = calendar.get(Calendar.YEAR);
        int monthOther = calendar.get(Calendar.MONTH) + 1;
        int dayOther = calendar.get(Calendar.DAY_OF_MONTH);

        return yearNow == yearOther &&
               monthNow == monthOther &&
               dayNow == dayOther;
    }

    public static Date createLocalDate(SimpleDate date, SimpleTime time) {
        if (date != null && time != null) {
            final Calendar calendar = getLocalCalendar();
            // The month is passed unchanged because SimpleDate already stores it zero-based, as
            // Calendar expects.
            calendar.set(date.year, date.month, date.day,
                    time.hour, time.minute, time.second);
            // Clears the milliseconds so equal date and time inputs produce identical Dates.
            calendar.set(Calendar.MILLISECOND, 0);
            return calendar.getTime();
        }
        return null;
    }

    public static Date createEndDate(Date fromDate, int minutes) {
        // Minutes of 0 or less return null rather than fromDate.
        if (fromDate != null && minutes > 0) {
            final Calendar calendar = getUTCCalendar();
            calendar.setTime(fromDate);
            calendar.add(Calendar.MINUTE, minutes);
            return calendar.getTime();
        }
        return null;
    }

    public static boolean equals(Date date1, Date date2) {
        // Compares whole seconds only. For example, 1500 ms and 1999 ms are equal, but 999 ms and
        // 1000 ms are not.
        return date1 != null && date2 != null &&
                (date1.getTime() / 1000) == (date2.getTime() / 1000);
    }

    public static Calendar getUTCCalendar() {
        return Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    }

    public static Calendar getLocalCalendar() {
        return Calendar.getInstance(TimeZone.getDefault());
    }
}
