/*
 * Walks the date planner dialog opened from the job list popup. The planner's state is read both
 * from its views and from the PlannerContext singleton that holds the week on show. The test first
 * finds tomorrow's job in the day view, paging forward if needed, then pages to the last week the
 * navigation allows and checks that the enabled days end at today plus 14. The helpers locate a
 * day by comparing the singleton's dates with a Calendar, and they find widgets by walking the
 * visible view tree in child order, so every index depends on layout order.
 */
package de.garvovel.msm2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import de.garvovel.base.gui.widget.icon.IconView;
import de.garvovel.feature.job_list.planner.context.PlannerContext;
import de.garvovel.feature.job_list.planner.context.PlannerDay;
import de.garvovel.feature.job_list.planner.ui.WeekdayView;
import de.garvovel.msm2.gui.activity.type.PopupOption;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import msm.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The date planner from the list popup (DATE_PLANNER): week view, day view, the project's limit. */
@RunWith(RobolectricTestRunner.class)
public class PlannerTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0, Path.of("stubs/server/data.json"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theWeekShowsTheDatedJobsAndTheDayTheirSlotsUpToTheProjectsLimit() {
        Activity menu = JobListTest.login(server);
        JobListTest.popup(menu, PopupOption.DATE_PLANNER);
        View planner = App.dialog();
        App.find(planner, View.class, App.string(R.string.planner_title));
        Calendar day = Calendar.getInstance();
        List<IconView> icons = icons(planner);
        // The icons are taken by position in the visible tree: index 2 pages back a week, index 3
        // pages forward, and index 0, used later, returns from the day view to the week.
        IconView prev = icons.get(2), next = icons.get(3);
        // The title must show the current week's number as week() computes it from that week's
        // last day.
        App.find(planner, View.class, App.string(R.string.planner_week_b, week(day), day.get(Calendar.YEAR)));
        assertFalse("nothing before this week", prev.isEnabled());

        // tomorrow: job 1008 in its letter window 10:00-11:00
        day.add(Calendar.DAY_OF_YEAR, 1);
        // Tomorrow lies outside the shown week when today is the week's last day, and then the
        // planner is paged forward once.
        if (index(planner, day) < 0) {
            next.performClick();
        }
        // The index is looked up again after the paging, because the shown week may have changed.
        PlannerDay tomorrow = PlannerContext.INSTANCE.getWeek().getDay(index(planner, day));
        assertEquals(App.string(R.string.planner_jobs_today) + " 1", tomorrow.getText());
        weekday(planner, index(planner, day)).performClick();
        // Lets the day view's click handling finish before its date title is searched for.
        App.idle();
        // The month is shifted by one because Calendar months start at 0, so day 5 of Calendar
        // month 5 reads 05.06 followed by the year.
        App.find(planner, View.class, String.format(Locale.GERMANY, "%02d.%02d.%d", day.get(Calendar.DAY_OF_MONTH), day.get(Calendar.MONTH) + 1, day.get(Calendar.YEAR)));
        List<String> slots = slots(planner);
        assertTrue(slots.toString(), slots.contains("Lindenallee 7, 80333 München\n\n" + JobListTest.JOB_1008));

        // back to the week, then on to the last week the project allows (today + 14 days)
        icons.get(0).performClick();
        Calendar limit = Calendar.getInstance();
        limit.add(Calendar.DAY_OF_YEAR, 14);
        int weeks = 0;
        // Pages forward until the forward icon is disabled; the cap of 10 keeps the loop finite if
        // the icon never turns off.
        while (next.isEnabled() && weeks < 10) {
            next.performClick();
            weeks++;
        }
        int last = index(planner, limit);
        assertTrue("the limit's week is the last one", last >= 0);
        assertTrue(weekday(planner, last).isEnabled());
        // When the limit is the week's last day (index 6), there is no following day in view and
        // the expression is false by itself.
        assertFalse("the day after the limit", last < 6 && weekday(planner, last + 1).isEnabled());
    }

    /**
     * Moves a copy of the day to the locale's first weekday and then 6 days on, so the week number
     * is that of the week's last day; with Monday first, a Wednesday goes back to Monday and then
     * on to Sunday.
     */
    private static int week(Calendar day) {
        Calendar c = (Calendar) day.clone();
        c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
        c.add(Calendar.DAY_OF_YEAR, 6);
        return c.get(Calendar.WEEK_OF_YEAR);
    }

    /** The index of the day in the shown week, or -1. */
    private static int index(View planner, Calendar day) {
        for (int i = 0; i < 7; i++) {
            PlannerDay d = PlannerContext.INSTANCE.getWeek().getDay(i);
            if (d.getDate().year == day.get(Calendar.YEAR) && d.getDate().month == day.get(Calendar.MONTH) && d.getDate().day == day.get(Calendar.DAY_OF_MONTH)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The position among the visible WeekdayView instances must match the order that index() uses
     * in the singleton's week.
     */
    private static View weekday(View planner, int index) {
        List<WeekdayView> days = new ArrayList<>();
        collect(planner, WeekdayView.class, days);
        return days.get(index);
    }

    private static List<IconView> icons(View planner) {
        List<IconView> icons = new ArrayList<>();
        collect(planner, IconView.class, icons);
        return icons;
    }

    /** The texts of the day view's slots. */
    private static List<String> slots(View planner) {
        List<ListView> lists = new ArrayList<>();
        collect(planner, ListView.class, lists);
        List<String> texts = new ArrayList<>();
        for (ListView list : lists) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                texts.addAll(App.texts(list.getAdapter().getView(i, null, list)));
            }
        }
        return texts;
    }

    /**
     * Searches depth first in child order and stops at any view that is not VISIBLE, so children
     * of hidden containers are skipped even when they are visible themselves.
     */
    private static <T extends View> void collect(View view, Class<T> type, List<T> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, out);
            }
        }
    }
}
