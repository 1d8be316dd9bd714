/*
 * Checks the background sync schedule of the job list against the stub server. The server counts
 * the app's JOB_PING posts; each sync adds one. After login and a changed job on the server, the
 * test lets real time pass without moving the device clock far and expects no sync. It then moves
 * the clock five minutes and expects one sync that shows the change. After logout, eleven device
 * minutes and more real time must bring no further ping.
 */
package de.garvovel.msm2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.gson.JsonObject;

import de.garvovel.msm2.gui.activity.LoginActivity;
import de.garvovel.msm2.gui.widget.menu.MenuAction;

import java.nio.file.Path;
import java.time.Duration;

import msm.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The scheduler (MSMScheduler on the SyncHandler) syncs the jobs every five minutes while logged in, and not after logout. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundSyncTest {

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
    public void theJobsAreSyncedEveryFiveMinutesWhileLoggedInAndNoMoreAfterLogout() {
        Activity menu = JobListTest.login(server);
        JsonObject change = new JsonObject();
        change.addProperty("nameMitTyp", "Zählerwechsel G6 – Beispielweg 5 (verlegt)");
        // The change is made on the server only, so it can reach the list only through a sync.
        server.store().changeJob(1002, change);
        int pings = pings();
        waitABit();
        // waitABit runs the looper 10 ms per round with a sleep of at least 20 ms between rounds.
        // That makes at most 76 rounds, under 0.8 s of device time, far short of the five-minute
        // interval.
        assertEquals("no sync before the interval", pings, pings());
        // The old name still being listed proves nothing synced the change yet.
        assertTrue(JobListTest.listTexts(menu).contains(JobListTest.JOB_1002));

        // Moving the main looper's clock by five minutes makes the scheduled sync due; the sync
        // itself then runs on the app's threads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        App.waitFor("the change synced by the interval", () -> JobListTest.listTexts(menu).contains("Zählerwechsel G6 – Beispielweg 5 (verlegt)"));
        // Exactly one ping is expected, so the interval fires once and not again during the wait.
        assertEquals(pings + 1, pings());

        JobListTest.menu(menu, MenuAction.LOGOUT);
        App.click(App.dialog(), App.string(R.string.button_yes));
        assertEquals(LoginActivity.class, App.waitForNext().getClass());
        pings = pings();
        // Eleven minutes would cover two intervals, so any sync still scheduled after logout would
        // add at least one ping.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
        waitABit();
        assertEquals("no sync after logout", pings, pings());
    }

    private int pings() {
        // Each JOB_PING the server received is one post in this list, so its size counts the
        // syncs.
        return server.store().postedAll("JOB_PING", 0).size();
    }

    /** Real time for the app's threads to do what they would. */
    private static void waitABit() {
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
