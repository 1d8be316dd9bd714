package de.garvovel.msm2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;

import de.garvovel.base.gui.widget.icon.IconView;
import de.garvovel.msm2.gui.activity.type.PopupOption;

import java.nio.file.Path;

import msm.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The timesheet from the list popup (TIMESHEET): start and end of work with the GPS fix, sent to the server (arbeitszeit). */
@RunWith(RobolectricTestRunner.class)
public class TimesheetTest {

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
    public void startAndEndOfWorkAreRecordedWithTheLocationShownAndSent() {
        Activity menu = JobListTest.login(server);
        JobListTest.popup(menu, PopupOption.TIMESHEET);
        View sheet = App.dialog();
        App.find(sheet, View.class, App.string(R.string.timesheet_info));

        App.click(sheet, App.string(R.string.timesheet_start_init));
        App.find(sheet, View.class, App.string(R.string.timesheet_progress));
        fix(52.5200, 13.4050);
        App.find(sheet, View.class, App.string(R.string.timesheet_end));
        App.click(sheet, App.string(R.string.timesheet_end));
        fix(52.5321, 13.3849);
        App.find(sheet, View.class, App.string(R.string.timesheet_start));
        assertEquals("start and end shown", 2, App.find(sheet, ListView.class, null).getAdapter().getCount());

        App.find(sheet, IconView.class, null).performClick();
        App.idle();
        JobListTest.popup(menu, PopupOption.SYNCHRONIZE);
        App.waitFor("the working day sent", () -> server.posted("TIMESHEET", 0) != null);
        JsonObject day = server.posted("TIMESHEET", 0).getAsJsonObject("arbeitszeit");
        JsonObject start = day.getAsJsonObject("start"), end = day.getAsJsonObject("ende");
        assertEquals("52.52", start.get("latitude").getAsString());
        assertEquals("13.3849", end.get("longitude").getAsString());
        assertTrue(start.get("gpsValid").getAsBoolean() && end.get("gpsValid").getAsBoolean());
        assertTrue(day.get("datum").getAsString().matches("\\d{4}-\\d\\d-\\d\\d"));
    }

    /** A GPS fix from the device's location provider, now. */
    private static void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setAccuracy(5f);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
        App.idle();
    }
}
