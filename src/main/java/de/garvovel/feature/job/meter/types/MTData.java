/*
 * Groups jobs by their current start date into days and Monday-to-Sunday weeks, and counts each
 * meter type (the ZTyp value in the job extras) per day and per week. The constructor does all the
 * building. Each job adds one count to its day, the days are sorted by index, and then each day is
 * added to the week that spans it, which sums the day's counts into that week. After that the
 * object only holds navigation state, a mode and a current item, which the dialog and header move
 * through with changeMode and navigate.
 */
package de.garvovel.feature.job.meter.types;

import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.R;
import de.garvovel.msm2.db.job.Job;
import de.garvovel.msm2.util.date.SimpleDate;
import de.garvovel.msm2.work.data.MSMJobInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Class that collects and prepares meter types based on the job data.
 */
public class MTData {

    /**
     * The pattern "EEEE" gives the full weekday name in the default locale, which is used as a
     * day's title.
     */
    private final SimpleDateFormat format;
    /**
     * Scratch calendar shared by getDay and getWeek; each call overwrites its date.
     */
    private final Calendar calendar;
    private final List<Week> weeks;
    private final List<Day> days;
    /**
     * Scratch date used to look up an existing day without allocating; it is copied only when a
     * new Day is created.
     */
    private final SimpleDate tmp;

    /**
     * Null until getCurrentItem picks one lazily, and null again if changeMode finds no week for
     * the current day.
     */
    private Item current;
    private Mode mode;

    public MTData(List<Job> jobs) {
        this.format = new SimpleDateFormat("EEEE", Locale.getDefault());
        this.calendar = Calendar.getInstance();
        this.weeks = new ArrayList<>(4);
        this.days = new ArrayList<>(32);
        this.tmp = new SimpleDate();
        this.mode = Mode.WEEK;

        for (Job job : jobs) append(job.info());

        // Days are sorted before grouping, so weeks are created in the order their first day
        // appears in the sorted list.
        Collections.sort(days, (a, b) -> Integer.compare(a.index, b.index));
        for (Day day : days) getWeek(day.date).insert(day);
    }

    public Mode getMode() {
        return mode;
    }

    /**
     * Only days are checked, because weeks exist only for days, so both lists are empty together.
     */
    public boolean isEmpty() {
        return days.isEmpty();
    }

    /**
     * Picks the first week or day of the current mode on first use. It stays null when that list
     * is empty, so callers must handle null.
     */
    public Item getCurrentItem() {
        if (current == null) {
            if (mode == Mode.WEEK && !weeks.isEmpty()) current = weeks.get(0);
            else if (mode == Mode.DAY && !days.isEmpty()) current = days.get(0);
        }
        return current;
    }

    public boolean hasPreviousItem() {
        return getItem(getCurrentItem(), -1) != null;
    }

    public boolean hasNextItem() {
        return getItem(getCurrentItem(), +1) != null;
    }

    public boolean navigateBack() {
        return navigate(-1);
    }

    public boolean navigateForward() {
        return navigate(+1);
    }

    /**
     * Returns false when the mode is unchanged, so callers can skip the redraw. For example, a
     * current week holding days Mon 3 and Wed 5 becomes Mon 3 in DAY mode, and switching back
     * finds the week whose list contains that day.
     */
    public boolean changeMode(Mode mode) {
        if (this.mode != mode) {
            if (current instanceof Week && mode == Mode.DAY) {
                // find first day
                current = ((Week) current).days.get(0);
            } else if (current instanceof Day && mode == Mode.WEEK) {
                // find week from day
                Day day = (Day) current; current = null;
                // If no week contains the day, current stays null and getCurrentItem falls back to
                // the first week.
                for (Week week : weeks) if (week.days.contains(day)) { current = week; break; }
            }

            this.mode = mode;
            return true;
        }
        return false;
    }

    private boolean navigate(int offset) {
        Item item = getItem(getCurrentItem(), offset);

        if (item != null) {
            this.current = item;
            return true;
        }
        return false;
    }

    /**
     * The list is chosen by the item's own type, not by the mode, and items are matched by
     * identity. With days [A, B, C], B with offset -1 gives A, while A with offset -1 gives index
     * -1 and so null.
     */
    private Item getItem(Item item, int offset) {
        final List<?> items = item instanceof Week ? weeks : days;

        if (items == null || item == null) return null;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) == item) {
                int index = i + offset;
                if (index < 0 || index >= items.size()) return null;
                return (Item) items.get(index);
            }
        }
        return null;
    }

    /**
     * Jobs without extras, a start date, a ZTyp object or a valid type are skipped. Each remaining
     * job adds exactly one to its type on its start day.
     */
    private void append(MSMJobInfo info) {
        if (info == null || info.extras() == null) return;
        final Date date = info.getCurrentStartDate();
        if (date == null) return;

        JSONObject zType = info.extras().optJSONObject("ZTyp");
        if (zType == null) return;
        String type = zType.optString("value");

        if (Util.valid(type)) {
            getDay(date).insertMeter(type, 1);
        }
    }

    /**
     * Normalises the date through the calendar into tmp and searches the existing days linearly by
     * equality. Otherwise it creates a day titled with the weekday name.
     */
    private Day getDay(Date date) {
        calendar.setTime(date);
        tmp.set(calendar);

        for (Day found : days) {
            if (found.date.equals(tmp)) {
                return found;
            }
        }

        // WEEK_OF_YEAR follows the default Calendar.getInstance rules, so the number depends on
        // the locale's week definition.
        int week = calendar.get(Calendar.WEEK_OF_YEAR);
        String title = format.format(date);
        Day day = new Day(new SimpleDate(tmp), title, week);
        days.add(day);
        return day;
    }

    /**
     * Returns the existing week whose inclusive Monday-to-Sunday range holds the date, and builds
     * a new one otherwise.
     */
    private Week getWeek(SimpleDate date) {
        for (Week found : weeks) {
            if (found.contains(date)) {
                return found;
            }
        }

        // find monday for this week
        calendar.set(Calendar.YEAR, date.year);
        calendar.set(Calendar.MONTH, date.month);
        calendar.set(Calendar.DAY_OF_MONTH, date.day);
        while (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) calendar.add(Calendar.DAY_OF_WEEK, -1);

        // find sunday for this week
        SimpleDate monday = new SimpleDate(calendar);
        // The week number is read at Monday, before moving to Sunday.
        int week = calendar.get(Calendar.WEEK_OF_YEAR);
        // For example, a date on Wednesday the 5th walks back to Monday the 3rd, reads the week
        // number there, then adds 6 days to reach Sunday the 9th.
        calendar.add(Calendar.DAY_OF_MONTH, 6);

        SimpleDate sunday = new SimpleDate(calendar);
        Week newWeek = new Week(monday, sunday, week);
        weeks.add(newWeek); return newWeek;
    }

    /** Represents the view mode to display meter data in the UI. */
    public enum Mode {
        WEEK,
        DAY
    }

    /** Single part of meter data that will be attached to the item. */
    public static class Meter {
        /**
         * Mutable because insertMeter adds repeated counts of the same type to it.
         */
        public int count;
        public final String name;

        private Meter(String name, int count) {
            this.count = count;
            this.name = name;
        }
    }

    /** Abstract item representing a day or full week in the data. */
    public abstract static class Item {
        protected final List<Meter> meters;

        public Item() {
            this.meters = new ArrayList<>(8);
        }

        public abstract String getTitle();
        public abstract String getSubtitle();

        /**
         * Appends without clearing and hands out the same Meter instances, so the caller clears
         * the target first.
         */
        public void getMeters(List<Meter> target) {
            target.addAll(meters);
        }

        /**
         * Merges by name with a linear search: inserting ("A", 1) twice leaves one meter A with
         * count 2.
         */
        protected void insertMeter(String name, int count) {
            for (Meter meter : meters) if (meter.name.equals(name)) {
                meter.count += count; return;
            }
            this.meters.add(new Meter(name, count));
        }

    }

    /** Item representing a single day with associated meter types. */
    public static class Day extends Item {

        public final SimpleDate date;
        public final int index;
        public final String title;
        public final int week;

        private Day(SimpleDate date, String title, int week) {
            // Used only to sort days in the constructor.
            this.index = date.getSyntheticTime();
            this.title = title;
            this.date = date;
            this.week = week;
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public String getSubtitle() {
            return date.toString();
        }
    }

    /** Item representing a grouped week including all days with different meter types. */
    public static class Week extends Item {

        public final List<Day> days;
        public final SimpleDate from;
        public final SimpleDate to;
        public final int nr;

        private Week(SimpleDate from, SimpleDate to, int nr) {
            this.days = new ArrayList<>(7);
            this.from = from;
            this.to = to;
            this.nr = nr;
        }

        /**
         * Copies the day's counts into the week at insertion time. For example, a day with A×2 and
         * B×1 added to a week holding A×1 gives the week A×3 and B×1.
         */
        private void insert(Day day) {
            this.days.add(day);
            for (Meter meter : day.meters) {
                insertMeter(meter.name, meter.count);
            }
        }

        /**
         * Both ends are inclusive, so Monday and Sunday both belong to the week.
         */
        private boolean contains(SimpleDate date) {
            return date.isBiggerOrEqual(from) && date.isLowerOrEqual(to);
        }

        @Override
        public String getTitle() {
            return Util.string(R.string.mt_week, nr);
        }

        @Override
        public String getSubtitle() {
            return from.toString() + " – " + to.toString();
        }
    }

}
