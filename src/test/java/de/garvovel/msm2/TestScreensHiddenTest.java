package de.garvovel.msm2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import de.garvovel.msm2.gui.widget.top.TopBar;

import java.nio.file.Path;
import java.util.List;

import msm.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Accounts that are not testers get no demo scenario in the job list's menu. */
@RunWith(RobolectricTestRunner.class)
public class TestScreensHiddenTest {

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
    public void otherAccountsGetNoDemoScenario() {
        Activity menu = App.firstLogin(server.url());
        TestScreensTest.tagged(menu.getWindow().getDecorView(), TopBar.Action.EDIT).performClick();
        List<String> options = TestScreensTest.rows(App.dialog());
        assertTrue(options.toString(), options.contains(App.string(R.string.option_synchronization)));
        assertFalse(options.toString(), options.contains(App.string(R.string.option_demo_scenario)));
    }

}
