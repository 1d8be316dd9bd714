package de.garvovel.msm2;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import de.garvovel.msm2.db.job.JobStatus;
import de.garvovel.msm2.db.job.JobStore;
import de.garvovel.msm2.gui.activity.type.PopupOption;
import de.garvovel.msm2.gui.widget.menu.MenuAction;

import java.nio.file.Path;

import msm.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The finished list's solve-conflicts action (ConflictController, ConflictHandle) after an upload that broke off. */
@RunWith(RobolectricTestRunner.class)
public class ConflictTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0, Path.of("stubs/server/data.json"));
    }

    @After
    public void stopServer() {
        JobListTest.settle();
        server.stop();
    }

    @Test
    public void solvingConflictsReturnsTheStuckUploadAndSaysHowManyItSolved() {
        Activity menu = JobListTest.finishJob(JobListTest.login(server), JobListTest.JOB_1008);
        JobListTest.menu(menu, MenuAction.JOBS_FINISHED);
        App.waitFor("the finished job", () -> JobListTest.listTexts(menu).contains(JobListTest.JOB_1008));

        JobListTest.settle();
        server.stop();
        JobListTest.popup(menu, PopupOption.SYNCHRONIZE);
        App.waitFor("the failed upload shown", () -> JobListTest.listTexts(menu).stream().anyMatch(t -> t.startsWith("Fehler beim Upload: Szenario")));
        assertEquals("stuck in sending", JobStatus.SYNCING, JobStore.INSTANCE.get(1008).status());

        JobListTest.popup(menu, PopupOption.SOLVE_CONFLICTS);
        App.waitFor("the result", () -> App.texts(App.dialog()).contains(App.string(R.string.solve_conflicts_result, 1)));
        assertEquals(JobStatus.FINISHED, JobStore.INSTANCE.get(1008).status());
    }
}
