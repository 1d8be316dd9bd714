/*
 * Drives one flue-gas measurement round trip against a stub server that is started fresh before
 * each test and stopped after it. A measuring app is registered as installed and offered on the
 * form's page. Choosing it yields a VIEW intent that carries an XML request. The test answers that
 * intent with a result URI built from the shared ZIV template, then reads the form's measurement
 * fields and date to check that the reply's values landed there.
 */
package de.garvovel.msm2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.nio.file.Path;
import java.util.List;

import msm.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Flue-gas measurement with the MRU4U app: the app's ZIV result (its reply to the app's ZIV request) fills the form. */
@RunWith(RobolectricTestRunner.class)
public class MruAppTest {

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
    public void zivResultOfTheMruAppFillsTheForm() throws Exception {
        MeteringTest.install("com.mrusoftware.mru4u", "MRU4U");
        Activity form = DeviceInputTest.openMeasuringJob(server.url());
        View page = DeviceInputTest.page(form, "Abgasmessung");

        Intent request = MeteringTest.choose(page, "MRU4U");
        assertEquals(Intent.ACTION_VIEW, request.getAction());
        // Plus signs are turned into spaces before percent-decoding, so an encoded %2B still comes
        // back as a plus and the XML can be matched as plain text.
        String ask = Uri.decode(request.getDataString().replace('+', ' '));
        assertTrue(ask, ask.startsWith("mru4urequest://mru/42<?xml") && ask.contains("<SingleStart xmlns=\"urn:ZIV-schema\""));
        String result = String.format(WoehlerFileTest.ZIV, "MRU GmbH", "77001", "OPTIMA7");
        // The result XML is appended unencoded to the result scheme and handed back as the
        // activity result of the original request intent.
        App.comeBack(request, Activity.RESULT_OK, new Intent().setData(Uri.parse("mru4uresult://mru/" + result)));

        // The expected order follows the form's fields, not the format arguments: the model comes
        // second and the serial number third.
        assertEquals(List.of("MRU GmbH", "OPTIMA7", "77001", "3.7", "9.8", "11", "139.9", "1.21"), MeteringTest.values(page));
        assertEquals("17.05.2024", DeviceInputTest.value(page, "Datum"));
    }
}
