package de.garvovel.msm2;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import de.garvovel.base.gui.widget.dialog.DialogAction;
import de.garvovel.msm2.db.job.Job;
import de.garvovel.msm2.db.job.JobStore;
import de.garvovel.msm2.gui.widget.top.TopBar;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import msm.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * A finished job whose upload the server refuses: the next time the user comes back to the menu,
 * the app says that the project's sync fails.
 */
@RunWith(RobolectricTestRunner.class)
public class ProjectSyncFailedTest {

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
    public void failedUploadIsToldOnTheMenu() {
        server.store().refuseUpload(1201);
        Activity job = InstallParamTest.startJob(InstallParamTest.geselleLogin(server), InstallParamTest.JOB);
        View root = job.getWindow().getDecorView();
        App.click(root, App.string(R.string.option_show_review));
        App.click(root, App.string(R.string.option_finalize_job));
        App.click(App.dialog(), App.string(DialogAction.YES.text));
        Activity menu = App.waitForNext();

        // The user syncs at once (the job list's menu); the server refuses the job's scenario.
        TestScreensTest.tagged(menu.getWindow().getDecorView(), TopBar.Action.EDIT).performClick();
        TestScreensTest.clickItem(App.dialog(), App.string(R.string.option_synchronization));
        App.waitFor("the failed upload", () -> {
            Job finished = JobStore.INSTANCE.get(1201);
            return finished != null && finished.lastSyncError() != null;
        });
        assertNull(server.store().posted("JOB_POST", 1201));
        // The menu shows the job's upload error with the server's reason at once.
        App.waitFor("the upload error", () -> shown().toString().contains("Speichern fehlgeschlagen: Szenario von Auftrag 1201 konnte nicht gespeichert werden"));
        closeDialogs();

        // Back on the menu later, the app tells that the sync fails.
        App.controller().pause().resume();
        App.idle();
        assertTrue(shown().toString(), shown().contains(App.string(R.string.job_sync_failed_text)));
    }

    /** The texts of the dialogs that show. */
    private static List<String> shown() {
        List<String> texts = new ArrayList<>();
        ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).forEach(d -> texts.addAll(App.texts(d.getWindow().getDecorView())));
        return texts;
    }

    /** Answers OK on every dialog that shows (the upload error notice, the update notice). */
    private static void closeDialogs() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                App.click(dialog.getWindow().getDecorView(), App.string(DialogAction.OK.text));
            }
        }
    }
}
