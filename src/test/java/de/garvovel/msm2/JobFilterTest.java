/*
 * Checks the job overview's list filter against a StubServer that is started from a data file
 * before each test and stopped after it. Picking a project must keep JOB_1008 and hide JOB_1001
 * and JOB_1002. Picking today must do the reverse. Tapping the today prompt must bring both kinds
 * back.
 */
package de.garvovel.msm2;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import de.garvovel.msm2.gui.activity.type.PopupOption;

import java.nio.file.Path;
import java.util.List;

import msm.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The list filter of the job overview (popup JOB_FILTER, JobFilterDialog, the prompt that removes it). */
@RunWith(RobolectricTestRunner.class)
public class JobFilterTest {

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
    public void theFilterKeepsOneProjectOrTodaysJobs() {
        Activity menu = JobListTest.login(server);
        JobListTest.popup(menu, PopupOption.JOB_FILTER);
        View dialog = App.dialog();
        App.click(dialog, "Gasgeräteprüfung Süd");
        App.click(dialog, App.string(R.string.button_ok));
        List<String> texts = JobListTest.listTexts(menu);
        assertTrue(texts.toString(), texts.contains(JobListTest.JOB_1008) && !texts.contains(JobListTest.JOB_1001) && !texts.contains(JobListTest.JOB_1002));
        // No assertion follows because the lookup of the prompt naming the chosen project is
        // itself the check that the filter shows as active.
        App.find(menu.getWindow().getDecorView(), View.class, App.string(R.string.prompt_job_filter_project, "Gasgeräteprüfung Süd"));

        JobListTest.popup(menu, PopupOption.JOB_FILTER);
        // The dialog is fetched again for each click rather than kept from the first round, since
        // each popup call opens a new one.
        App.click(App.dialog(), "Heute");
        App.click(App.dialog(), App.string(R.string.button_ok));
        texts = JobListTest.listTexts(menu);
        assertTrue(texts.toString(), texts.contains(JobListTest.JOB_1001) && texts.contains(JobListTest.JOB_1002) && !texts.contains(JobListTest.JOB_1008));

        App.click(menu.getWindow().getDecorView(), App.string(R.string.prompt_job_filter_today));
        texts = JobListTest.listTexts(menu);
        assertTrue("the prompt removes the filter", texts.contains(JobListTest.JOB_1001) && texts.contains(JobListTest.JOB_1008));
    }
}
