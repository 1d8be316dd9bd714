/*
 * Checks the form's automated fields on one job, mostly numbered 1006 in the stub server's
 * records. Each test logs in, starts the job, and taps controls by their visible text, mostly
 * names taken from the form definition. It reads fields back through value, which finds a field by
 * its placeholder. Work that goes through the server is awaited with App.waitFor, polling a
 * dialog's texts, a field or a file. The scenarios cover a GPS arrival, restoring a job value,
 * begin, end and duration stamps, server processes and additions, equipment lookup by serial,
 * parametrisation and gateway de-parametrisation, and opening documents. viewed reads back the
 * file behind the last view intent, and value is also used by the aggregation test.
 */
package de.garvovel.msm2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import de.garvovel.msm2.gui.widget.top.TopBar;

import java.io.File;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import msm.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The form's automation: GPS time stamp, date events, server processes, additions, equipment, parametrisation, documents. */
@RunWith(RobolectricTestRunner.class)
public class JobEventsTest {

    static final String JOB = "Vor-Ort-Termin – Gartenweg 2";

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0, Path.of("stubs/server/data.json"));
        JobFormTest.grantPermissions();
    }

    @After
    public void stopServer() {
        JobFormTest.endSession();
        server.stop();
    }

    @Test
    public void trackingDateAndRollbackEventsFillTheirFields() {
        Activity job = JobFormTest.startJob(JobFormTest.login(server), JOB);
        View root = job.getWindow().getDecorView();
        LocationManager locations = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // GPS has to be on before the tap, or the location request awaited next would not be made.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        JobFormTest.tap(root, "Ankunft erfassen");
        App.waitFor("position request", () -> !shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.529);
        here.setLongitude(13.388);
        // The fix carries the current time.
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);
        App.idle();
        assertTrue(App.texts(App.dialog()).contains(App.string(R.string.gps_tracking_success_text)));
        // Both coordinates are written into their fields as the simulated fix gave them.
        assertEquals("52.529", value(root, "Breitengrad"));
        assertEquals("13.388", value(root, "Längengrad"));
        // The arrival stamp is ISO-like with a numeric zone offset, for example
        // 2024-03-07T09:15:00+0100.
        assertTrue(value(root, "Ankunftszeit").matches("\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}[+-]\\d{4}"));
        JobFormTest.tap(root, "Ankunft erfassen");
        // A second capture does not overwrite the stamp; the app reports that a position is
        // already present.
        assertTrue(App.texts(App.dialog()).contains(App.string(R.string.gps_tracking_present)));

        assertEquals("7GMT0066677788", value(root, "Alte Zählernummer"));
        App.find(root, EditText.class, "Alte Zählernummer").setText("7GMT0000000000");
        JobFormTest.tap(root, "Auftragswert wiederherstellen");
        // The switch puts back the value the job came with, replacing the text typed over it.
        assertEquals("the switch restores the job's value", "7GMT0066677788", value(root, "Alte Zählernummer"));

        JobFormTest.tap(root, "Beginn setzen");
        // Begin uses the German form dd.MM.yyyy HH:mm:ss.
        assertTrue(value(root, "Arbeitsbeginn").matches("\\d{2}\\.\\d{2}\\.\\d{4} \\d{2}:\\d{2}:\\d{2}"));
        // 90 * 60_000 ms is 5,400,000 ms, so begin is put 90 minutes before now.
        String begin = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.GERMANY).format(new Date(System.currentTimeMillis() - 90 * 60_000L));
        App.find(root, EditText.class, "Arbeitsbeginn").setText(begin);
        JobFormTest.tap(root, "Ende setzen");
        // End minus begin is then 01:30:00; only 01:30:0 is checked, so up to nine seconds passing
        // between the lines still passes.
        assertTrue(value(root, "Arbeitsdauer"), value(root, "Arbeitsdauer").startsWith("01:30:0"));
    }

    @Test
    public void serverProcessAndOrderAdditionsWriteBackIntoTheForm() {
        Activity job = JobFormTest.startJob(JobFormTest.login(server), JOB);
        View root = job.getWindow().getDecorView();
        // Input with spaces around it and in lower case, to see what the process receives and what
        // comes back.
        App.find(root, EditText.class, "Zählernummer eingeben").setText(" 7gmt0066677788 ");
        JobFormTest.tap(root, "Zähler prüfen");
        App.waitFor("process answer", () -> App.texts(App.dialog()).contains("Zählerprüfung"));
        // The server's message has the number uppercased, with the spaces around it kept.
        assertTrue(App.texts(App.dialog()).contains("Zähler  7GMT0066677788  für Auftrag 1006 geprüft."));
        App.click(App.dialog(), App.string(R.string.button_ok));
        // The request carries the input exactly as typed.
        assertEquals(" 7gmt0066677788 ", server.posted("PROCESS", 1006).getAsJsonArray("parameters").get(0).getAsJsonObject().get("value").getAsString());
        // The field receives the number trimmed and uppercased.
        assertEquals("7GMT0066677788", value(root, "Zählernummer eingeben"));
        assertEquals("OK 7GMT0066677788", value(root, "Ergebnis der Prüfung"));
        assertEquals("the date the server sends back as it was read", "07.03.2024", value(root, "Prüfdatum wählen"));
        // The status text Geprüft appears in the job screen after the check.
        assertTrue(App.texts(job).contains("Geprüft"));

        JobFormTest.tap(root, "Zusatzdaten laden");
        // Additions arrive asynchronously; waiting on one field is enough before reading the
        // other.
        App.waitFor("additions", () -> "G10".equals(value(root, "Typ vom Server")));
        assertEquals("Heizungsraum", value(root, "Ort vom Server"));

        JobFormTest.tap(root, "Messung anfordern");
        // The server rejects the process messung, and its error text must be part of the
        // additions-failed dialog.
        App.waitFor("process error", () -> App.texts(App.dialog()).toString().contains(App.string(R.string.additions_failed)));
        assertTrue(App.texts(App.dialog()).toString(), App.texts(App.dialog()).toString().contains("Prozess 'messung' gibt es nicht"));
        // The control that starts the process is still on the screen after the failure.
        assertTrue(App.texts(job).contains("Messung anfordern"));
    }

    @Test
    public void equipmentSyncedThenFoundBySerial() {
        Activity menu = JobFormTest.login(server);
        // The sync is reached through the top bar's edit action, whose menu holds the equipment
        // option.
        JobFormTest.withTag(menu.getWindow().getDecorView(), TopBar.Action.EDIT).performClick();
        App.idle();
        JobFormTest.pick(App.string(R.string.option_sync_equipment));
        File equipment = new File(RuntimeEnvironment.getApplication().getFilesDir(), "equipment/project_10.json");
        // Waits for the synced list, stored under the app's files directory as
        // equipment/project_10.json, before the job starts.
        App.waitFor("equipment file", equipment::exists);
        Activity job = JobFormTest.startJob(menu, JOB);
        View root = job.getWindow().getDecorView();
        JobFormTest.tap(root, "Equipment suchen");
        View dialog = App.dialog();
        List<EditText> input = new java.util.ArrayList<>();
        JobFormTest.collect(dialog, EditText.class, input);
        input.get(0).setText("100200300");
        App.click(dialog, App.string(R.string.button_search));
        // The serial matches more than one entry, so a choice is shown; the test waits until
        // Gasdruckregler is offered.
        App.waitFor("two entries with the serial", () -> App.texts(App.dialog()).contains("Gasdruckregler"));
        JobFormTest.pick("Gasdruckregler");
        assertEquals("Gasdruckregler", value(root, "Equipment-Typ"));
        // Choosing the entry fills both the type and the calibration term fields.
        assertEquals("2032", value(root, "Eichfrist"));
        assertTrue(App.texts(App.dialog()).contains(App.string(R.string.equipment_success)));
    }

    @Test
    public void installParametrisationShowsTheServersAnswer() {
        Activity job = JobFormTest.startJob(JobFormTest.login(server), JOB);
        View root = job.getWindow().getDecorView();
        JobFormTest.tap(root, "Einbau parametrieren");
        // Waits until the parametrisation dialog shows success; the same dialog must also show the
        // install text.
        App.waitFor("parametrisation result", () -> App.texts(App.dialog()).contains(App.string(R.string.parametri_success)));
        assertTrue(App.texts(App.dialog()).contains(App.string(R.string.parametri_install)));
    }

    @Test
    public void jobDocumentsAndDeviceManualAreDownloadedAndOpened() throws Exception {
        Activity job = JobFormTest.startJob(JobFormTest.login(server), JOB);
        View root = job.getWindow().getDecorView();
        JobFormTest.tap(root, "Auftragsdokumente");
        // The document list comes from the server, so the test waits until the entry Anfahrt is in
        // the dialog.
        App.waitFor("document list", () -> App.texts(App.dialog()).toString().contains("Anfahrt"));
        JobFormTest.pick("Anfahrt.txt");
        // peek does not consume the started intent, so viewed can still read it afterwards.
        App.waitFor("document opened", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals("Zufahrt über den Hof, Tor links.\n", viewed());
        // The document list is dismissed, leaving no dialog in the way when the manual list is
        // opened.
        ShadowDialog.getLatestDialog().dismiss();
        App.idle();

        JobFormTest.tap(root, "Gerätehandbuch");
        App.waitFor("manual list", () -> App.texts(App.dialog()).contains("Wartungsplan_VC206.csv"));
        JobFormTest.pick("Wartungsplan_VC206.csv");
        App.waitFor("manual opened", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals("intervall;arbeit\n12;Brenner reinigen\n24;Abgasweg prüfen\n", viewed());
    }

    @Test
    public void deParametrisationStartsThenPollsUntilDone() {
        Activity job = JobFormTest.startJob(JobFormTest.login(server), JOB);
        View root = job.getWindow().getDecorView();
        JobFormTest.tap(root, "Gateway deparametrieren");
        // The wait title is shown while the request runs; its disappearance means the answer has
        // come.
        App.waitFor("start answer", () -> !App.texts(App.dialog()).contains(App.string(R.string.title_wait)));
        assertTrue(App.texts(App.dialog()).contains(App.string(R.string.de_param_start_success)));
        JsonObject put = server.posted("DE_PARAM_PUT", 1006);
        // The start request carries the process number, the external job number and the time of
        // de-parametrisation from the job's data.
        assertEquals("9900123000003", put.get("vorgangsnummer").getAsString());
        assertEquals("EXT-77006", put.get("auftragsnummerExtern").getAsString());
        assertEquals("091500", put.get("deparametrierZeitpunkt").getAsString());
        // A successful start selects the started switch.
        assertTrue(App.find(root, TextView.class, "Deparametrierung gestartet").isSelected());
        App.click(App.dialog(), App.string(R.string.button_ok));
        JobFormTest.tap(root, "Gateway deparametrieren");
        App.waitFor("status answer", () -> !App.texts(App.dialog()).contains(App.string(R.string.title_wait)));
        // The second tap asks for the status; the server still reports the process as running, so
        // the done switch stays off.
        assertTrue(App.texts(App.dialog()).contains(App.string(R.string.de_param_process_in_progress)));
        assertTrue(!App.find(root, TextView.class, "Deparametrierung abgeschlossen").isSelected());
        App.click(App.dialog(), App.string(R.string.button_ok));
        JobFormTest.tap(root, "Gateway deparametrieren");
        App.waitFor("status answer", () -> !App.texts(App.dialog()).contains(App.string(R.string.title_wait)));
        // The third status request is answered as done, and the done switch is selected.
        assertTrue(App.texts(App.dialog()).contains(App.string(R.string.de_param_process_success)));
        assertTrue(App.find(root, TextView.class, "Deparametrierung abgeschlossen").isSelected());
    }

    @Test
    public void rightGatewayPinSetsBothSwitchesWithoutARequest() {
        Activity job = JobFormTest.startJob(JobFormTest.login(server), JOB);
        View root = job.getWindow().getDecorView();
        App.find(root, EditText.class, "PIN vom Gateway").setText("39e1a568"); // sha1("EMH0012345678"), last 8
        JobFormTest.tap(root, "Gateway deparametrieren");
        // The success dialog is checked at once, with no wait, after the tap with the PIN typed
        // in.
        assertTrue(App.texts(App.dialog()).contains(App.string(R.string.de_param_process_success)));
        assertTrue(App.find(root, TextView.class, "Deparametrierung gestartet").isSelected());
        assertTrue(App.find(root, TextView.class, "Deparametrierung abgeschlossen").isSelected());
    }

    /** The text of the file the app opened last with a view intent (file provider root "files"). */
    static String viewed() throws Exception {
        // getNextStartedActivity removes the intent from the queue, so each call reads the next
        // started activity.
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The URI's path begins with the provider root files; the rest is a path under the app's
        // files directory, so files/a/b.txt maps to getFilesDir()/a/b.txt.
        List<String> path = view.getData().getPathSegments();
        assertEquals("files", path.get(0));
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), String.join("/", path.subList(1, path.size())));
        // The file is read whole and decoded as UTF-8.
        return new String(java.nio.file.Files.readAllBytes(file.toPath()), java.nio.charset.StandardCharsets.UTF_8);
    }

    /** The text of the field with the placeholder. */
    static String value(View root, String placeholder) {
        // Throws through App.find if no TextView has the placeholder.
        return App.find(root, TextView.class, placeholder).getText().toString();
    }
}
