package de.garvovel.msm2;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;

import msm.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Flue-gas measurement with the Testo app: the newest CSV file the app writes to its Testo folder fills the form. */
@RunWith(RobolectricTestRunner.class)
public class TestoFileTest {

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
    public void newestCsvFileOfTheTestoAppFillsTheForm() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Testo");
        folder.mkdirs();
        MeteringTest.install("testo.android.reader", "testo Smart");
        Activity form = DeviceInputTest.openMeasuringJob(server.url());
        View page = DeviceInputTest.page(form, "Abgasmessung");

        MeteringTest.choose(page, "testo Smart");
        long now = System.currentTimeMillis();
        String csv = "Messung;Abgas\n;;Gerätetyp;testo 300\n;;Seriennr.;61234567\n;%;O2;4,2\n;%;CO2;9,3\n;ppm;COunv;18\n;°C;AT;182,5\n";
        Files.writeString(new File(folder, "Messung_" + new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.GERMANY).format(now) + ".csv").toPath(), csv);
        App.comeBack(null, 0, null);

        assertEquals(Arrays.asList("Testo SE & Co. KGaA", "testo 300", "61234567", "4.2", "9.3", "18", "182.5", ""), MeteringTest.values(page));
        assertEquals(new SimpleDateFormat("dd.MM.yyyy", Locale.GERMANY).format(now), DeviceInputTest.value(page, "Datum"));
    }
}
