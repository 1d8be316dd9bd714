/*
 * Checks the ROUTE option of the job list's popup, which starts the maps app with a directions
 * link. The test runs three cases in order, each building on the state the one before left. First
 * it routes today's jobs through the request dialog. Then it routes a single job picked in
 * user-defined selection. Finally it opens the stored-jobs view: its one unscheduled job is routed
 * with no dialog, and once that job is withdrawn and synced there is nothing left to route.
 */
package de.garvovel.msm2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import de.garvovel.msm2.gui.activity.type.PopupOption;
import de.garvovel.msm2.gui.widget.menu.MenuAction;

import java.nio.file.Path;

import msm.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The route to the jobs' addresses (popup ROUTE, JobRouteDialogContext, route selection). */
@RunWith(RobolectricTestRunner.class)
public class JobRouteTest {

    /**
     * A fresh stub server for each test, loaded from the shared data file, so changes made through
     * its store never carry over to another test.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0, Path.of("stubs/server/data.json"));
    }

    @After
    public void stopServer() {
        // Stopped after every test, including failed ones.
        server.stop();
    }

    @Test
    public void theRouteOpensTheMapWithTheAddressesOfTodaysTheSelectedOrTheOnlyJob() {
        // an ampersand in a house number must not end the address
        JsonObject address = new JsonObject();
        address.addProperty("typ", 1);
        address.addProperty("strasse", "Beispielweg");
        address.addProperty("hausnummer", "5 & 7");
        address.addProperty("plz", "10117");
        address.addProperty("ort", "Berlin");
        JsonObject change = new JsonObject();
        change.add("adressen", new JsonArray());
        change.getAsJsonArray("adressen").add(address);
        // Changed before login, so the job list loads job 1002 with this single address already in
        // place.
        server.store().changeJob(1002, change);
        Activity menu = JobListTest.login(server);
        JobListTest.popup(menu, PopupOption.ROUTE);
        View dialog = App.dialog();
        App.find(dialog, View.class, App.string(R.string.route_request_text));
        // Confirming the request dialog with its preset choice routes today's jobs.
        App.click(dialog, App.string(R.string.button_ok));
        Intent map = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("com.google.android.apps.maps", map.getPackage());
        String route = map.getData().toString();
        // Several addresses are joined with +to: inside the daddr parameter, so both of today's
        // addresses must appear in the one link.
        assertTrue(route, route.startsWith("http://maps.google.com/maps?daddr=") && route.contains("Musterstraße") && route.contains("+to:") && route.contains("Beispielweg"));
        assertFalse("only today's jobs", route.contains("Lindenallee"));
        // getQueryParameter decodes the link, so the whole house number appearing here shows the
        // ampersand was encoded and not taken as the end of the parameter.
        assertTrue(route, map.getData().getQueryParameter("daddr").contains("Beispielweg 5 & 7, 10117 Berlin"));

        JobListTest.popup(menu, PopupOption.ROUTE);
        dialog = App.dialog();
        // Switching from the current day to user-defined selection makes the list show the route
        // description and wait for a job to be tapped instead of starting the map.
        App.click(dialog, App.string(R.string.option_current_day));
        JobListTest.choose(App.string(R.string.option_user_defined));
        App.click(dialog, App.string(R.string.button_ok));
        App.find(menu.getWindow().getDecorView(), View.class, App.string(R.string.route_description));
        JobListTest.settle();
        JobListTest.tapJob(menu, JobListTest.JOB_1008);
        App.click(menu.getWindow().getDecorView(), App.string(R.string.option_calculate_route));
        route = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData().toString();
        // Only the tapped job is routed, which brings in the address that today's route left out.
        assertTrue(route, route.contains("Lindenallee") && !route.contains("Musterstraße"));

        // the one unscheduled job is routed at once; once it is withdrawn there is nothing to route
        JobListTest.menu(menu, MenuAction.JOBS_STORED);
        App.waitFor("the unscheduled job", () -> JobListTest.listTexts(menu).contains(JobListTest.JOB_1003));
        JobListTest.popup(menu, PopupOption.ROUTE);
        route = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData().toString();
        // With a single job in the stored view no dialog appears and the map starts at once;
        // spaces in the address are encoded as +.
        assertEquals("http://maps.google.com/maps?daddr=Hauptstraße+12,+80331+München", route);
        server.store().withdrawJob(1003);
        JobListTest.popup(menu, PopupOption.SYNCHRONIZE);
        App.waitFor("the withdrawn job to leave", () -> !JobListTest.listTexts(menu).contains(JobListTest.JOB_1003));
        JobListTest.popup(menu, PopupOption.ROUTE);
        assertTrue(App.texts(App.dialog()).contains(App.string(R.string.job_nothing_to_route)));
        // No map is started when there is nothing to route.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
