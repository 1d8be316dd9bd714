/*
 * Checks that scanning the level gauge's QR code fills the form's page by posting a built ML Kit
 * barcode into the scanner activity instead of using a camera. A code that is not in the expected
 * result-line format must bring up a refusal dialog and leave the report field empty. A valid
 * result line must put networks with their signal levels into the table and a JSON report whose
 * params hold the measured cells. The wrong code is scanned first, so the empty report shows that
 * the refusal stored nothing.
 */
package de.garvovel.msm2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.google.mlkit.vision.barcode.common.Barcode;

import de.garvovel.base.gui.widget.dialog.DialogAction;
import de.garvovel.feature.app.barcode.BarcodeActivity;
import de.garvovel.feature.app.barcode.BarcodeUtil;

import java.nio.file.Path;
import java.util.List;

import msm.stub.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The level gauge's ("Pegel-Meter") QR code: its measured German networks fill the form's level table and report, a code
 * in another format is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class PegelMeterTest {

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
    public void levelGaugeCodeFillsTheTableAndAWrongCodeIsRefused() throws Exception {
        Activity form = DeviceInputTest.openMeasuringJob(server.url());
        View page = DeviceInputTest.page(form, "Pegel-Meter");

        scan(page, "QR-Code des Pegel-Meters scannen", "PM-2000 Messung 4711");
        // The refusal appears only after the scan result is handled, so the test polls for the
        // dialog text instead of checking at once.
        App.waitFor("the refusal", () -> App.texts(App.dialog()).contains(App.string(R.string.invalid_pegel_meter_format)));
        App.click(App.dialog(), App.string(DialogAction.OK.text));
        assertEquals("", DeviceInputTest.value(page, "Pegelbericht"));

        scan(page, "QR-Code des Pegel-Meters scannen", "$PMRES,1,PM-2000,4711,2024-05-17T09:30:15,"
                + "26201,3,20,-81,0,0,0,0,0,26202,1,900,-95,0,0,0,0,0,26203,2,1,-99,0,0,0,0,1,22801,3,20,-70,0,0,0,0,0*5A");
        List<String> texts = App.texts(page);
        assertTrue(texts.toString(), texts.containsAll(List.of("T-mobile", "-81 dBm", "Vodafone", "-95 dBm", "k.A.")));
        // Two of the four signal levels in the line must not appear in the table, and the report
        // below keeps only three of the four cell groups.
        assertTrue(texts.toString(), !texts.contains("-99 dBm") && !texts.contains("-70 dBm"));
        JSONObject report = new JSONObject(DeviceInputTest.value(page, "Pegelbericht")).getJSONObject("params");
        assertEquals(3, report.getJSONArray("cells").length());
        // Index 1 is the second cell kept in the report, and its radio technology must read GSM.
        assertEquals("GSM", report.getJSONArray("cells").getJSONObject(1).getString("rat"));
    }

    /** Taps the table's scan button; ML Kit reads the QR code. */
    private static void scan(View page, String button, String code) {
        App.click(page, button);
        Activity scanner = App.over();
        assertEquals(BarcodeActivity.class, scanner.getClass());
        BarcodeUtil.postResult(scanner, new Barcode(new BarcodeTest.Scanned(Barcode.FORMAT_QR_CODE, code)));
        App.back(true);
    }
}
