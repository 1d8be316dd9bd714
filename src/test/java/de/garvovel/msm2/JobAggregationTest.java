/*
 * Drives the app against a stub server to check job aggregation. Turning the setting on in the
 * drawer makes the first job's detail screen show an aggregation hint. Finishing that job then
 * offers the second job at the same point, and declining keeps the first job's upload waiting. The
 * second job opens with the examiner name taken from the first, and a synchronization after it
 * posts both jobs. finishIncomplete is static so the same finishing steps can be run on any open
 * job screen.
 */
package de.garvovel.msm2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import de.garvovel.detail.ui.UINavigation;

import java.nio.file.Path;

import msm.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Aggregation: jobs at the same consumption point are worked one after the other with shared values. */
@RunWith(RobolectricTestRunner.class)
public class JobAggregationTest {

    /**
     * Title of the second job, matched both in the offer dialog's text and by startJob when the
     * job is opened from the list.
     */
    static final String SECOND = "Anlagenprüfung – Lindenallee 7, Seitenflügel";

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        // Each test gets a new stub server loaded from the same data file, so posts recorded in
        // one test are not seen by another.
        server = StubServer.start(0, Path.of("stubs/server/data.json"));
        JobFormTest.grantPermissions();
    }

    @After
    public void stopServer() {
        JobFormTest.endSession();
        server.stop();
    }

    @Test
    public void nextJobAtTheSameConsumptionPointIsOfferedAndPrefilled() throws Exception {
        Activity menu = JobFormTest.login(server);
        View drawer = menu.getWindow().getDecorView();
        JobFormTest.tap(drawer, App.string(R.string.title_settings));
        // The setting is switched on before any job is opened, since the detail screen checked
        // next is expected to show the aggregation info.
        JobFormTest.tap(drawer, App.string(R.string.settings_enable_aggregation));
        JobFormTest.tap(drawer, App.string(R.string.title_job_overview));

        Activity detail = JobFormTest.openJob(menu, JobFormTest.JOB);
        // The info string is built from the resource with the arguments 70005 and 2, as the stub
        // data gives them for this job.
        assertTrue(App.texts(detail).contains(App.string(R.string.job_detail_aggregation_info, 70005, 2)));
        JobFormTest.tap(detail.getWindow().getDecorView(), App.string(R.string.option_start_job));
        Activity job = App.waitForNext();
        finishIncomplete(job, "Erika Prüferin");
        // Finishing the job leads back to the job list, where the offer of SECOND is shown as a
        // dialog.
        menu = App.waitForNext();
        assertTrue(App.texts(App.dialog()).contains(App.string(R.string.next_aggregation_request_text, SECOND)));
        App.click(App.dialog(), App.string(R.string.button_no));
        JobFormTest.synchronize(menu);
        // The pause gives a synchronization time to post; a null post for job 1005 afterwards
        // shows the upload was held back, not just slow.
        JobFormTest.pause(1500);
        assertEquals("uploads wait while the aggregation goes on", null, server.posted("JOB_POST", 1005));

        Activity second = JobFormTest.startJob(menu, SECOND);
        // The examiner typed into the first job is already in the second job's field before
        // anything is entered.
        assertEquals("Erika Prüferin", JobEventsTest.value(second.getWindow().getDecorView(), "Name des Prüfers"));
        finishIncomplete(second, "Erika Prüferin");
        JobFormTest.synchronize(App.waitForNext());
        // Polls until both jobs have a JOB_POST, since they are sent only after the aggregation is
        // over.
        App.waitFor("both jobs uploaded", () -> server.posted("JOB_POST", 1005) != null && server.posted("JOB_POST", 1007) != null);
        assertEquals("Erika Prüferin", JobFormTest.data(server.posted("JOB_POST", 1007), "p-pruefer").get("value").getAsString());
    }

    /** Fills the first page, skips the rest with the warnings confirmed and finishes the job. */
    static void finishIncomplete(Activity job, String name) {
        View root = job.getWindow().getDecorView();
        // The serial and the reading 7.5 are fixed; only the examiner name varies between callers.
        JobFormTest.fillFirstPage(root, name, "7ELS9636042229", "7.5");
        JobFormTest.page(job, UINavigation.Action.NEXT);
        // The second forward move leaves an incomplete page, so the app asks for confirmation,
        // which the next line answers with yes.
        JobFormTest.page(job, UINavigation.Action.NEXT);
        App.click(App.dialog(), App.string(R.string.button_yes));
        JobFormTest.addDevice(root, "Zähler G4");
        // The review and the finalization each show a confirmation dialog, and each is answered
        // with yes before going on.
        JobFormTest.tap(root, App.string(R.string.option_show_review));
        App.click(App.dialog(), App.string(R.string.button_yes));
        JobFormTest.tap(root, App.string(R.string.option_finalize_job));
        App.click(App.dialog(), App.string(R.string.button_yes));
    }
}
