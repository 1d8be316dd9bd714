/*
 * Checks that server-side edits reach a job list that is already loaded only through SYNCHRONIZE.
 * After login, the stub server's store renames job 1002, gives it an info text and withdraws job
 * 1001. The test then triggers the sync and waits for the list to show the change and drop the
 * withdrawn job.
 */
package de.garvovel.msm2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonObject;

import de.garvovel.msm2.gui.activity.type.PopupOption;

import java.nio.file.Path;

import msm.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs changed or withdrawn on the server reach the list through the popup SYNCHRONIZE. */
@RunWith(RobolectricTestRunner.class)
public class JobSyncTest {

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
    public void aJobChangedOrWithdrawnOnTheServerChangesOrLeavesTheListAfterSync() {
        Activity menu = JobListTest.login(server);
        JsonObject change = new JsonObject();
        change.addProperty("nameMitTyp", "Zählerwechsel G6 – Beispielweg 5 (neuer Zähler)");
        change.addProperty("info", "Zähler jetzt im Keller");
        // Made after login, so the list still shows the old data until the sync runs.
        server.store().changeJob(1002, change);
        server.store().withdrawJob(1001);

        JobListTest.popup(menu, PopupOption.SYNCHRONIZE);
        App.waitFor("the changed job", () -> JobListTest.listTexts(menu).contains("Zählerwechsel G6 – Beispielweg 5 (neuer Zähler)"));
        App.waitFor("the withdrawn job to leave", () -> !JobListTest.listTexts(menu).contains(JobListTest.JOB_1001));
        assertTrue(JobListTest.listTexts(menu).contains("Zähler jetzt im Keller"));
        // The old title must be gone from the list, not shown next to the new one.
        assertFalse(JobListTest.listTexts(menu).contains(JobListTest.JOB_1002));
    }
}
