/*
 * Tests reading a flue-gas result file written by an external app into the measuring form. The
 * test installs a fake folder and app package, starts the measurement and writes a ZIV XML file
 * named with a time stamp. It simulates returning from the app. The first round grants the folder
 * through the document tree picker and is refused for a file stamped one hour back. The second
 * round writes a current file and checks every filled value and the stored copy.
 */
package de.garvovel.msm2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import de.garvovel.base.gui.widget.dialog.DialogAction;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import msm.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Flue-gas measurement with the Wöhler app: the app's ZIV file in the Documents/Woehler folder, which the user grants once,
 * fills the form; a file older than five minutes is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class WoehlerFileTest {

    /**
     * The three %s take manufacturer, serial number and instrument type; the measured values and
     * date are fixed.
     */
    static final String ZIV = "<?xml version=\"1.0\" encoding=\"utf-8\"?><SingleResult>"
            + "<Instrument><Manufacturer>%s</Manufacturer><SerialNumber>%s</SerialNumber><Type>%s</Type></Instrument>"
            + "<Fireplace><OilGasMeas><Date>17.05.2024</Date><Time>09:30:15</Time>"
            + "<O2 Unit=\"UNIT_VOL_PERCENT\">3.7</O2><CO2 Unit=\"UNIT_VOL_PERCENT\">9.8</CO2><CO_Norm Unit=\"UNIT_PPM\">11</CO_Norm>"
            + "<T_Flue Unit=\"UNIT_DEG_C\">139.9</T_Flue><Lambda Unit=\"UNIT_NONE\">1.21</Lambda></OilGasMeas></Fireplace></SingleResult>";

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
    public void recentZivFileOfTheWoehlerAppFillsTheForm() throws Exception {
        File folder = Q4Test.Storage.install("Documents/Woehler");
        // Installs a package with this label so the form offers the app as a measuring source.
        MeteringTest.install("com.woehler.A550Schnittstelle", "Wöhler A550");
        Activity form = DeviceInputTest.openMeasuringJob(server.url());
        View page = DeviceInputTest.page(form, "Abgasmessung");
        String content = String.format(ZIV, "Wöhler Technik GmbH", "123456", "A 550");

        // Choosing the entry must launch exactly that package.
        assertEquals("com.woehler.A550Schnittstelle", MeteringTest.choose(page, "Wöhler A550").getPackage());
        // Stamped 3,600,000 ms (one hour) back, well past the five-minute limit, so this file must
        // be refused.
        Files.writeString(new File(folder, "A550-123456_" + stamp(System.currentTimeMillis() - 3_600_000) + ".xml").toPath(), content);
        // Simulates coming back from the external app, which starts the file lookup.
        App.comeBack(null, 0, null);
        // The first lookup asks for folder access; continuing opens the system folder picker.
        App.click(App.dialog(), App.string(DialogAction.CONTINUE.text));
        Intent picker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        // Grants the tree of the same folder the file was written to.
        App.comeBack(picker, Activity.RESULT_OK, new Intent().setData(Q4Test.Storage.tree("Documents/Woehler")));
        App.waitFor("the refusal", () -> App.texts(App.dialog()).contains(App.string(R.string.no_recent_metering)));
        App.click(App.dialog(), App.string(DialogAction.OK.text));
        // The refused file must leave the form untouched.
        assertEquals("", DeviceInputTest.value(page, "Hersteller"));

        MeteringTest.choose(page, "Wöhler A550");
        // Stamped now, so it falls within the limit; no picker appears this time because access
        // was granted above.
        Files.writeString(new File(folder, "A550-123456_" + stamp(System.currentTimeMillis()) + ".xml").toPath(), content);
        App.comeBack(null, 0, null);
        // Order: manufacturer, type, serial, O2, CO2, CO, flue temperature, lambda, as taken from
        // the XML.
        assertEquals(List.of("Wöhler Technik GmbH", "A 550", "123456", "3.7", "9.8", "11", "139.9", "1.21"), MeteringTest.values(page));
        assertEquals("17.05.2024", DeviceInputTest.value(page, "Datum"));
        // The Messdatei field names a copy in the app's files directory, which must equal the
        // written content byte for byte.
        File copy = new File(RuntimeEnvironment.getApplication().getFilesDir(), DeviceInputTest.value(page, "Messdatei"));
        assertEquals(content, Files.readString(copy.toPath()));
    }

    /** The Wöhler app's file name stamp: DD_MM_YYYY_HH_MM_SS. */
    private static String stamp(long time) {
        // Uses the default time zone; for example 17 May 2024 09:30:15 gives
        // "17_05_2024_09_30_15".
        return new SimpleDateFormat("dd_MM_yyyy_HH_mm_ss", Locale.GERMANY).format(time);
    }
}
