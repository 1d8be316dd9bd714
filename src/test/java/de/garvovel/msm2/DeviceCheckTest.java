package de.garvovel.msm2;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import de.garvovel.msm2.db.dao.DeviceDao;
import de.garvovel.msm2.gui.widget.menu.MenuAction;
import de.garvovel.msm2.gui.widget.top.TopBar;

import java.nio.file.Path;

import msm.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The device check button of the settings' account info: it checks the stored device catalog and tells the counts. */
@RunWith(RobolectricTestRunner.class)
public class DeviceCheckTest {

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
    public void deviceCheckTellsCheckedAndInvalidDevices() {
        Activity menu = App.firstLogin(server.url());
        // Project 20 (job 1003) has the device manual: its catalog comes with the first sync.
        App.waitFor("the device catalog", () -> DeviceDao.INSTANCE.getProjects() != null && DeviceDao.INSTANCE.getProjects().contains(20L));
        View root = menu.getWindow().getDecorView();
        TestScreensTest.tagged(root, TopBar.Action.MENU).performClick();
        App.idle();
        TestScreensTest.tagged(root, MenuAction.SETTINGS).performClick();
        App.idle();
        App.click(root, App.string(R.string.settings_account_info));

        App.click(root, App.string(R.string.account_info_device_check));
        String result = App.string(R.string.account_info_device_check_result, 5, 0);
        App.waitFor("the device check", () -> App.texts(App.dialog()).contains(result));
    }
}
