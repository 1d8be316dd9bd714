/*
 * Turns a five-field cron string into an Expression that can describe itself and compute a
 * timestamp. parse reads only the minute and hour fields. It maps them to one of three shapes:
 * ALWAYS for every-minute schedules, Interval for every N minutes or hours, or Specific for a
 * fixed daily time. The other three fields only have to be present. Every timestamp method returns
 * the latest aligned moment at or before now, not the next run. description wraps parse and turns
 * a failed parse into a localized text.
 */
package de.garvovel.msm2.work.rest.job;

import de.garvovel.base.sys.util.Logger;
import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.context.field.CDateUtil;
import de.garvovel.msm2.R;

import java.util.Calendar;

public class Cron
{
    // region fields

    private static final String DEFAULT = "* * * * *";
    private static final String EVERY = "*/";
    private static final String WILDCARD = "*";

    /**
     * Shared instance for schedules that fire every minute; its text is looked up once, while
     * Cron's static fields are initialized.
     */
    private static final Expression ALWAYS = new Expression()
    {
        private final String text = Util.string(R.string.cron_immediately);

        @Override
        public String description()
        {
            return text;
        }

        @Override
        public long timestamp(final long now)
        {
            // A step of 1 leaves the minute unchanged, so this is the start of the current minute.
            return Cron.timestampForMinutes(now, 1);
        }
    };

    // endregion fields

    // region public methods

    public static String description(final String cron)
    {
        // Returns null when Util.valid rejects the input, and the localized invalid text when
        // parse returns null.
        if (Util.valid(cron))
        {
            final Expression expression = parse(cron);
            if (expression != null)
                return expression.description();
            return Util.string(R.string.cron_invalid);
        }
        return null;
    }

    /**
     * Returns null for input rejected by Util.valid, a field count other than five, or a number
     * that fails to parse; otherwise ALWAYS, an Interval or a Specific.
     */
    public static Expression parse(final String cron)
    {
        if (Util.valid(cron))
        {
            // Only this exact spacing matches here; other wildcard forms such as "* * 1 * *" reach
            // ALWAYS through the field checks below.
            if (DEFAULT.equals(cron))
                return ALWAYS;

            // Splitting on a single space means doubled spaces yield empty fields and a count
            // other than 5, so such input returns null.
            final String[] values = cron.split(" ");
            if (values.length == 5)
            {
                final String minutes = values[0];
                final String hours = values[1];
                try
                {
                    if (minutes.startsWith(EVERY))
                    {
                        final int i = Integer.parseInt(minutes.replace(EVERY, ""));
                        if (i < 5)
                            return ALWAYS;
                        else
                            return new Interval(Interval.Type.MINUTE, i);
                    }
                    else if (hours.startsWith(EVERY))
                    {
                        final int i = Integer.parseInt(hours.replace(EVERY, ""));
                        return new Interval(Interval.Type.HOUR, i);
                    }
                    else if (minutes.startsWith(WILDCARD))
                    {
                        // A minute field starting with "*" and a fixed hour, e.g. "* 7 * * *",
                        // becomes a daily time of 07:00.
                        if (hours.startsWith(WILDCARD))
                            return ALWAYS;
                        else
                        {
                            final int hour = Integer.parseInt(hours);
                            return new Specific(hour, 0);
                        }
                    }
                    else if (hours.startsWith(WILDCARD))
                    {
                        // A fixed minute with any hour is treated as hourly, e.g. "30 * * * *"
                        // yields Interval(HOUR, 1) and the minute value is not kept.
                        return new Interval(Interval.Type.HOUR, 1);
                    }
                    else
                    {
                        // Both fields must be plain integers here; lists or ranges such as "0,30"
                        // or "8-10" throw NumberFormatException and end in null.
                        final int hour = Integer.parseInt(hours);
                        final int minute = Integer.parseInt(minutes);
                        return new Specific(hour, minute);
                    }
                }
                catch (final NumberFormatException e)
                {
                    // A parse failure is only logged; the method then returns null like any other
                    // rejected input.
                    final String message = e.getMessage();
                    Logger.error(Cron.class, "unable to parse value: " + message);
                }
            }
        }

        return null;
    }

    // endregion public methods

    // region private methods

    private static long timestampForMinutes(final long now, final int minutes)
    {
        final Calendar calendar = CDateUtil.getCalendar(now);
        final int minute = calendar.get(Calendar.MINUTE);
        // Rounds the minute down to a multiple of the step within the hour, e.g. 14:47 with a step
        // of 10 gives 14:40:00.000.
        calendar.set(Calendar.MINUTE, minute - (minute % minutes));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    private static long timestampForHour(final long now, final int hours)
    {
        final Calendar calendar = CDateUtil.getCalendar(now);
        final int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // Rounds the hour of day down to a multiple of the step and clears the smaller fields,
        // e.g. 14:47 with a step of 6 gives 12:00:00.000.
        calendar.set(Calendar.HOUR_OF_DAY, hour - (hour % hours));
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    private static long timestampForSpecificTime(final long now, final int hourOfDay, final int minute)
    {
        final Calendar calendar = CDateUtil.getCalendar(now);
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long timestamp = calendar.getTimeInMillis();
        // Today's occurrence is used unless it lies after now; then the previous day's is
        // returned, e.g. now 08:30 with 09:15 gives yesterday 09:15.
        if (timestamp > now)
        {
            calendar.add(Calendar.DAY_OF_YEAR, -1);
            timestamp = calendar.getTimeInMillis();
        }
        return timestamp;
    }

    // endregion private methods

    // region nested classes

    public interface Expression
    {
        // region public interface methods

        String description();

        /**
         * Implementations return the epoch-millisecond start of the schedule slot that contains
         * now, so the result is never later than now.
         */
        long timestamp(final long now);

        // endregion public interface methods
    }

    /**
     * Fixed daily time from the parsed hour and minute; the values are not range-checked here.
     */
    private static class Specific implements Expression
    {
        // region fields

        private final int hour;
        private final int minute;
        private String text;

        // endregion fields

        // region constructors

        private Specific(final int hour, final int minute)
        {
            this.hour = hour;
            this.minute = minute;
        }

        // endregion constructors

        // region interface methods

        @Override
        public String description()
        {
            // The localized text is built on the first call and kept in text for later calls.
            if (text == null)
                text = Util.string(R.string.cron_every_day, hour, minute);
            return text;
        }

        @Override
        public long timestamp(final long now)
        {
            return Cron.timestampForSpecificTime(now, hour, minute);
        }

        // endregion interface methods
    }

    /**
     * Repeating schedule of value minutes or hours, aligned to the start of the hour or of the
     * day.
     */
    private static class Interval implements Expression
    {
        // region fields

        private final Type type;
        private final int value;
        private String text;

        // endregion fields

        // region constructors

        private Interval(final Type type, final int value)
        {
            this.type = type;
            this.value = value;
        }

        // endregion constructors

        // region interface methods

        @Override
        public String description()
        {
            if (text == null)
            {
                // Each unit uses a plain text for a step of 1 and a text with the number
                // otherwise, e.g. value 6 gives the every-x-hours text with 6.
                if (type == Type.HOUR)
                {
                    if (value == 1)
                        text = Util.string(R.string.cron_every_hour);
                    else
                        text = Util.string(R.string.cron_every_x_hours, value);
                }
                else
                {
                    if (value == 1)
                        text = Util.string(R.string.cron_every_minute);
                    else
                        text = Util.string(R.string.cron_every_x_minutes, value);
                }
            }

            return text;
        }

        @Override
        public long timestamp(final long now)
        {
            if (type == Type.HOUR)
                return Cron.timestampForHour(now, value);
            else
                return Cron.timestampForMinutes(now, value);
        }

        // endregion interface methods

        // region nested classes

        enum Type
        {
            HOUR,
            MINUTE
        }

        // endregion nested classes
    }

    // endregion nested classes
}
