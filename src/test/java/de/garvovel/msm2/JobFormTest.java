/*
 * Drives a whole job through the app against a StubServer. Before each test a fresh server starts
 * and every manifest permission is granted. The test logs in with a PIN, opens and starts the job
 * the server knows as 1005, then fills, checks and finishes its scenario form; after the test the
 * session is ended before the server stops. The static helpers find views by text, tag or type in
 * the window tree and act on them, mostly followed by App.idle(). The posted form is read back
 * from the server's record of requests, and the offline tests switch the device's networks to show
 * that finished work waits for a later synchronization or is dropped once the server withdraws the
 * job.
 */
package de.garvovel.msm2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.ListView;

import de.garvovel.detail.ui.UINavigation;
import de.garvovel.msm2.app.session.SessionManager;
import de.garvovel.msm2.gui.detail.Job_detail.JobDetailActivity;
import de.garvovel.msm2.gui.detail.job.JobActivity;
import de.garvovel.msm2.gui.widget.top.TopBar;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import msm.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Working a job: open it from the list, start it, fill its scenario form and finish it. */
@RunWith(RobolectricTestRunner.class)
public class JobFormTest {

    /**
     * Row text of the job under test; starting it posts a JOB_START whose first order carries the
     * id 1005, which the checks use to find the job on the server.
     */
    static final String JOB = "Anlagenprüfung – Lindenallee 7";

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0, Path.of("stubs/server/data.json"));
        grantPermissions();
    }

    @After
    public void stopServer() {
        // The session ends while the server still runs, and the logout resets the shared
        // SessionManager so the next test's login starts from no session.
        JobFormTest.endSession();
        server.stop();
    }

    @Test
    public void fillFormFinishAndServerHoldsTheValues() {
        Activity job = startJob(JobFormTest.login(server), JOB);
        assertEquals(JobActivity.class, job.getClass());
        // The test waits for the start request; JOB_START is looked up under 0, whereas JOB_POST
        // is later looked up under the job id 1005, which here sits inside the request's auftraege
        // array.
        App.waitFor("JOB_START", () -> server.posted("JOB_START", 0) != null);
        assertEquals(1005, server.posted("JOB_START", 0).getAsJsonArray("auftraege").get(0).getAsJsonObject().get("auftragId").getAsLong());
        View root = job.getWindow().getDecorView();

        fillFirstPage(root, "Erika Prüferin", "7ELS9636042229", "12.3");
        enter(root, "Faktor", "2");
        List<String> texts = App.texts(job);
        // The reading 12.3 comes back formatted as 12.30 and the factor 2 as 2.0, and the field
        // computed from both shows 24.6, that is 12.3 × 2, before any page change.
        assertTrue(texts.toString(), texts.contains("12.30") && texts.contains("2.0") && texts.contains("24.6"));
        page(job, UINavigation.Action.NEXT);

        tap(root, "Datum wählen");
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month, so 4 appears as month 05 in both the shown and the
        // posted date; the positive button then applies it as a user would.
        date.updateDate(2024, 4, 17);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle();
        tap(root, "Zeit wählen");
        // The time dialog's number pickers are counted in depth-first order: the first is set to
        // 14 and the second to 6, and the later check expects 14:30, so the second picker's values
        // are not plain minutes.
        turn(App.dialog(), 0, 14);
        turn(App.dialog(), 1, 6);
        App.click(App.dialog(), App.string(R.string.button_apply));
        // The placeholder shows until a result is picked; the check after picking expects it gone.
        assertTrue("shown while no result is chosen", App.texts(job).contains("Ergebnis noch offen"));
        tap(root, "Ergebnis wählen");
        pick("Bestanden");
        // Hausflur ends up posted as the single choice o-flur, while Korrosion and Undicht are
        // both posted, in that order, as m-rost and m-undicht.
        tap(root, "Hausflur");
        tap(root, "Korrosion");
        tap(root, "Undicht");
        // Tapping this checkbox raises a question that the following yes confirms; the field is
        // then posted as true.
        tap(root, "Absperreinrichtung geprüft");
        App.click(App.dialog(), App.string(R.string.button_yes));
        texts = App.texts(job);
        assertTrue(texts.toString(), texts.contains("17.05.2024") && texts.contains("14:30") && texts.contains("Bestanden"));
        assertFalse(texts.contains("Ergebnis noch offen"));
        page(job, UINavigation.Action.NEXT);

        // The third page shows values the test never typed, 22,5 with a comma decimal and G4, next
        // to their labels.
        assertTrue(App.texts(job).containsAll(List.of("Druck (mbar)", "22,5", "Zählertyp", "G4")));
        addDevice(root, "Gastherme VC 206");
        // After the device is added, the Zusatzangaben section takes a remark and is closed with
        // the confirm option, and the device name stays listed.
        tap(root, "Zusatzangaben");
        enter(root, "Bemerkung zur Prüfung", "Anlage sauber");
        tap(root, App.string(R.string.option_confirm));
        assertTrue(App.texts(job).contains("Gastherme VC 206"));

        finish(root);
        // Finishing leads back to the menu, and the synchronization chosen there is what sends the
        // form; the wait then polls the server's requests for the upload of job 1005.
        synchronize(App.waitForNext());
        App.waitFor("JOB_POST", () -> server.posted("JOB_POST", 1005) != null);
        // data() searches the whole posted scenario by field id, so the checks do not depend on
        // which page or section holds a field; 12.3 is posted as the string 12.30, while the
        // computed 24.6 is a number compared with a tolerance of 0.001.
        JsonObject posted = server.posted("JOB_POST", 1005).getAsJsonObject("szenarioDaten");
        assertEquals("Erika Prüferin", data(posted, "p-pruefer").get("value").getAsString());
        assertEquals("7ELS9636042229", data(posted, "p-zaehler").get("value").getAsString());
        assertEquals("12.30", data(posted, "p-stand").get("value").getAsString());
        assertEquals(24.6, data(posted, "p-verbrauch").get("value").getAsDouble(), 0.001);
        assertEquals("2024-05-17", data(posted, "p-datum").get("value").getAsString());
        assertEquals("14:30", data(posted, "p-zeit").get("value").getAsString());
        assertEquals("e-ok", data(posted, "p-ergebnis").getAsJsonObject("value").get("id").getAsString());
        assertEquals("o-flur", data(posted, "p-ort").getAsJsonObject("value").get("id").getAsString());
        assertEquals("[\"m-rost\",\"m-undicht\"]", ids(data(posted, "p-maengel").getAsJsonArray("values")));
        assertTrue(data(posted, "p-absperr").get("value").getAsBoolean());
        // The device list's values are searched again with data() to reach the field inside the
        // added entry.
        assertEquals("Gastherme VC 206", data(data(posted, "p-geraete").get("values"), "g-bezeichnung").get("value").getAsString());
        assertEquals("Anlage sauber", data(posted, "z-bemerkung").get("value").getAsString());
        // The server's store now records the job as abgeschlossen; the offline test expects offen
        // while nothing has been posted.
        assertEquals("abgeschlossen", server.store().job(1005).get("_status").getAsString());
    }

    @Test
    public void requiredRangeAndFormatChecksWarnAndBlockFinishing() {
        Activity job = startJob(JobFormTest.login(server), JOB);
        View root = job.getWindow().getDecorView();
        // The meter number 7GMT00123 is rejected once Done is sent, and only the first line of the
        // multi-line format message has to appear among the dialog's texts.
        enter(root, "Zählernummer neu", "7GMT00123");
        assertTrue(dialogText().contains(App.string(R.string.format_error_din_43863_5).split("\n")[0]));
        App.click(App.dialog(), App.string(R.string.button_ok));
        // This value is typed without the Done action, and the activity is told through its shadow
        // that the field has focus, so pressing NEXT is what handles the pending input.
        EditText reading = App.find(root, EditText.class, "Stand in m³");
        reading.requestFocus();
        shadowOf(job).setCurrentFocus(reading);
        reading.setText("5000");
        page(job, UINavigation.Action.NEXT);
        // The typed 5000 shows as 1000.00 after paging, and the warning dialog lists the missing
        // inspector, the rejected meter number and the out-of-range reading.
        assertTrue(App.texts(job).contains("1000.00"));
        String hint = dialogText();
        assertTrue(hint, hint.contains("Prüfer: " + App.string(R.string.warn_input_missing)));
        assertTrue(hint, hint.contains("Neuer Zähler: " + App.string(R.string.warn_invalid_format)));
        assertTrue(hint, hint.contains("Zählerstand: " + App.string(R.string.warn_out_of_range)));
        // Answering no keeps the first page; showing() then returns the notice about the too-big
        // value, skipping the warning dialog just dismissed.
        App.click(App.dialog(), App.string(R.string.button_no));
        View tooBig = showing();
        assertTrue(App.texts(tooBig).contains(App.string(R.string.job_numeric_value_too_big)));
        App.click(tooBig, App.string(R.string.button_ok));
        assertTrue(App.texts(job).contains("Eingaben"));

        fillFirstPage(root, "Erika Prüferin", "7ELS9636042229", "12.3");
        // The navigation menu jumps by name straight to the Listen page, past the page with date
        // and time.
        page(job, UINavigation.Action.MENU);
        pick("Listen");
        assertTrue(App.texts(job).contains("Listen"));
        // The summary is refused with the obligatory-field text naming the empty device list, and
        // OK leaves the form on the same page.
        tap(root, App.string(R.string.option_show_review));
        hint = dialogText();
        assertTrue(hint, hint.contains(App.string(R.string.job_obligatory_main_text)) && hint.contains("Geräte: " + App.string(R.string.warn_input_missing)));
        App.click(App.dialog(), App.string(R.string.button_ok));
        assertTrue(App.texts(job).contains("Listen"));

        addDevice(root, "Gastherme VC 206");
        // With a device added, the remaining gap is the time on the page headed (Termin und
        // Auswahl); dialogText() joins heading and entry with a newline, which this check relies
        // on. Answering no leaves the summary closed, so no finalize option is found.
        tap(root, App.string(R.string.option_show_review));
        hint = dialogText();
        assertTrue(hint, hint.contains("(Termin und Auswahl)\nUhrzeit: " + App.string(R.string.warn_input_missing)));
        App.click(App.dialog(), App.string(R.string.button_no));
        assertTrue(App.findOrNull(root, TextView.class, App.string(R.string.option_finalize_job)) == null);
        assertTrue(App.texts(job).contains("Gastherme VC 206"));
    }

    @Test
    public void workFinishedOfflineIsKeptAndSentWhenTheNetworkIsBack() throws Exception {
        Activity menu = finishOffline("Offline Prüfer");
        // The form was finished with the network off, so synchronizing and letting the app run for
        // 1.5 s must post nothing and leave the job offen on the server.
        synchronize(menu);
        // A fixed pause is used because the check is that something does not happen, which waiting
        // for a condition cannot show.
        pause(1500);
        assertEquals(null, server.posted("JOB_POST", 1005));
        assertEquals("offen", server.store().job(1005).get("_status").getAsString());

        // Once the network is back, the next synchronization uploads the kept form, with the
        // reading 7.5 formatted as 7.50.
        network(true);
        synchronize(menu);
        App.waitFor("JOB_POST", () -> server.posted("JOB_POST", 1005) != null);
        JsonObject posted = server.posted("JOB_POST", 1005).getAsJsonObject("szenarioDaten");
        assertEquals("Offline Prüfer", data(posted, "p-pruefer").get("value").getAsString());
        assertEquals("7.50", data(posted, "p-stand").get("value").getAsString());
    }

    @Test
    public void jobWithdrawnOnTheServerIsDroppedInsteadOfUploaded() throws Exception {
        Activity menu = finishOffline("Erika Prüferin");
        // The finished-jobs list holds the job while offline; the test waits until it is listed
        // before changing the server.
        tap(menu.getWindow().getDecorView(), App.string(R.string.title_finished_jobs));
        View list = menu.getWindow().getDecorView();
        App.waitFor("finished job listed", () -> App.texts(list).contains(JOB));

        // The job is withdrawn on the server before reconnecting, so the synchronization removes
        // it from the list and no JOB_POST arrives for it.
        server.store().withdrawJob(1005);
        network(true);
        synchronize(menu);
        App.waitFor("withdrawn job dropped", () -> !App.texts(list).contains(JOB));
        assertEquals(null, server.posted("JOB_POST", 1005));
    }

    /** Switches every network of the device on or off. */
    static void network(boolean connected) {
        // Both the per-network entries and the active network info are set, so the state reads the
        // same whichever the app asks; true maps to CONNECTED, false to DISCONNECTED.
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        for (Network network : manager.getAllNetworks()) {
            shadowOf(manager.getNetworkInfo(network)).setConnectionStatus(connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        }
        shadowOf(manager.getActiveNetworkInfo()).setConnectionStatus(connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    /** Lets the app and its workers run for the time without waiting for anything. */
    static void pause(long millis) throws InterruptedException {
        // Each round advances the main looper by 20 ms of Robolectric time and sleeps 20 ms of
        // real time so background threads progress; 1500 ms gives at most 75 rounds.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** The window of the dialog shown last that is still showing. */
    static View showing() {
        List<android.app.Dialog> dialogs = ShadowDialog.getShownDialogs();
        // The walk goes back from the newest shown dialog because ShadowDialog also lists dialogs
        // already dismissed; with none showing, the test fails.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                return dialogs.get(i).getWindow().getDecorView();
            }
        }
        throw new AssertionError("no dialog showing");
    }

    static String dialogText() {
        // Joining with newlines lets a check match a heading together with the text after it, as
        // in the review warnings.
        return String.join("\n", App.texts(App.dialog()));
    }

    static String show(Activity a) {
        // Each newline inside a text becomes a bar, so the whole screen reads as one line.
        return App.texts(a).toString().replace('\n', '|');
    }

    static void fillFirstPage(View root, String name, String meter, String reading) {
        // Each field is committed with Done before the next one is filled.
        enter(root, "Name des Prüfers", name);
        enter(root, "Zählernummer neu", meter);
        enter(root, "Stand in m³", reading);
    }

    /** Adds an entry to the extendable list of devices through its sub-form. */
    static void addDevice(View root, String name) {
        tap(root, "Gerät hinzufügen");
        enter(root, "Gerätebezeichnung", name);
        tap(root, App.string(R.string.option_confirm));
    }

    /** Shows the summary and finishes the job there, confirming the question. */
    static void finish(View root) {
        // The finalize option is reached through the summary; this helper expects no warning
        // question in between, unlike finishOffline.
        tap(root, App.string(R.string.option_show_review));
        tap(root, App.string(R.string.option_finalize_job));
        App.click(App.dialog(), App.string(R.string.button_yes));
    }

    /** The data object of the field with the id anywhere in the posted scenario. */
    static JsonObject data(JsonElement e, String id) {
        // Depth-first search: an object matches when its id equals the one sought and it also has
        // a type key; objects with a matching id but no type are searched inside instead. The
        // first match in key order wins, and null means none.
        if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("id") && id.equals(o.get("id").getAsString()) && o.has("type")) {
                return o.getAsJsonObject("data");
            }
            for (String key : o.keySet()) {
                JsonObject found = data(o.get(key), id);
                if (found != null) {
                    return found;
                }
            }
        } else if (e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) {
                JsonObject found = data(item, id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String ids(JsonArray options) {
        JsonArray ids = new JsonArray();
        // Keeps only each option's id, in array order, and renders them as JSON text such as
        // ["m-rost","m-undicht"].
        options.forEach(o -> ids.add(o.getAsJsonObject().get("id")));
        return ids.toString();
    }

    /** Opens the job from the list and starts it: the form screen. */
    static Activity startJob(Activity menu, String name) {
        Activity detail = openJob(menu, name);
        // The start option on the detail screen opens the form screen, which waitForNext returns.
        App.click(detail.getWindow().getDecorView(), App.string(R.string.option_start_job));
        return App.waitForNext();
    }

    /** Presses the navigation bar's button for the action. */
    static void page(Activity activity, UINavigation.Action action) {
        // Navigation buttons are found by their tag, which is the action itself; a missing or
        // disabled button fails the test instead of being clicked.
        View button = withTag(activity.getWindow().getDecorView(), action);
        assertNotNull("no navigation " + action, button);
        assertTrue("navigation " + action + " disabled", button.isEnabled());
        button.performClick();
        App.idle();
    }

    static View withTag(View root, Object tag) {
        // An invisible view hides its whole subtree, so buttons of hidden pages or bars are never
        // matched; otherwise the first match in depth-first order is returned.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (tag.equals(root.getTag())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withTag(((ViewGroup) root).getChildAt(i), tag);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Types the value into the field with the hint and ends the input with the keyboard's Done. */
    static void enter(View root, String hint, String value) {
        // Focus is taken before the text is set and Done is sent afterwards, so the form handles
        // the value as it would when a user ends the input.
        EditText edit = App.find(root, EditText.class, hint);
        edit.requestFocus();
        edit.setText(value);
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        App.idle();
    }

    /** Taps the text: the nearest clickable view that holds it. */
    static void tap(View root, String text) {
        View view = App.find(root, TextView.class, text);
        // A label is often not clickable itself, so the loop climbs parents until one is; if none
        // is, performClick returns false and the assertion names the text.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        assertTrue("not clickable: " + text, view.performClick());
        App.idle();
    }

    /** Turns the dialog's n-th number picker to the value, as the user's swipe does. */
    static void turn(View dialog, int n, int value) {
        List<NumberPicker> pickers = new ArrayList<>();
        collect(dialog, NumberPicker.class, pickers);
        NumberPicker picker = pickers.get(n);
        int old = picker.getValue();
        // setValue does not notify the picker's listener, so the listener is called by hand with
        // the old and new value, as a swipe would trigger it.
        picker.setValue(value);
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
    }

    /** Picks the entry with the text in the list of the popup shown last. */
    static void pick(String text) {
        List<ListView> lists = new ArrayList<>();
        // Every list inside the dialog is searched; the row view passed to performItemClick is
        // built afresh by the adapter, and a missing entry fails with the dialog's texts.
        collect(App.dialog(), ListView.class, lists);
        for (ListView list : lists) {
            int position = row(list, text);
            if (position >= 0) {
                list.setSelection(position);
                App.idle();
                list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
                App.idle();
                return;
            }
        }
        throw new AssertionError("no entry " + text + " in " + App.texts(App.dialog()));
    }

    static <T extends View> void collect(View root, Class<T> type, List<T> into) {
        // Unlike withTag, this also collects invisible views, and the root itself is included when
        // it has the type.
        if (type.isInstance(root)) {
            into.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                collect(((ViewGroup) root).getChildAt(i), type, into);
            }
        }
    }

    /** The inspector fills and finishes the job without network: the menu shown after. */
    private Activity finishOffline(String inspector) {
        Activity job = startJob(JobFormTest.login(server), JOB);
        View root = job.getWindow().getDecorView();
        fillFirstPage(root, inspector, "7ELS9636042229", "7.5");
        page(job, UINavigation.Action.NEXT);
        // After the second page change a question appears and is answered yes before the device
        // list is filled.
        page(job, UINavigation.Action.NEXT);
        App.click(App.dialog(), App.string(R.string.button_yes));
        addDevice(root, "Zähler G4");
        // The network goes off before the summary, so the job is finished without a connection;
        // the summary's question and the finalize question are both answered yes.
        network(false);
        tap(root, App.string(R.string.option_show_review));
        App.click(App.dialog(), App.string(R.string.button_yes));
        tap(root, App.string(R.string.option_finalize_job));
        App.click(App.dialog(), App.string(R.string.button_yes));
        return App.waitForNext();
    }

    /** Presses "synchronize" in the job list's popup menu. */
    static void synchronize(Activity menu) {
        // The popup button is the top bar view tagged with the EDIT action; its list is then
        // searched for the synchronization entry's text.
        View edit = withTag(menu.getWindow().getDecorView(), TopBar.Action.EDIT);
        assertNotNull("no popup button", edit);
        edit.performClick();
        App.idle();
        pick(App.string(R.string.option_synchronization));
    }

    /** First login of the server's inspector account (the test jobs 1005-1007) with PIN 4711: the menu. */
    static Activity login(StubServer server) {
        App.login(App.start(), server.url(), "inspektor@example.org", "Pruef#2024");
        // The first login asks for a new PIN typed twice, and saving it leads to the menu screen.
        View pin = App.waitForNext().getWindow().getDecorView();
        App.type(pin, App.string(R.string.pin_input_hint_1), "4711");
        App.type(pin, App.string(R.string.pin_input_hint_2), "4711");
        App.click(pin, App.string(R.string.pin_save));
        return App.waitForNext();
    }

    /** Ends the app's session and its background work, so the next test starts like a new device. */
    static void endSession() {
        SessionManager.INSTANCE.logout();
    }

    /** The user has granted the app every permission its manifest asks for. */
    static void grantPermissions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The package info is read with GET_PERMISSIONS so that requestedPermissions is filled.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    /** Taps the row of the job list that shows the text; returns the screen it opens. */
    static Activity openJob(Activity menu, String name) {
        View root = menu.getWindow().getDecorView();
        // The list may appear or fill later, so the wait polls until a ListView exists and one of
        // its rows shows the name.
        App.waitFor("job " + name, () -> App.findOrNull(root, ListView.class, null) != null && row(App.find(root, ListView.class, null), name) >= 0);
        ListView list = App.find(root, ListView.class, null);
        int position = row(list, name);
        list.setSelection(position);
        App.idle();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        return App.waitForNext();
    }

    /** The position of the list's row that shows the text, or -1. */
    static int row(ListView list, String text) {
        // Each row view is built afresh by the adapter and its texts checked, so the cost grows
        // with the list; the first match wins.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (App.texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        return -1;
    }
}
