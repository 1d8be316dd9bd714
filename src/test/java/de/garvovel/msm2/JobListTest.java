package de.garvovel.msm2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import de.garvovel.base.gui.widget.icon.IconView;
import de.garvovel.base.gui.widget.select.SelectEntry;
import de.garvovel.base.sys.work.WorkType;
import de.garvovel.msm2.app.MSMApplication;
import de.garvovel.msm2.gui.context.job.JobSyncGetContext;
import de.garvovel.msm2.gui.activity.MenuActivity;
import de.garvovel.msm2.gui.widget.job_list.data.JobListItem;
import de.garvovel.msm2.gui.widget.menu.MenuAction;
import de.garvovel.msm2.gui.widget.top.TopBar;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import msm.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The job lists of the menu against the server stand-in: the overview and the unscheduled jobs.
 * Its static helpers drive the menu's lists for the other list tests too. One test per class: the
 * app's singletons live as long as the test JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class JobListTest {

    static final String JOB_1001 = "Zählerwechsel G4 – Musterstraße 1";
    static final String JOB_1002 = "Zählerwechsel G6 – Beispielweg 5";
    static final String JOB_1003 = "Gasgeräteprüfung – Hauptstraße 12";
    static final String JOB_1004 = "Zählerwechsel G4 – Nebenstraße 3";
    static final String JOB_1008 = "Gasgeräteprüfung – Lindenallee 7";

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
    public void theAccountsJobsAreListedByDayAndTheUndatedOnesAsUnscheduled() {
        Activity menu = login(server);
        List<String> overview = listTexts(menu);
        assertTrue(overview.toString(), overview.get(0).startsWith(App.string(R.string.job_list_today_cap))
                && overview.get(1).equals(JOB_1001) && overview.indexOf(JOB_1002) < overview.indexOf(JOB_1008));
        String tomorrow = overview.get(overview.indexOf(JOB_1008) - 1);
        assertTrue("a title for the next day: " + tomorrow, tomorrow.matches("\\S+ \\d\\d\\.\\d\\d\\.\\d{4}"));
        assertEquals("the critical job is marked", App.string(R.string.job_list_critical), overview.get(overview.indexOf(JOB_1008) + 2));
        assertEquals(1, overview.stream().filter(App.string(R.string.job_list_critical)::equals).count());
        assertFalse(overview.contains(JOB_1003));
        assertFalse("another account's job", overview.contains(JOB_1004));

        // a tap on the blank row below the last job changes nothing
        ListView list = App.find(menu.getWindow().getDecorView(), ListView.class, null);
        int footer = list.getAdapter().getCount() - 1;
        list.performItemClick(list.getAdapter().getView(footer, null, list), footer, footer);
        App.idle();
        assertEquals(overview, listTexts(menu));

        menu(menu, MenuAction.JOBS_STORED);
        App.waitFor("the unscheduled list", () -> listTexts(menu).contains(JOB_1003));
        List<String> stored = listTexts(menu);
        assertEquals(App.string(R.string.job_list_letter_unknown), stored.get(0));
        assertFalse(stored.contains(JOB_1001));
    }

    //
    // ++ helpers ++
    //

    /** Logs in the test account and waits for its jobs in the overview and the end of the first sync. */
    static Activity login(StubServer server) {
        Activity menu = App.firstLogin(server.url());
        App.waitFor("the account's jobs", () -> listTexts(menu).contains(JOB_1008) && listTexts(menu).contains(JOB_1002));
        settle();
        return menu;
    }

    /** Waits until no sync step runs and the REST worker is idle. */
    static void settle() {
        App.waitFor("the sync to settle", () -> JobSyncGetContext.INSTANCE.get() == null
                && !MSMApplication.instance().getWorker(WorkType.REST).isBusy());
    }

    /** Opens the job from the overview, starts it, finishes it on its form and returns to the menu shown after. */
    static Activity finishJob(Activity menu, String name) {
        tapJob(menu, name);
        App.click(App.dialog(), App.string(R.string.button_yes));
        Activity job = App.waitForNext();
        App.click(job.getWindow().getDecorView(), App.string(R.string.option_finalize_job));
        App.click(App.dialog(), App.string(R.string.button_yes));
        Activity next = App.waitForNext();
        assertEquals(MenuActivity.class, next.getClass());
        return next;
    }

    /** The texts of every row of the shown job list, as its adapter builds them. */
    static List<String> listTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        ListView list = App.findOrNull(activity.getWindow().getDecorView(), ListView.class, null);
        if (list != null) {
            ListAdapter adapter = list.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                if (adapter.getItem(i) != null) {
                    texts.addAll(App.texts(adapter.getView(i, null, list)));
                }
            }
        }
        return texts;
    }

    static void tapJob(Activity activity, String name) {
        ListView list = App.find(activity.getWindow().getDecorView(), ListView.class, null);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof JobListItem && ((JobListItem) item).job() != null && name.equals(((JobListItem) item).job().name())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                App.idle();
                return;
            }
        }
        throw new AssertionError("no job " + name + " in " + listTexts(activity));
    }

    /** Top bar edit button, then the option in the list popup. */
    static void popup(Activity activity, Object option) {
        topBar(activity, TopBar.Action.EDIT).performClick();
        select(option);
    }

    /** Picks the entry in the select popup shown last. */
    static void select(Object option) {
        ListView list = App.find(App.dialog(), ListView.class, null);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == option) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                App.idle();
                return;
            }
        }
        throw new AssertionError("no " + option + " in the popup");
    }

    /** Picks the entry with the text in the select popup shown last (a spinner's or the list popup's). */
    static void choose(String text) {
        ListView list = App.find(App.dialog(), ListView.class, null);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof SelectEntry && text.equals(((SelectEntry) item).getText().toString())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                App.idle();
                return;
            }
        }
        throw new AssertionError("no " + text + " in the popup " + App.texts(App.dialog()));
    }

    /** Top bar menu button, then the entry of the slide menu. */
    static void menu(Activity activity, MenuAction action) {
        topBar(activity, TopBar.Action.MENU).performClick();
        App.idle();
        View entry = byTag(activity.getWindow().getDecorView(), action);
        assertNotNull("no menu entry " + action, entry);
        assertTrue(entry.performClick());
        App.idle();
    }

    static View topBar(Activity activity, TopBar.Action action) {
        View found = byTag(activity.getWindow().getDecorView(), action);
        assertTrue("no top bar button " + action, found instanceof IconView);
        return found;
    }

    static View byTag(View view, Object tag) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (tag.equals(view.getTag())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = byTag(((ViewGroup) view).getChildAt(i), tag);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
