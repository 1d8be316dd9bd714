package de.garvovel.msm2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import de.garvovel.detail.debug.DebugDialog;

import java.nio.file.Path;

import msm.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The debug dialog of a tester's form title bar (demo scenario): scenario and page JSON exported to a view and a share intent. */
@RunWith(RobolectricTestRunner.class)
public class DebugDialogTest {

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
    public void debugDialogOpensTheScenarioAndSharesThePageAsJson() throws Exception {
        Activity test = TestScreensTest.openDemoScenario(TestScreensTest.testerLogin(server));
        View debug = TestScreensTest.debugIcon(test.getWindow().getDecorView());
        assertNotNull("no debug icon in the title bar", debug);

        debug.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DebugDialog);
        App.click(App.dialog(), App.string(R.string.debug_action_view_scenario));
        Intent view = TestScreensTest.waitForIntent();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        String scenario = TestScreensTest.export(view.getData());
        assertTrue(scenario, scenario.contains("\"title\": \"" + App.string(R.string.option_demo_scenario) + "\""));
        assertTrue(scenario, scenario.contains("\"title\": \"Validierung\""));

        debug.performClick();
        App.click(App.dialog(), App.string(R.string.debug_action_share_group));
        Intent share = TestScreensTest.waitForIntent();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String page = TestScreensTest.export(share.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
        assertTrue(page, page.contains("\"title\": \"Start\""));
        assertFalse(page, page.contains("\"title\": \"Validierung\""));
    }

}
