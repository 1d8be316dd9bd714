package de.garvovel.msm2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import de.garvovel.detail.ui.UINavigation;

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
import org.robolectric.shadows.ShadowDialog;

/**
 * The demo scenario's feature pages (TFeatures): job documents and device attachment by typed IDs
 * from the server, and the GPS time stamp from the device's location.
 */
@RunWith(RobolectricTestRunner.class)
public class DemoFeaturesTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0, Path.of("stubs/server/data.json"));
        TestScreensTest.setUpDevice();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void featurePagesShowDocumentsAttachmentAndGpsTime() {
        Activity test = TestScreensTest.openDemoScenario(TestScreensTest.testerLogin(server));
        View root = test.getWindow().getDecorView();
        // Start, Events, Features: the third page.
        TestScreensTest.tagged(root, UINavigation.Action.NEXT).performClick();
        App.idle();
        TestScreensTest.tagged(root, UINavigation.Action.NEXT).performClick();
        App.idle();
        App.click(root, "Dokumente");

        List<EditText> ids = fields(root, "ID");
        ids.get(0).setText("1101");
        App.click(root, "Dokumente anzeigen");
        App.waitFor("the job's documents", () -> App.texts(App.dialog()).equals(List.of(App.string(R.string.asset_title_job), "Pruefanweisung.txt")));
        ShadowDialog.getLatestDialog().dismiss();

        ids.get(1).setText("9001");
        App.click(root, "Anhang anzeigen");
        App.waitFor("the device's attachment", () -> App.texts(App.dialog()).equals(
                List.of(App.string(R.string.asset_title_device), "Bedienungsanleitung_VC206.txt", "Wartungsplan_VC206.csv")));
        ShadowDialog.getLatestDialog().dismiss();

        App.click(root, App.string(R.string.option_confirm));
        App.click(root, "GPS-Zeiterfassung");
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        App.click(root, "GPS-Scan");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.5321);
        fix.setLongitude(13.3849);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(fix);
        App.waitFor("the GPS time stamp", () -> App.texts(root).contains("52.5321"));
        assertTrue(App.texts(root).contains("13.3849"));
        assertTrue(App.texts(App.dialog()).contains(App.string(R.string.gps_tracking_success_text)));
    }

    /** The text fields under root with the given hint, in screen order. */
    private static List<EditText> fields(View root, String hint) {
        List<EditText> found = new ArrayList<>();
        if (root instanceof EditText edit && edit.getHint() != null && hint.equals(edit.getHint().toString())) {
            found.add(edit);
        }
        if (root instanceof ViewGroup group) {
            for (int i = 0; i < group.getChildCount(); i++) {
                found.addAll(fields(group.getChildAt(i), hint));
            }
        }
        return found;
    }
}
