/*
 * Exercises the actions on one job's detail screen, with the stub server recording what the app
 * sends. One test picks a new date and time through the platform pickers, adds a comment, and
 * checks both the request and the server's stored job. The other books a futile trip with a
 * reason, a classification, a comment, a camera photo and a simulated GPS fix. It then confirms
 * the hand-back offer and checks the synchronized hand-back text and the job's status on the
 * server. The helper after finds an input by the label placed just before it.
 */
package de.garvovel.msm2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.nio.file.Path;
import java.time.LocalDate;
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

/** The job detail screen's actions: change the date, book a futile trip, hand the job back. */
@RunWith(RobolectricTestRunner.class)
public class JobDetailTest {

    /**
     * Title used to open the job from the list; the posts it causes are recorded under job number
     * 1001.
     */
    static final String JOB = "Zählerwechsel G4 – Musterstraße 1";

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
    public void changeDateSendsTheNewAppointment() {
        // firstLogin is given the stub server's URL, so the app talks to this test's server.
        Activity detail = JobFormTest.openJob(App.firstLogin(server.url()), JOB);
        View root = detail.getWindow().getDecorView();
        JobFormTest.tap(root, App.string(R.string.job_detail_change_date));
        View dialog = App.dialog();
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        // The date field is the view right after the label "date" in the dialog; clicking it opens
        // a DatePickerDialog, fetched as the latest dialog.
        after(dialog, App.string(R.string.date)).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so March, which LocalDate gives as 3, is passed as 2.
        date.updateDate(tomorrow.getYear(), tomorrow.getMonthValue() - 1, tomorrow.getDayOfMonth());
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the pick reach the change-date dialog before the time field is opened, so the
        // latest dialog is then the time picker.
        App.idle();
        after(dialog, App.string(R.string.time)).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(10, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle();
        ((EditText) after(dialog, App.string(R.string.comment))).setText("Kunde ab 10 Uhr da");
        App.click(dialog, App.string(R.string.button_ok));
        // The request is sent off the main thread, so the test polls until a JOB_DATES_CREATE post
        // for 1001 exists.
        App.waitFor("JOB_DATES_CREATE", () -> server.posted("JOB_DATES_CREATE", 1001) != null);
        JsonObject sent = server.posted("JOB_DATES_CREATE", 1001).getAsJsonArray("termine").get(0).getAsJsonObject();
        // LocalDate prints as year-month-day, so the prefix has the form yyyy-MM-ddT10:30:00;
        // anything after the seconds is not checked.
        assertTrue(sent.toString(), sent.get("terminStart").getAsString().startsWith(tomorrow + "T10:30:00"));
        assertEquals("Kunde ab 10 Uhr da", sent.get("terminBemerkung").getAsString());
        // Besides the request, the job kept in the stub store must carry the comment.
        assertEquals("Kunde ab 10 Uhr da", server.store().job(1001).get("terminBemerkung").getAsString());
    }

    @Test
    public void futileTripWithReasonPhotoAndPositionThenHandBack() throws Exception {
        Activity menu = App.firstLogin(server.url());
        Activity detail = JobFormTest.openJob(menu, JOB);
        View root = detail.getWindow().getDecorView();
        JobFormTest.tap(root, App.string(R.string.job_detail_reach_button));
        View dialog = App.dialog();
        JobFormTest.tap(dialog, App.string(R.string.reason));
        JobFormTest.pick("Kunde nicht angetroffen");
        JobFormTest.tap(dialog, App.string(R.string.classification));
        JobFormTest.pick("Zugang verschlossen");
        // After the add-comment action has been tapped, the first EditText collected from the
        // dialog is used as the comment field.
        JobFormTest.tap(dialog, App.string(R.string.reach_add_comment));
        List<EditText> edits = new ArrayList<>();
        JobFormTest.collect(dialog, EditText.class, edits);
        edits.get(0).setText("Niemand öffnet");
        JobFormTest.tap(dialog, App.string(R.string.reach_add_photo));
        JobFilesTest.answerCamera(detail);
        LocationManager locations = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // GPS is enabled before OK, because the test then waits for a GPS location request.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        App.click(dialog, App.string(R.string.button_ok));
        // A simulated fix reaches only listeners that are already registered, so the test waits
        // for the app's request first.
        App.waitFor("position request", () -> !shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.5321);
        here.setLongitude(13.3849);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);
        App.idle();
        App.waitFor("JOB_FUTILE_REACH", () -> server.posted("JOB_FUTILE_REACH", 1001) != null);
        JsonObject trip = server.posted("JOB_FUTILE_REACH", 1001).getAsJsonObject("vergeblicheAnfahrten").getAsJsonArray("vergeblicheAnfahrtInfo").get(0).getAsJsonObject();
        // The reason and classification picked by name must be sent as the ids 2 and 22.
        assertEquals(2, trip.get("grundId").getAsInt());
        assertEquals(22, trip.get("subgrundId").getAsInt());
        assertEquals("Niemand öffnet", trip.get("kommentar").getAsString());
        // The latitude is sent as a string and compared as text.
        assertEquals("52.5321", trip.get("latitude").getAsString());
        String photo = trip.getAsJsonArray("dateinamen").get(0).getAsString();
        // The photo travels apart from the trip; its name in dateinamen is used to wait for the
        // file on the server.
        App.waitFor("photo of the trip", () -> server.store().file(1001, photo) != null);
        assertEquals("Kunde nicht angetroffen", server.store().job(1001).getAsJsonArray("vergeblicheAnfahrten").get(0).getAsJsonObject().get("grund").getAsString());

        // After the trip is booked, the app offers to hand the job back.
        assertTrue(App.texts(App.dialog()).contains(App.string(R.string.hand_back_text)));
        App.click(App.dialog(), App.string(R.string.button_yes));
        // Moves the activity lifecycle by hand, from the finishing detail screen back to the menu.
        JobFilesTest.returned(detail, menu);
        JobFormTest.synchronize(menu);
        // The hand-back is recorded under 0, not a job number; the body holds its jobs in the
        // array auftraege.
        App.waitFor("JOB_HAND_BACK", () -> server.posted("JOB_HAND_BACK", 0) != null);
        // The sent text joins the reason and the comment with ": ".
        assertEquals("Kunde nicht angetroffen: Niemand öffnet", server.posted("JOB_HAND_BACK", 0).getAsJsonArray("auftraege").get(0).getAsJsonObject().get("auftragsrueckgabe").getAsString());
        assertEquals("zurueckgegeben", server.store().job(1001).get("_status").getAsString());
    }

    /** The view that follows the label in its layout. */
    static View after(View root, String label) {
        // Fails if no TextView shows the label; the parent is cast to ViewGroup, which holds for a
        // view that has siblings.
        TextView title = App.find(root, TextView.class, label);
        ViewGroup parent = (ViewGroup) title.getParent();
        // The view at the next index is returned; for a label that is the last child, getChildAt
        // gives null.
        return parent.getChildAt(parent.indexOfChild(title) + 1);
    }
}
