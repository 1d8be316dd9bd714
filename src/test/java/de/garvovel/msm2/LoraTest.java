/*
 * Runs a LoRa scan from the measuring job's LoRa page against a scripted level meter and reads the
 * two packets shown in the result dialog. The meter stub records each command it receives. The
 * test first checks how each packet's values are formatted in its list item, then aborts the
 * dialog and checks the commands the device saw.
 */
package de.garvovel.msm2;

import static de.garvovel.msm2.DeviceInputTest.LevelMeter.indication;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import de.garvovel.base.gui.widget.dialog.DialogAction;
import de.garvovel.feature.job.external_device.level_meter.lora.LMLoraItem;

import java.nio.file.Path;
import java.util.List;

import msm.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** LoRa scan with the level meter: the LoRa packets the device receives are listed with frequency, bandwidth, status and level. */
@RunWith(RobolectricTestRunner.class)
public class LoraTest {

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
    public void loraPacketsAreListed() throws Exception {
        // The stub's init answer includes a lora section; on a loraScan command the stub answers
        // with the two scan reports below.
        DeviceInputTest.LevelMeter meter = new DeviceInputTest.LevelMeter("NetzAnalyzer 3",
                "{\"protocolVersion\":\"1.6.0\",\"modems\":[{\"supportedRATs\":[\"LTE\"]}],\"lora\":{}}");
        meter.on("loraScan",
                indication("loraScanReport", "{\"freqHz\":868100000,\"bandwidthHz\":125000,\"modulation\":\"LORA\",\"status\":\"CRC_OK\",\"rssic\":-91.4}"),
                indication("loraScanReport", "{\"freqHz\":867500000,\"bandwidthHz\":250000,\"modulation\":\"LORA\",\"status\":\"CRC_BAD\",\"rssic\":-112.2}"));
        Activity form = DeviceInputTest.openMeasuringJob(server.url());
        View page = DeviceInputTest.page(form, "LoRa");
        App.click(page, "LoRa-Empfang prüfen");

        View window = App.dialog();
        // The reports arrive asynchronously, so this waits until the dialog's list exists and
        // holds both.
        App.waitFor("the LoRa packets", () -> WMBusTest.list(window) != null && WMBusTest.list(window).getCount() == 2);
        ListView list = WMBusTest.list(window);
        LMLoraItem first = (LMLoraItem) list.getItemAtPosition(0);
        LMLoraItem second = (LMLoraItem) list.getItemAtPosition(1);
        // 868100000 Hz is shown as 868.1 MHz and 125000 Hz as 125.0 kHz, each with one decimal;
        // the level -91.4 becomes the integer -91.
        assertEquals(List.of("868.1 MHz", "125.0 kHz", "CRC_OK", -91), List.of(first.getFrequency(), first.getBandwidth(), first.getStatus(), first.getDBM()));
        assertEquals(List.of("867.5 MHz", "250.0 kHz", "CRC_BAD", -112), List.of(second.getFrequency(), second.getBandwidth(), second.getStatus(), second.getDBM()));
        // The dialog's first text is the scan title.
        assertEquals(App.string(R.string.lm_title_lora_scan), App.texts(window).get(0));

        App.click(window, App.string(DialogAction.ABORT.text));
        // Aborting adds no command of its own, so the device saw only init, status and the scan.
        assertEquals(List.of("init", "status", "loraScan"), meter.names());
    }
}
