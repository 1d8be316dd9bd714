/*
 * Logs in, finishes job 1008 and follows it from the job overview into the finished-jobs list and
 * its detail screen, checking that the server has not yet received it. A synchronize from the
 * popup then posts the job. The test checks the server's stored status, the job-start payload and
 * the last-sync label.
 */
package de.garvovel.msm2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import de.garvovel.msm2.gui.activity.type.PopupOption;
import de.garvovel.msm2.gui.widget.menu.MenuAction;

import java.nio.file.Path;

import msm.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The finished jobs list (JobsFinishedFragment) and a finished job's detail screen. */
@RunWith(RobolectricTestRunner.class)
public class FinishedJobsTest {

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
    public void aFinishedJobIsListedAmongTheFinishedJobsUntilSyncSendsIt() {
        Activity menu = JobListTest.login(server);
        menu = JobListTest.finishJob(menu, JobListTest.JOB_1008);
        // An effectively final copy of menu for the lambdas below, since menu is reassigned above.
        Activity shown = menu;
        App.waitFor("the job to leave the overview", () -> !JobListTest.listTexts(shown).contains(JobListTest.JOB_1008));
        JobListTest.menu(menu, MenuAction.JOBS_FINISHED);
        App.waitFor("the finished job", () -> JobListTest.listTexts(shown).contains(JobListTest.JOB_1008));
        assertFalse(JobListTest.listTexts(menu).contains(JobListTest.JOB_1001));
        // Finishing alone sends nothing: no JOB_POST with id 1008 exists before the sync.
        assertEquals(null, server.posted("JOB_POST", 1008));
        // Its detail screen hides the futile trips it had, as for every finished job.
        Activity detail = JobFormTest.openJob(menu, JobListTest.JOB_1008);
        assertFalse(App.texts(detail.getWindow().getDecorView()).toString(), App.texts(detail.getWindow().getDecorView()).toString().contains("Hoftor verschlossen"));
        detail.finish();
        JobFilesTest.returned(detail, menu);

        JobListTest.popup(menu, PopupOption.SYNCHRONIZE);
        App.waitFor("the job to be sent", () -> server.posted("JOB_POST", 1008) != null);
        // Once sent, the job leaves the finished list as well.
        App.waitFor("the sent job to leave the list", () -> !JobListTest.listTexts(shown).contains(JobListTest.JOB_1008));
        assertEquals("abgeschlossen", server.store().job(1008).get("_status").getAsString());
        assertEquals(1008, server.posted("JOB_START", 0).getAsJsonArray("auftraege").get(0).getAsJsonObject().get("auftragId").getAsLong());
        // Formatting last_sync with an empty argument leaves only its fixed text, so the check
        // below accepts a label starting with it whatever time follows.
        String synced = App.string(R.string.last_sync, "");
        App.waitFor("the time of the last sync", () -> App.texts(shown).stream().anyMatch(t -> t.startsWith(synced)));
    }
}
