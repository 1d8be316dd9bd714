package de.garvovel.msm2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;

import de.garvovel.base.gui.widget.icon.IconView;
import de.garvovel.msm2.app.MSMPermissions;
import de.garvovel.msm2.gui.activity.MenuActivity;
import de.garvovel.msm2.gui.activity.type.PopupOption;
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
import org.robolectric.RuntimeEnvironment;

/** The route to the jobs' addresses (popup ROUTE, JobRouteDialogContext, route selection). */
@RunWith(RobolectricTestRunner.class)
public class JobRouteTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MSMPermissions.PERMISSIONS);
        server = StubServer.start(0, Path.of("stubs/server/data.json"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theRouteOpensTheMapWithTheAddressesOfTodaysOrTheSelectedJobs() {
        Activity menu = JobListTest.login(server);
        JobListTest.popup(menu, PopupOption.ROUTE);
        View dialog = App.dialog();
        App.find(dialog, View.class, App.string(R.string.route_request_text));
        App.click(dialog, App.string(R.string.button_ok));
        Intent map = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("com.google.android.apps.maps", map.getPackage());
        String route = map.getData().toString();
        assertTrue(route, route.startsWith("http://maps.google.com/maps?daddr=") && route.contains("Musterstraße") && route.contains("+to:") && route.contains("Beispielweg"));
        assertFalse("only today's jobs", route.contains("Lindenallee"));

        JobListTest.popup(menu, PopupOption.ROUTE);
        dialog = App.dialog();
        App.click(dialog, App.string(R.string.option_current_day));
        JobListTest.choose(App.string(R.string.option_user_defined));
        App.click(dialog, App.string(R.string.button_ok));
        App.find(menu.getWindow().getDecorView(), View.class, App.string(R.string.route_description));
        JobListTest.tapJob(menu, JobListTest.JOB_1005);
        App.click(menu.getWindow().getDecorView(), App.string(R.string.option_calculate_route));
        route = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData().toString();
        assertTrue(route, route.contains("Lindenallee") && !route.contains("Musterstraße"));
    }
}
