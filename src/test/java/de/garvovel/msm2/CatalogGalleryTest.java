/*
 * Logs in, waits for the device export import, opens job 1008 and adds a gas device, which shows
 * the catalog dialog. The test answers the app's image-capture request by writing a JPEG to the
 * app's temporary image file and returning RESULT_OK, then checks the gallery holds one image. It
 * then filters for a device, applies the first search result, and checks that the job's new list
 * item shows the device's type, the photo beside its add button, and a saved photo file in the
 * job's image folder.
 */
package de.garvovel.msm2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import de.garvovel.detail.ui.field.UIImageView;
import de.garvovel.msm2.db.dao.DeviceDao;
import de.garvovel.msm2.util.image.ImageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Path;

import msm.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The catalog opened from a job's gas device list: photos in its gallery, the chosen device applied to the new list item. */
@RunWith(RobolectricTestRunner.class)
public class CatalogGalleryTest {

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
    public void photosTakenInTheCatalogGoWithTheAppliedDeviceIntoTheNewListItem() {
        Activity menu = JobListTest.login(server);
        // The catalog search later relies on the imported devices, so all five are awaited first.
        App.waitFor("the device export imported", () -> DeviceDao.INSTANCE.getCount() == 5);
        JobListTest.tapJob(menu, JobListTest.JOB_1008);
        App.click(App.dialog(), App.string(R.string.button_yes));
        Activity job = App.waitForNext();
        App.click(job.getWindow().getDecorView(), "Gasgerät hinzufügen");

        View catalog = App.dialog();
        App.click(catalog, App.string(R.string.catalog_show_gallery));
        App.find(catalog, View.class, App.string(R.string.catalog_empty_gallery));
        App.click(catalog, App.string(R.string.catalog_new_picture));
        // Taking the next started-for-result activity from the shadow both checks the request and
        // keeps the intent needed to answer it.
        ShadowActivity.IntentForResult camera = shadowOf(job).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        photo(ImageUtil.getInternalTemporaryImageFile());
        // The result carries no data, so the app gets the photo only through the file written just
        // before.
        shadowOf(job).receiveResult(camera.intent, Activity.RESULT_OK, null);
        App.idle();
        assertEquals(null, App.findOrNull(catalog, View.class, App.string(R.string.catalog_empty_gallery)));
        assertEquals(1, count(catalog, UIImageView.class));

        App.click(catalog, App.string(R.string.catalog_back));
        App.type(catalog, App.string(R.string.catalog_filter_hint_1), "Wolf");
        // The gallery button's label now carries the photo count, showing the photo is kept after
        // leaving the gallery.
        App.find(catalog, View.class, App.string(R.string.catalog_show_gallery) + " (1)");
        App.click(catalog, App.string(R.string.catalog_search));
        App.waitFor("the result list", () -> App.findOrNull(catalog, ListView.class, null) != null);
        ListView results = App.find(catalog, ListView.class, null);
        // The row view for position 0 comes straight from the adapter and is passed with id 0.
        results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
        App.idle();
        App.click(catalog, App.string(R.string.catalog_apply));

        View item = job.getWindow().getDecorView();
        App.find(item, EditText.class, "CGB-2-20");
        assertEquals("the photo and the add button", 2, count(item, UIImageView.class));
        // Only files ending in _Bestandsfoto_1.jpg count; listFiles returns null for a missing
        // folder, which the assertion covers.
        File[] images = new File(RuntimeEnvironment.getApplication().getFilesDir(), "jobs/1008/images").listFiles((dir, name) -> name.endsWith("_Bestandsfoto_1.jpg"));
        assertTrue(images != null && images.length >= 1 && images[0].length() > 0);
    }

    /**
     * Invisible views and everything below them count as zero, as App's find also skips hidden
     * views.
     */
    private static int count(View view, Class<?> type) {
        if (view.getVisibility() != View.VISIBLE) {
            return 0;
        }
        int n = type.isInstance(view) ? 1 : 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                n += count(((ViewGroup) view).getChildAt(i), type);
            }
        }
        return n;
    }

    /** The camera app writes its photo to the file it was given. */
    private static void photo(File file) {
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 120, 40));
        // The temporary file's folder may not exist yet; an IO failure fails the test instead of
        // being declared.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
