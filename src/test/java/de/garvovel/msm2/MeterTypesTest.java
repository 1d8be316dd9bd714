/*
 * Checks the meter types option: after first login and once the week's jobs have loaded, the
 * dialog opened through MeterScanTest.popup must show a text whose lines include both G4 and G6.
 */
package de.garvovel.msm2;

import android.app.Activity;

import java.nio.file.Path;
import java.util.List;

import msm.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The meter types dialog lists the meter types of the week's jobs. */
@RunWith(RobolectricTestRunner.class)
public class MeterTypesTest {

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
    public void meterTypesDialogListsTheWeeksMeterTypes() {
        Activity menu = DeviceInputTest.firstLogin(server.url(), "monteur@example.org", "Start#2024");
        App.waitFor("the jobs", () -> JobListTest.listTexts(menu).contains("Zählerwechsel G6 – Beispielweg 5"));
        MeterScanTest.popup(menu, R.string.option_meter_types);
        // Each dialog text is split into lines, one type per line; order and any other lines do
        // not matter.
        App.waitFor("the meter types", () -> App.texts(App.dialog()).stream().anyMatch(text -> List.of(text.split("\n")).containsAll(List.of("G4", "G6"))));
    }
}
