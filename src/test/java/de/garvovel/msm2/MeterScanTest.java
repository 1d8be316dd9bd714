/*
 * Scans meter numbers through the job list's scan option and checks the result of each scan. After
 * first login and once the jobs have loaded, an unknown number must produce a dialog naming it. A
 * known number must open that meter's job in the detail screen, together with an info dialog. The
 * scan helper passes the scanner activity a decoded barcode directly. The popup helper is
 * package-visible so other tests can choose popup options the same way.
 */
package de.garvovel.msm2;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.text.Html;

import com.google.mlkit.vision.barcode.common.Barcode;

import de.garvovel.feature.app.barcode.BarcodeActivity;
import de.garvovel.feature.app.barcode.BarcodeUtil;
import de.garvovel.msm2.gui.detail.Job_detail.JobDetailActivity;
import de.garvovel.msm2.gui.widget.top.TopBar;

import java.nio.file.Path;

import msm.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A meter number scanned from the job list opens the job of that meter; an unknown number is reported. */
@RunWith(RobolectricTestRunner.class)
public class MeterScanTest {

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
    public void scannedMeterNumberOpensItsJob() {
        Activity menu = DeviceInputTest.firstLogin(server.url(), "monteur@example.org", "Start#2024");
        App.waitFor("the jobs", () -> JobListTest.listTexts(menu).contains("Zählerwechsel G4 – Musterstraße 1"));

        scan(menu, "0000000000");
        // Html.fromHtml turns the formatted string resource into the plain text the dialog shows,
        // so markup in the resource does not break the comparison.
        String none = Html.fromHtml(App.string(R.string.no_job_for_meter_nr, "0000000000"), 0).toString();
        App.waitFor("no job", () -> App.texts(App.dialog()).contains(none));

        scan(menu, "7GMT0012345678");
        // A known number opens the job's detail screen as the next activity.
        Activity detail = App.waitForNext();
        assertEquals(JobDetailActivity.class, detail.getClass());
        String opened = Html.fromHtml(App.string(R.string.opened_job_for_meter_nr, "7GMT0012345678"), 0).toString();
        App.waitFor("the info", () -> App.texts(App.dialog()).contains(opened));
        App.waitFor("the job", () -> App.texts(detail).contains("Zählerwechsel G4 – Musterstraße 1"));
    }

    /** The user scans a meter's code with the job list's scan option; ML Kit reads it. */
    private static void scan(Activity menu, String code) {
        popup(menu, R.string.option_scan_meter_nr);
        Activity scanner = App.over();
        assertEquals(BarcodeActivity.class, scanner.getClass());
        // Hands the scanner a decoded Code 128 barcode as ML Kit would deliver it, then goes back
        // to the job list with the result.
        BarcodeUtil.postResult(scanner, new Barcode(new BarcodeTest.Scanned(Barcode.FORMAT_CODE_128, code)));
        App.back(true);
    }

    /** Chooses an option of the job list's popup (top bar's edit button). */
    static void popup(Activity menu, int option) {
        // The popup opens from the top bar button tagged EDIT; the option is then picked from the
        // dialog by its text.
        DeviceInputTest.byTag(menu.getWindow().getDecorView(), TopBar.Action.EDIT).performClick();
        DeviceInputTest.clickItem(App.dialog(), App.string(option));
    }
}
