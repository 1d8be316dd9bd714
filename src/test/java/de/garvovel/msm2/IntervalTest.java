package de.garvovel.msm2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonElement;

import de.garvovel.msm2.gui.activity.type.PopupOption;

import java.nio.file.Path;
import java.time.Duration;

import msm.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The interval receiver (IntervalReceiver): between two app starts of one boot the wall clock must
 * move with the time since boot; a system time moved by hand is told to the user and written into
 * the journal of the open jobs. A shutdown starts the comparison afresh.
 */
@RunWith(RobolectricTestRunner.class)
public class IntervalTest {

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
    public void aSystemTimeMovedWhileTheAppWasAwayIsReportedButNotAcrossAShutdown() {
        Activity menu = JobListTest.login(server);

        // the device shuts down while the app is away: no comparison with the time before
        App.background(() -> {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName()));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(20));
        });
        assertNull(ShadowToast.getTextOfLatestToast());

        // away for 20 minutes by the time since boot, while the clock was set back by as much
        App.background(() -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(20)));
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast != null && toast.startsWith("Änderung der Systemzeit erkannt:\n-") && toast.endsWith(" Minuten"));

        View screen = menu.getWindow().getDecorView();
        App.type(screen, App.string(R.string.unlock_pin_hint), "4711");
        App.click(screen, App.string(R.string.unlock_button));
        App.waitFor("the unlocked list", () -> JobListTest.listTexts(menu).contains(JobListTest.JOB_1001));
        JobListTest.popup(menu, PopupOption.SYNCHRONIZE);
        App.waitFor("the warning in the job's journal", () -> journal(1001).contains("Änderung der Systemzeit erkannt: -"));
        assertEquals(1, ShadowToast.shownToastCount());
    }

    private String journal(long job) {
        StringBuilder all = new StringBuilder();
        for (com.google.gson.JsonObject body : server.store().postedAll("JOB_JOURNAL", job)) {
            for (JsonElement e : body.getAsJsonArray("auftragsJournal")) {
                all.append(e.getAsJsonObject().get("nachricht").getAsString()).append('\n');
            }
        }
        return all.toString();
    }
}
