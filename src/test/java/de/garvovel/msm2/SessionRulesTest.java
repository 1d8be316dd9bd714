/*
 * Gathers checks on rules that login and unlock rely on and that need no full job flow. One test
 * logs in against a stub server and drives the PIN lock through idle time, a wrong PIN, the right
 * PIN and a tap on the title. The others fix the default time zone to check date arithmetic across
 * a daylight-saving change, check that a gallery field counts only as a direct field of a
 * template, and check that the demo scenario's features group lists its demos. A reflection helper
 * reads StartController's busy flag so the test can wait for an unlock attempt to end.
 */
package de.garvovel.msm2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import de.garvovel.detail.context.field.CDateUtil;
import de.garvovel.msm2.gui.context.UnlockContext;
import de.garvovel.msm2.gui.controller.session.StartController;
import de.garvovel.msm2.gui.detail.settings.PinLockOption;
import de.garvovel.msm2.gui.detail.test.TStack;
import de.garvovel.msm2.gui.detail.test.groups.TGroup;
import de.garvovel.msm2.gui.detail.test.groups.features.TFeatures;
import de.garvovel.msm2.util.date.SimpleDateTime;
import de.garvovel.msm2.work.data.MSMScenarioUtil;
import de.garvovel.msm2.work.rest.MSMClient;
import de.garvovel.msm2.work.rest.MSMSocketFactory;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.util.Calendar;
import java.util.TimeZone;

import msm.stub.StubServer;

import okhttp3.OkHttpClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules login and unlock rest on: the lock state, date arithmetic, TLS default, scenario iteration, demo groups. */
@RunWith(RobolectricTestRunner.class)
public class SessionRulesTest {

    @Test
    public void inactiveAppLocksAndOnlyTheRightPinUnlocksIt() throws Exception {
        // Only this test needs a server, so it starts one here, and the finally block stops it
        // even when an assertion fails.
        StubServer server = StubServer.start(0, Path.of("stubs/server/data.json"));
        try {
            Activity menu = App.firstLogin(server.url());
            assertFalse(UnlockContext.INSTANCE.isLocked());

            // The login went over plain http; without a custom certificate the client keeps the platform's TLS.
            OkHttpClient client = MSMClient.getClient();
            // After a plain-http login the client keeps the platform's socket factory, and a
            // non-empty list of accepted issuers shows that the default trust manager is in place.
            assertFalse(client.sslSocketFactory() instanceof MSMSocketFactory);
            assertTrue(client.x509TrustManager().getAcceptedIssuers().length > 0);

            // The time away exceeds the configured lock minutes by five seconds, so the lock is
            // due.
            App.away(Duration.ofMinutes(PinLockOption.minutes()).plusSeconds(5));
            View root = menu.getWindow().getDecorView();
            assertTrue(UnlockContext.INSTANCE.isLocked());
            assertTrue(App.texts(root).contains(App.string(R.string.unlock_title)));

            App.type(root, App.string(R.string.unlock_pin_hint), "1234");
            App.click(root, App.string(R.string.unlock_button));
            // The attempt runs on a worker thread, so the test waits for the busy flag to clear
            // before it checks that the lock still holds.
            App.waitFor("the wrong PIN refused", () -> !unlockRunning());
            assertTrue(UnlockContext.INSTANCE.isLocked());
            assertTrue(App.texts(root).contains(App.string(R.string.unlock_title)));

            App.type(root, App.string(R.string.unlock_pin_hint), "4711");
            App.click(root, App.string(R.string.unlock_button));
            // Success is seen as the unlock view leaving the screen, not from the flag.
            App.waitFor("the unlock view gone", () -> !App.texts(root).contains(App.string(R.string.unlock_title)));
            assertFalse(UnlockContext.INSTANCE.isLocked());

            // A tap on the top bar's title locks the app at once.
            App.click(root, App.string(R.string.title_job_overview));
            assertTrue(UnlockContext.INSTANCE.isLocked());
            assertTrue(App.texts(root).contains(App.string(R.string.unlock_title)));
        } finally {
            server.stop();
        }
    }

    @Test
    public void dateTimeKeepsLocalTimesAcrossDaylightSavingChanges() {
        TimeZone zone = TimeZone.getDefault();
        // The default zone changes for the whole JVM, so the finally block restores it for later
        // tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            // The statistics range of the day clocks go forward (2024-03-31, 23 hours long).
            long noon = Instant.parse("2024-03-31T10:00:00Z").toEpochMilli();
            SimpleDateTime from = SimpleDateTime.createWithTime(noon, 0, 0, 0);
            SimpleDateTime to = SimpleDateTime.createWithTime(noon, 23, 59, 59);
            // Local midnight at winter time (UTC+1) is 23:00 UTC the day before, while the end,
            // 23:59:59 local after the change to UTC+2, is 21:59:59 UTC.
            assertEquals(Instant.parse("2024-03-30T23:00:00Z").toEpochMilli(), from.getMillis());
            assertEquals(Instant.parse("2024-03-31T21:59:59Z").toEpochMilli(), to.getMillis());
            // CDateUtil.format writes the local wall time with a Z suffix rather than the UTC
            // instant, so the ends read as the local day's first and last second.
            assertEquals("2024-03-31T00:00:00Z", CDateUtil.format(from, CDateUtil.FLAG_INCLUDE_TIME));
            assertEquals("2024-03-31T23:59:59Z", CDateUtil.format(to, CDateUtil.FLAG_INCLUDE_TIME));

            // A time just after the change comes back as the same instant, without its milliseconds.
            SimpleDateTime value = new SimpleDateTime();
            long afterChange = Instant.parse("2024-03-31T01:30:00.500Z").toEpochMilli();
            value.setMillis(afterChange);
            // 01:30:00.500 UTC falls just after the change; at UTC+2 it is 03:30 local, so the
            // hour is 3 and the 500 ms are dropped.
            assertEquals(3, value.hour);
            assertEquals(afterChange - 500, value.getMillis());

            // A new date keeps the time of day in local time, in summer as in winter.
            value.setMillis(Instant.parse("2024-01-15T13:15:16Z").toEpochMilli());
            value.setDate(2024, Calendar.JUNE, 1);
            // 13:15:16 UTC in winter is 14:15:16 local at UTC+1; on a summer date the local time
            // stays 14:15:16, now at UTC+2, which is 12:15:16 UTC.
            assertEquals(Instant.parse("2024-06-01T12:15:16Z").toEpochMilli(), value.getMillis());
            assertEquals("01.06.2024 14:15:16", CDateUtil.formatDisplay(value));

            // Without a date there is no value (a date field that was cleared).
            value.reset();
            assertFalse(value.hasDate());
            // After reset the value reads 0 ms and its display is null, so a cleared date is not
            // shown as the epoch.
            assertEquals(0L, value.getMillis());
            assertNull(CDateUtil.formatDisplay(value));
            CDateUtil.parse("2024-06-01", value);
            assertTrue(value.hasDate());
            // Parsing a bare date gives local midnight, which at UTC+2 is 22:00 UTC the day
            // before.
            assertEquals(Instant.parse("2024-05-31T22:00:00Z").toEpochMilli(), value.getMillis());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void listTemplateGalleryIsFoundOnlyAsADirectField() throws Exception {
        // Only an object with type imageset and this source counts as the gallery; the text field
        // in the template shares the source and must not count.
        JSONObject gallery = new JSONObject().put("type", "imageset").put("source", "gerätebilder");
        JSONObject template = new JSONObject("{groups:[{id:'a'},{sections:[{fields:[{type:'text',source:'gerätebilder'}]},"
                + "{fields:[{type:'number'}]}]}]}");
        assertFalse(MSMScenarioUtil.hasGasDeviceGallery(template));

        // Appending the gallery to the fields of the second section in the second group makes it a
        // direct field of the template.
        template.getJSONArray("groups").getJSONObject(1).getJSONArray("sections").getJSONObject(1).getJSONArray("fields").put(gallery);
        assertTrue(MSMScenarioUtil.hasGasDeviceGallery(template));

        // A gallery inside a button's own scenario is not a field of the template.
        JSONObject nested = new JSONObject("{groups:[{sections:[{fields:[{type:'button',data:{value:{groups:[{sections:[{fields:["
                + gallery + "]}]}]}}}]}]}]}");
        // Here the gallery sits inside a button's own scenario under data.value, which must not be
        // searched; a null template also yields false.
        assertFalse(MSMScenarioUtil.hasGasDeviceGallery(nested));
        assertFalse(MSMScenarioUtil.hasGasDeviceGallery(null));
    }

    @Test
    public void demoScenarioOffersTheFeatureDemos() {
        JSONObject features = null;
        // If the stack held several TFeatures groups, the last one found would be checked.
        for (TGroup group : TStack.INSTANCE.groups) {
            if (group instanceof TFeatures) {
                features = group.getGroup();
            }
        }
        assertNotNull("TStack lists no TFeatures", features);
        String json = features.toString();
        assertTrue(json, json.contains("\"Features\""));
        assertTrue(json, json.contains("Auftrags-ID") && json.contains("Geräte-ID"));
        assertTrue(json, json.contains("GPS-Zeiterfassung"));
    }

    /** Whether an unlock attempt still runs on its worker thread (StartController lets one run at a time). */
    private static boolean unlockRunning() {
        // busy is a static field, so getBoolean takes null as its target; a missing field fails
        // the test with an AssertionError.
        try {
            Field busy = StartController.class.getDeclaredField("busy");
            busy.setAccessible(true);
            return busy.getBoolean(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
