/*
 * Checks the photo gallery and the signature field of a job's form from the camera request to the
 * upload. The test fills the form up to the gallery and answers the camera request with a
 * generated 1600x1200 JPEG. It names, views and renames the photo, draws a signature stroke, then
 * finalizes and synchronizes. On the server it checks the uploaded files, their order in the job's
 * file list, the photo's width and a dark stroke in the signature. The static helpers are shared
 * with other tests: back and returned move the activity lifecycle when a screen closes, draw sends
 * a touch stroke, tile picks a gallery tile, and answerCamera plays the camera app.
 */
package de.garvovel.msm2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;

import de.garvovel.base.gui.widget.icon.IconView;
import de.garvovel.base.gui.widget.view.TouchImageView;
import de.garvovel.detail.ui.UINavigation;
import de.garvovel.detail.ui.field.UIImageView;
import de.garvovel.msm2.gui.activity.ImageActivity;
import de.garvovel.msm2.gui.widget.dialog.signature.SignatureDialogView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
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
import org.robolectric.shadows.ShadowActivity;

/** Photos and the signature of a job's form: taken, viewed, stored and uploaded with the job. */
@RunWith(RobolectricTestRunner.class)
public class JobFilesTest {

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
    public void photoAndSignatureAreStoredAndUploaded() throws Exception {
        Activity job = JobFormTest.startJob(JobFormTest.login(server), JobFormTest.JOB);
        View root = job.getWindow().getDecorView();
        JobFormTest.fillFirstPage(root, "Erika Prüferin", "7ELS9636042229", "12.3");
        JobFormTest.page(job, UINavigation.Action.NEXT);
        JobFormTest.page(job, UINavigation.Action.NEXT);
        // The jump past the unfilled page asks for confirmation, answered with yes.
        App.click(App.dialog(), App.string(R.string.button_yes));
        JobFormTest.addDevice(root, "Gastherme VC 206");

        takePicture(job);
        App.type(App.dialog(), App.string(R.string.job_image_request_name), "Zähler vorher");
        App.click(App.dialog(), App.string(R.string.button_save));
        // The first image tile that holds a photo, not the camera button.
        UIImageView photo = tile(job, UIImageView::isImage);
        // The thumbnail is decoded asynchronously, so the test polls until the tile has a bitmap.
        App.waitFor("thumbnail", photo::hasBitmap);
        photo.performClick();
        App.idle();
        JobFormTest.pick(App.string(R.string.option_view));
        Activity image = App.waitForNext();
        // Viewing opens ImageActivity with a single zoomable view.
        assertEquals(ImageActivity.class, image.getClass());
        List<TouchImageView> full = new ArrayList<>();
        JobFormTest.collect(image.getWindow().getDecorView(), TouchImageView.class, full);
        assertEquals(1, full.size());
        Bitmap shown = ((BitmapDrawable) full.get(0).getDrawable()).getBitmap();
        // The camera wrote a 1600-pixel-wide image, but 1024 is shown, so the stored photo is
        // scaled down; the upload is checked at the same width.
        assertEquals(1024, shown.getWidth());
        back(image, job);
        photo.performClick();
        App.idle();
        JobFormTest.pick(App.string(R.string.option_edit));
        // Editing brings up the naming dialog again; the new name is what must be uploaded.
        App.find(App.dialog(), EditText.class, App.string(R.string.job_image_request_name)).setText("Zähler nachher");
        App.click(App.dialog(), App.string(R.string.button_save));

        JobFormTest.tap(root, App.string(R.string.option_sign));
        View dialog = App.dialog();
        List<SignatureDialogView> pads = new ArrayList<>();
        JobFormTest.collect(dialog, SignatureDialogView.class, pads);
        // Four points, (20,60), (120,30), (220,90) and (300,40), make one stroke.
        draw(pads.get(0), 20, 60, 120, 30, 220, 90, 300, 40);
        List<IconView> icons = new ArrayList<>();
        JobFormTest.collect(dialog, IconView.class, icons);
        // The last IconView collected from the dialog is pressed to keep the signature.
        icons.get(icons.size() - 1).performClick();
        App.idle();

        JobFormTest.tap(root, App.string(R.string.option_show_review));
        App.click(App.dialog(), App.string(R.string.button_yes));
        JobFormTest.tap(root, App.string(R.string.option_finalize_job));
        App.click(App.dialog(), App.string(R.string.button_yes));
        JobFormTest.synchronize(App.waitForNext());
        // Exactly two FILE_POST uploads for job 1005 mean both the photo and the signature were
        // sent.
        App.waitFor("photo and signature uploaded", () -> server.store().postedAll("FILE_POST", 1005).size() == 2);
        JsonObject posted = server.posted("JOB_POST", 1005);
        String photoFile = JobFormTest.data(posted, "p-fotos").getAsJsonArray("values").get(0).getAsJsonObject().get("path").getAsString();
        String signatureFile = JobFormTest.data(posted, "p-unterschrift").get("value").getAsString();
        assertEquals("Zähler nachher", JobFormTest.data(posted, "p-fotos").getAsJsonArray("values").get(0).getAsJsonObject().get("name").getAsString());
        // The job's file list has the photo first and the signature second.
        assertEquals("[\"" + photoFile + "\",\"" + signatureFile + "\"]", posted.get("dateien").toString());
        byte[] jpeg = server.store().file(1005, photoFile);
        assertEquals(1024, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
        byte[] png = server.store().file(1005, signatureFile);
        Bitmap signature = BitmapFactory.decodeByteArray(png, 0, png.length);
        // Decoding the PNG and finding a dark pixel shows the drawn stroke made it into the file.
        assertTrue("the stroke is in the signature", hasDarkPixel(signature));
    }

    /**
     * Scans column by column and stops at the first pixel that is mostly opaque (alpha over 128)
     * with red, green and blue each under 80. The camera photo's color rgb(40,120,200) would not
     * count, because green 120 is not under 80.
     */
    static boolean hasDarkPixel(Bitmap bitmap) {
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int c = bitmap.getPixel(x, y);
                if (Color.alpha(c) > 128 && Color.red(c) < 80 && Color.green(c) < 80 && Color.blue(c) < 80) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Presses back on the screen and returns to the one below it, as Android does. */
    static void back(Activity top, Activity below) {
        // The activity handles back itself; the lifecycle of both screens is then moved on by
        // returned.
        top.onBackPressed();
        returned(top, below);
    }

    /** The finishing screen on top goes away and the one below it comes back. */
    static void returned(Activity top, Activity below) {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Fails unless the top screen has already called finish.
        assertTrue(top.isFinishing());
        // Same order as on a device: the top pauses, the one below restarts, starts and resumes,
        // then the top stops and is destroyed.
        instrumentation.callActivityOnPause(top);
        instrumentation.callActivityOnRestart(below);
        instrumentation.callActivityOnStart(below);
        instrumentation.callActivityOnResume(below);
        instrumentation.callActivityOnStop(top);
        instrumentation.callActivityOnDestroy(top);
        // Runs what the lifecycle calls queued on the main looper.
        App.idle();
    }

    /** A finger stroke through the points (x, y pairs) on the pad. */
    static void draw(View pad, int... points) {
        long t = SystemClock.uptimeMillis();
        // The stroke begins at the first pair; an empty array fails here with an index error.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, points[0], points[1], 0));
        for (int i = 2; i < points.length; i += 2) {
            // Each move event is 10 ms per array index later; with 8 values the moves are at t+20,
            // t+40 and t+60. With an odd count the last x has no y, and reading it fails.
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10L, MotionEvent.ACTION_MOVE, points[i], points[i + 1], 0));
        }
        // The up event at t plus 10 ms per value is at t+80 for 8 values, at the last pair.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + points.length * 10L, MotionEvent.ACTION_UP, points[points.length - 2], points[points.length - 1], 0));
        App.idle();
        // the next frame on the screen draws the pad
        pad.draw(new Canvas(Bitmap.createBitmap(Math.max(pad.getWidth(), 1), Math.max(pad.getHeight(), 1), Bitmap.Config.ARGB_8888)));
    }

    static UIImageView tile(Activity job, java.util.function.Predicate<UIImageView> which) {
        List<UIImageView> tiles = new ArrayList<>();
        JobFormTest.collect(job.getWindow().getDecorView(), UIImageView.class, tiles);
        // The first tile in layout order that matches; throws NoSuchElementException if none does.
        return tiles.stream().filter(which).findFirst().orElseThrow();
    }

    /** Presses the gallery's camera tile and answers the camera intent as the camera app does. */
    static void takePicture(Activity job) throws Exception {
        // The camera tile is the gallery's button tile; pressing it sends the capture intent.
        tile(job, UIImageView::isButton).performClick();
        App.idle();
        answerCamera(job);
    }

    /** Answers the camera intent the activity sent as the camera app does: writes the named file. */
    static void answerCamera(Activity job) throws Exception {        ShadowActivity.IntentForResult request = shadowOf(job).getNextStartedActivityForResult();
        // The pending request is taken from the activity's queue, so a second call without a new
        // request fails here.
        assertNotNull("no camera request", request);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
        // The app chooses the output URI, and the picture has to be written there.
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap photo = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        // A plain 1600x1200 fill, wider than the 1024 pixels the app is expected to store.
        photo.eraseColor(Color.rgb(40, 120, 200));
        // The file provider's root "pictures" is the app's external Pictures folder (res/xml paths).
        assertEquals("pictures", output.getPathSegments().get(0));
        // The file takes its name from the URI's last path segment, so the app finds it under the
        // name it chose.
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        try (OutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 90; the try block closes the stream before the result is delivered.
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result intent is empty, since the picture is already in the output file.
        shadowOf(job).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        App.idle();
    }
}
