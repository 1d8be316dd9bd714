/*
 * Opens a job form's flue-gas page against a local stub server, with the measuring app registered
 * and chosen. It then writes a two-row semicolon-separated CSV and a device config file into the
 * app's folder on external storage. The return handling makes the form read both files. The test
 * checks that the newer row's values and the config's first line land in the form, and that the
 * date comes from that row's time.
 */
package de.garvovel.msm2;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Environment;
import android.view.View;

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

/** Flue-gas measurement with the Dräger app: the latest row of its DraegerFG.csv and the device's serial number fill the form. */
@RunWith(RobolectricTestRunner.class)
public class DraegerFileTest {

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
    public void latestRowOfTheDraegerFileFillsTheForm() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Draeger");
        folder.mkdirs();
        MeteringTest.install("com.draeger_msi.DraegerAbgasLE", "Dräger FG");
        Activity form = DeviceInputTest.openMeasuringJob(server.url());
        View page = DeviceInputTest.page(form, "Abgasmessung");

        MeteringTest.choose(page, "Dräger FG");
        long now = System.currentTimeMillis();
        // The current time, in the CSV's own column format, makes this the newest row; its first
        // ten characters, dd.MM.yyyy, are what the Datum field must show.
        String time = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.GERMANY).format(now);
        Files.writeString(new File(folder, "DraegerFG.csv").toPath(), "Zeit;O2 / Vol%;CO2 / Vol%;CO / ppm;CO-0 / ppm;Lambda;T-G / °C;T-VL / °C\n"
                + "17.05.2024 08:00:00;20.9;0.0;0;0;0;21.0;20.5\n" + time + ";3.6;9.9;9;11;1.20;138.4;18.5\n");
        Files.writeString(new File(folder, "bt_device.cfg").toPath(), "ARFB-0042\nBT\n");
        App.comeBack(null, 0, null);

        // The expected order differs from the file's columns: CO-0's 11 appears and CO's 9 does
        // not, and Lambda 1.20 comes after the gas temperature 138.4.
        assertEquals(List.of("Dräger", "FG7000", "ARFB-0042", "3.6", "9.9", "11", "138.4", "1.20"), MeteringTest.values(page));
        assertEquals(time.substring(0, 10), DeviceInputTest.value(page, "Datum"));
    }
}
