/*
 * Tests the level meter's wireless M-Bus scan against a scripted device and a stub server. The
 * scripted meter answers named commands with queued indications. The test opens the radio-meter
 * page, picks link mode C2 in the scan dialog and waits for the two reported meters. It selects
 * the second meter, checks the form fields and the link mode sent to the device, then aborts. The
 * final command list must be exactly init, status, wmbScan, abort.
 */
package de.garvovel.msm2;

import static de.garvovel.msm2.DeviceInputTest.LevelMeter.indication;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import de.garvovel.base.gui.widget.dialog.DialogAction;
import de.garvovel.feature.job.external_device.level_meter.wmb.WMBusItem;

import java.nio.file.Path;
import java.util.List;

import msm.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Wireless M-Bus scan with the level meter: the link mode chosen in the scan settings goes to the device, the meters it
 * hears are listed, and the chosen one's serial, manufacturer, medium and level land in the form; closing the window
 * stops the device's scan.
 */
@RunWith(RobolectricTestRunner.class)
public class WMBusTest {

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
    public void chosenRadioMeterLandsInTheForm() throws Exception {
        // The second argument is the meter's init reply; it advertises wmbus and lora support.
        DeviceInputTest.LevelMeter meter = new DeviceInputTest.LevelMeter("LevelMeter 2 #0815",
                "{\"protocolVersion\":\"1.6.0\",\"modems\":[{\"supportedRATs\":[\"LTE\",\"GSM\"]}],\"wmbus\":{},\"lora\":{}}");
        // On wmbScan the meter first reports the WMB_SCAN state and then two meters, with RSSI -71
        // and -88.
        meter.on("wmbScan", indication("statusChange", "{\"deviceState\":\"WMB_SCAN\"}"),
                indication("wmbScanReport", "{\"serial\":\"41223344\",\"manufacturerId\":11309,\"deviceType\":7,\"rssi\":-71}"),
                indication("wmbScanReport", "{\"serial\":\"09876543\",\"manufacturerId\":4517,\"deviceType\":3,\"rssi\":-88}"));
        // Abort moves the device back to IDLE, which the close at the end waits on.
        meter.on("abort", indication("statusChange", "{\"deviceState\":\"IDLE\"}"));
        Activity form = DeviceInputTest.openMeasuringJob(server.url());
        View page = DeviceInputTest.page(form, "Funkzähler");
        App.click(page, "Funkzähler suchen");

        View window = App.dialog();
        // Tapping the current mode T2 opens a separate picker dialog, so App.dialog() below is
        // that picker while window stays the scan dialog.
        BarcodeZXingTest.tap(window, "T2 - Frequent Transmit");
        DeviceInputTest.clickItem(App.dialog(), "C2 - Compact");
        App.click(window, App.string(DialogAction.CONTINUE.text));
        // The list may not exist yet, so it is looked up again on each poll until it holds both
        // reports.
        App.waitFor("the radio meters", () -> list(window) != null && list(window).getCount() == 2);
        ListView list = list(window);
        WMBusItem first = (WMBusItem) list.getItemAtPosition(0);
        // The numeric manufacturer and device type of the first report appear as the code and
        // medium name asserted here.
        assertEquals(List.of("41223344", "KAM", "Wasser"), List.of(first.serial, first.man, first.medium));
        // Position 1 is the second report, serial 09876543, whose values the form must then show.
        list.performItemClick(list.getChildAt(1), 1, 1);
        App.click(window, App.string(DialogAction.APPLY.text));

        assertEquals("09876543", DeviceInputTest.value(page, "Seriennummer"));
        assertEquals("DME", DeviceInputTest.value(page, "Hersteller"));
        assertEquals("Gas", DeviceInputTest.value(page, "Medium"));
        // The level is that meter's RSSI, -88, as text.
        assertEquals("-88", DeviceInputTest.value(page, "Pegel"));
        // Index 2 is wmbScan, after init and status, matching the order checked at the end.
        assertEquals("C2", meter.commands.get(2).getJSONObject("params").getString("linkMode"));

        App.click(window, App.string(DialogAction.ABORT.text));
        App.waitFor("the scan to stop", () -> !App.dialog().isShown());
        assertEquals(List.of("init", "status", "wmbScan", "abort"), meter.names());
    }

    /**
     * Returns null while no list is shown yet, which the wait above relies on.
     */
    static ListView list(View window) {
        return App.findOrNull(window, ListView.class, null);
    }
}
