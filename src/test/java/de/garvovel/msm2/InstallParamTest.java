package de.garvovel.msm2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import de.garvovel.msm2.gui.detail.job.JobActivity;

import java.nio.file.Path;

import msm.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Install parametrisation from a job form's button (source parametrisierung.einbau): the server
 * stand-in answers mobile/parametrisierung, and the button ends with success.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallParamTest {

    static final String JOB = "Zählerprüfung – Prüfweg 2";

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
    public void installButtonEndsWithSuccess() {
        Activity job = startJob(geselleLogin(server), JOB);
        View root = job.getWindow().getDecorView();
        App.click(root, "Zähler parametrieren");
        // A progress dialog shows while the request runs; then the result.
        App.waitFor("the parametrisation result", () -> App.texts(App.dialog()).contains(App.string(R.string.parametri_success)));
    }

    /** First login of the stand-in's account geselle@example.org (job 1201, scenario "parametrierung"), PIN 4711. */
    static Activity geselleLogin(StubServer server) {
        App.login(App.start(), server.url(), "geselle@example.org", "Geselle#2024");
        View pin = App.waitForNext().getWindow().getDecorView();
        App.type(pin, App.string(R.string.pin_input_hint_1), "4711");
        App.type(pin, App.string(R.string.pin_input_hint_2), "4711");
        App.click(pin, App.string(R.string.pin_save));
        return App.waitForNext();
    }

    /** Taps the job in the menu's list, then "start job" on its detail screen: the job's form. */
    static Activity startJob(Activity menu, String name) {
        App.waitFor("the job " + name, () -> App.texts(menu).contains(name));
        tap(App.find(menu.getWindow().getDecorView(), TextView.class, name));
        Activity detail = App.waitForNext();
        App.click(detail.getWindow().getDecorView(), App.string(R.string.option_start_job));
        Activity job = App.waitForNext();
        assertEquals(JobActivity.class, job.getClass());
        return job;
    }

    /** A tap on the view: the list row or the clickable view it lies in. */
    static void tap(View view) {
        View child = view;
        for (View v = view; v != null; v = v.getParent() instanceof View p ? p : null) {
            if (v.getParent() instanceof AdapterView<?> list) {
                int position = list.getPositionForView(v);
                assertTrue(list.performItemClick(v, position, list.getItemIdAtPosition(position)));
                App.idle();
                return;
            }
            if (v.hasOnClickListeners()) {
                v.performClick();
                App.idle();
                return;
            }
        }
        throw new AssertionError("nothing to tap at " + child);
    }
}
