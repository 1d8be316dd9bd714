package de.garvovel.msm2;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import de.garvovel.msm2.gui.activity.MenuActivity;
import de.garvovel.msm2.gui.activity.PinActivity;

import java.nio.file.Path;

import msm.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The account jobs against the server stand-in: login, PIN, unlock. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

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
    public void firstLoginSetsPinAndShowsTheAccountsJobs() {
        App.login(App.start(), server.url(), "monteur@example.org", "Start#2024");
        Activity pin = App.waitForNext();
        assertEquals(PinActivity.class, pin.getClass());
        View root = pin.getWindow().getDecorView();
        App.type(root, App.string(R.string.pin_input_hint_1), "4711");
        App.type(root, App.string(R.string.pin_input_hint_2), "4711");
        App.click(root, App.string(R.string.pin_save));
        Activity menu = App.waitForNext();
        assertEquals(MenuActivity.class, menu.getClass());
        App.waitFor("the account's job", () -> App.texts(menu).toString().contains("Zählerwechsel G4 – Musterstraße 1"));
    }
}
