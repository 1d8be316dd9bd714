package de.garvovel.msm2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;

import com.google.mlkit.vision.barcode.common.Barcode;

import de.garvovel.base.gui.widget.dialog.DialogAction;
import de.garvovel.feature.app.barcode.BarcodeActivity;
import de.garvovel.feature.app.barcode.BarcodeUtil;
import de.garvovel.msm2.util.date.DateFormat;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import msm.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Flue-gas measurement from the QR code a measuring device shows: an MRU code and a Wöhler code each fill the form's
 * values and keep the code as the job's metering file; a code in neither format is refused. Its static parts serve the
 * other metering tests.
 */
@RunWith(RobolectricTestRunner.class)
public class MeteringTest {

    /** The placeholders of the form's metering fields, in the order values() reads them. */
    static final String[] FIELDS = {"Hersteller", "Gerätetyp", "Seriennummer", "O2", "CO2", "CO", "Abgastemperatur", "Lambda"};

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
    public void mruAndWoehlerCodesFillTheFormAndAWrongCodeIsRefused() throws Exception {
        Activity form = DeviceInputTest.openMeasuringJob(server.url());
        View page = DeviceInputTest.page(form, "Abgasmessung");

        String mru = "<Instrument>\nMRU GmbH\nOPTIMA7\n12345\n</Instrument>\n<Fuel>\nErdgas\n</Fuel>\n<OilGasMeas>\n"
                + "17;3.9;2\n0;9.6;2\n4;12;4\n36;142.5;3\n10;1.23;0\n";
        scan(page, mru);
        assertEquals(List.of("MRU GmbH", "OPTIMA7", "12345", "3.9", "9.6", "12", "142.5", "1.23"), values(page));
        assertEquals(DateFormat.GERMAN_DATE.format(System.currentTimeMillis()), DeviceInputTest.value(page, "Datum"));
        String path = DeviceInputTest.value(page, "Messdatei");
        assertTrue(path, path.matches("jobs/1010/metering/1010_messung_\\d+\\.txt"));
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), path);
        assertEquals(mru, Files.readString(file.toPath()));

        scan(page, "https://example.org/pruefung/4711");
        App.waitFor("the refusal", () -> App.texts(App.dialog()).contains(App.string(R.string.job_metering_qr_code_fail)));
        App.click(App.dialog(), App.string(DialogAction.OK.text));
        assertEquals("MRU GmbH", DeviceInputTest.value(page, "Hersteller"));

        // a Wöhler code cut off right after a field number is refused as well
        scan(page, "012");
        App.waitFor("the refusal", () -> App.texts(App.dialog()).contains(App.string(R.string.job_metering_qr_code_fail)));
        App.click(App.dialog(), App.string(DialogAction.OK.text));

        scan(page, "011GA550\r012G123456\r020G1\r023G20240517\r022G093015\r050M0033.8\r052M0039.7\r070M00410\r041M001141.3\r092M0001.22\r");
        assertEquals(List.of("Wöhler Technik GmbH", "A550", "123456", "3.8", "9.7", "10", "141.3", "1.22"), values(page));
        assertEquals("17.05.2024", DeviceInputTest.value(page, "Datum"));
        assertTrue("the MRU file is replaced", !file.exists());
    }

    /** The user takes the measurement from the QR code the device shows (ML Kit reads it). */
    private static void scan(View page, String code) {
        App.click(page, "Messung übernehmen");
        DeviceInputTest.clickItem(App.dialog(), "QR-Code scannen");
        Activity scanner = App.over();
        assertEquals(BarcodeActivity.class, scanner.getClass());
        BarcodeUtil.postResult(scanner, new Barcode(new BarcodeTest.Scanned(Barcode.FORMAT_QR_CODE, code)));
        App.back(true);
    }

    /** The form's metering values (FIELDS). */
    static List<String> values(View page) {
        List<String> values = new ArrayList<>();
        for (String field : FIELDS) {
            values.add(DeviceInputTest.value(page, field));
        }
        return values;
    }

    /** A measuring device's app installed on the phone, with its launcher activity. */
    static void install(String packageName, String label) {
        PackageManager manager = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(manager).installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".MainActivity");
        shadowOf(manager).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(manager).addIntentFilterForActivity(main, launcher);
    }

    /** The user chooses the app in the form's device picker; the app opens (the started intent). */
    static Intent choose(View page, String label) {
        App.click(page, "Messung übernehmen");
        DeviceInputTest.clickItem(App.dialog(), label);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
