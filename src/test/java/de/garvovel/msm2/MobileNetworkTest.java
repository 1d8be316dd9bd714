/*
 * Runs a mobile network measurement on the measuring job's Mobilfunk page against a scripted level
 * meter. The stub answers every command the form sends, records it in commands, and feeds the
 * scripted indications back. The test goes through the scan, then registration on a tapped table
 * cell with its live gauge, then the speed test. The order matters: the register, status and
 * speed-test handlers are only reached after the scan has filled the table. Confirming the last
 * dialog must end with an unregister command.
 */
package de.garvovel.msm2;

import static de.garvovel.msm2.DeviceInputTest.LevelMeter.indication;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import de.garvovel.base.gui.widget.dialog.DialogAction;
import de.garvovel.feature.job.external_device.level_meter.view.LMGaugeView;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import msm.stub.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * Mobile network scan with the level meter: the cells the device finds fill the form's network table (German networks,
 * missing ones "k.A.") and the scan report; a tapped table cell registers the device on that network and shows its live
 * level in the gauge, and the speed test's download rate lands in the form.
 */
@RunWith(RobolectricTestRunner.class)
public class MobileNetworkTest {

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
    public void cellsFillTheTableAndACellShowsItsLevelAndSpeed() throws Exception {
        // The init answer gives the modem LTE and GSM; the on calls below script the device's
        // answer to each named command.
        DeviceInputTest.LevelMeter meter = new DeviceInputTest.LevelMeter("LevelMeter 2 #0815",
                "{\"protocolVersion\":\"1.6.0\",\"modems\":[{\"supportedRATs\":[\"LTE\",\"GSM\"]}],\"wmbus\":{}}");
        // The scan answers with four cells, one of which has a different mcc from the other three.
        meter.on("mbScanSelect", indication("statusChange", "{\"deviceState\":\"MB_SCAN\",\"deviceStateMessage\":\"Getting cell details telekom.de(LTE)\"}"),
                indication("mbScanReport", "{\"cells\":[{\"mcc\":228,\"mnc\":1,\"rat\":\"LTE\",\"rxLevel\":-60,\"band\":\"20\"},"
                        + "{\"mcc\":262,\"mnc\":1,\"rat\":\"LTE\",\"rxLevel\":-85,\"band\":\"20\"},"
                        + "{\"mcc\":262,\"mnc\":2,\"rat\":\"LTE\",\"rxLevel\":-97,\"band\":\"3\"},{\"mcc\":262,\"mnc\":1,\"rat\":\"GSM\",\"rxLevel\":-70,\"band\":\"900\"}]}"),
                indication("complete", "{}"), indication("statusChange", "{\"deviceState\":\"IDLE\"}"));
        meter.on("mbRegister", indication("statusChange", "{\"deviceState\":\"MB_REGISTERING\"}"), indication("statusChange", "{\"deviceState\":\"MB_REGISTERED\"}"));
        meter.on("mbCellStatus", indication("mbCellStatusReport", "{\"cellDetails\":{\"rxLevel\":-77,\"band\":\"20\"}}"));
        meter.on("mbSpeedTest", indication("speedTestStartResponse", "{\"contentLength\":5000000}"));
        AtomicInteger polls = new AtomicInteger();
        // The status poll is answered by a function, not a fixed list: the first poll reports
        // 2500000 of 5000000 bytes, and every later poll reports all bytes plus complete, so the
        // form has to poll at least twice before the speed test ends.
        meter.indications.put("mbSpeedTestStatus", command -> polls.incrementAndGet() == 1
                ? List.of(indication("speedTestStatusResponse", "{\"bytesReceived\":2500000}"))
                : List.of(indication("speedTestStatusResponse", "{\"bytesReceived\":5000000}"), indication("complete", "{}")));
        meter.on("mbUnregister", indication("statusChange", "{\"deviceState\":\"IDLE\"}"));
        Activity form = DeviceInputTest.openMeasuringJob(server.url());
        View page = DeviceInputTest.page(form, "Mobilfunk");

        App.click(page, "Mobilfunkmessung starten");
        // The success message appears once the scan's complete indication arrives.
        App.waitFor("the scan", () -> App.texts(App.dialog()).contains(App.string(R.string.lm_success_scan_a)));
        App.click(App.dialog(), App.string(DialogAction.OK.text));
        List<String> cells = App.texts(page);
        // The table shows each network's scanned level per technology, and k.A. where no cell was
        // found.
        assertTrue(cells.toString(), cells.containsAll(List.of("T-mobile", "-85 dBm", "-70 dBm", "Vodafone", "-97 dBm", "k.A.")));
        JSONObject report = new JSONObject(DeviceInputTest.value(page, "Scanbericht"));
        // Only 3 of the 4 scanned cells reach the saved report.
        assertEquals(3, report.getJSONObject("params").getJSONArray("cells").length());
        // Index 2 relies on init and status being the first two commands sent.
        JSONObject select = meter.commands.get(2);
        assertEquals("mbScanSelect", select.getString("name"));
        assertEquals(6, select.getJSONObject("params").getJSONArray("pairs").length());

        // Tapping the -85 dBm cell registers the device on that network; the gauge then shows the
        // level from the cell status report, -77 dBm, not the scanned value.
        cell(page, "-85 dBm").performClick();
        App.waitFor("the live level", () -> App.findOrNull(App.dialog(), LMGaugeView.class, null) != null);
        LMGaugeView gauge = App.find(App.dialog(), LMGaugeView.class, null);
        assertEquals("-77 dBm", ReflectionHelpers.getField(gauge, "value"));
        // Draws on a bitmap of at least 1 × 1 pixels, because a view that has not been laid out
        // can report a width or height of zero.
        gauge.draw(new Canvas(Bitmap.createBitmap(Math.max(1, gauge.getWidth()), Math.max(1, gauge.getHeight()), Bitmap.Config.ARGB_8888)));
        JSONObject register = meter.commands.get(meter.names().lastIndexOf("mbRegister")).getJSONObject("params");
        // The register command carries the provider name and the technology of the tapped cell.
        assertEquals(List.of("Telekom.de", "LTE"), List.of(register.getString("provider"), register.getString("rat")));

        App.click(App.dialog(), App.string(DialogAction.SPEEDTEST.text));
        App.waitFor("the speed test", () -> !DeviceInputTest.value(page, "Download-Rate").isEmpty());
        String speed = DeviceInputTest.value(page, "Download-Rate");
        // The rate is a whole or comma-decimal number followed by Mbit/s, for example 12 or 3,5.
        assertTrue(speed, speed.matches("\\d+(,\\d+)? Mbit/s"));
        assertTrue(App.texts(App.dialog()).contains(App.string(R.string.lm_success_speedtest, speed)));
        // The speed test command carries the download URL asserted here.
        assertEquals("http://speedtest.example/5MB.bin", meter.commands.get(meter.names().indexOf("mbSpeedTest")).getJSONObject("params").getString("url"));

        App.click(App.dialog(), App.string(DialogAction.OK.text));
        // Confirming ends the measurement: the form unregisters the device and the dialog closes.
        App.waitFor("the unregistration", () -> meter.names().contains("mbUnregister") && !App.dialog().isShown());
    }

    /** The table cell that shows the text. */
    private static View cell(View page, String text) {
        TextView cell = App.find(page, TextView.class, text);
        // Checks that the cell has a click listener before the test taps it.
        assertTrue(cell.hasOnClickListeners());
        return cell;
    }
}
