package de.garvovel.msm2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;


import java.nio.file.Path;
import java.util.List;

import msm.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A form button whose onclick event runs a server process (update_process): a process the server
 * refuses shows the failure with the server's reason and leaves the form as it was; a known one
 * then writes back its button text and values.
 */
@RunWith(RobolectricTestRunner.class)
public class ProcessButtonTest {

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
    public void failedProcessShowsTheFailureAndKeepsTheForm() {
        Activity job = InstallParamTest.startJob(InstallParamTest.geselleLogin(server), InstallParamTest.JOB);
        View root = job.getWindow().getDecorView();
        App.type(root, "Zählernummer", " 7gmt0012345678 ");

        App.click(root, "Eichung abfragen");
        App.waitFor("the process failure", () -> App.texts(App.dialog()).toString().contains(App.string(R.string.additions_failed)));
        assertTrue(App.texts(App.dialog()).toString(), App.texts(App.dialog()).toString().contains("Prozess 'eichung' gibt es nicht"));
        List<String> form = App.texts(root);
        assertTrue(form.toString(), form.contains("Eichung abfragen") && form.contains(" 7gmt0012345678 "));

        App.click(root, "Zähler prüfen");
        App.waitFor("the process result", () -> App.texts(root).contains("Geprüft"));
        assertTrue(App.texts(root).contains("7GMT0012345678"));
        assertEquals(" 7gmt0012345678 ", server.store().posted("PROCESS", 1201).getAsJsonArray("parameters").get(0).getAsJsonObject().get("value").getAsString());
    }
}
