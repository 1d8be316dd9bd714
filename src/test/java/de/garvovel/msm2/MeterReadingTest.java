/*
 * Opens the reader screen from the meter field of the measuring job and drives its camera preview
 * through Robolectric shadows. A back camera is registered first, so that the reader's preview
 * starts on it. One empty frame is then passed in, which makes the overlay report that reading is
 * not possible while the screen stays open. The same preview then switches on the torch through
 * the top bar's SUN button. Aborting closes the reader and leaves the field empty.
 */
package de.garvovel.msm2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;

import de.garvovel.base.gui.widget.dialog.DialogAction;
import de.garvovel.base.gui.widget.icon.IconView;
import de.garvovel.feature.job.belvofen.BelvofenActivity;
import de.garvovel.msm2.gui.widget.top.TopBar;

import io.belvofen.sdk.LeserView;

import java.nio.file.Path;

import msm.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

/**
 * Meter reading with the reader SDK from a job's meter field: the reading screen opens on the camera, and without the native
 * engine (and without a licence key) its preview tells the user that reading is not possible; aborting leaves the field empty.
 */
@RunWith(RobolectricTestRunner.class)
public class MeterReadingTest {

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
    public void readingScreenShowsThatReadingIsNotPossibleWithoutTheEngine() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers a back-facing camera at index 0 so the reading screen has a camera to open.
        ShadowCamera.addCameraInfo(0, back);
        Activity form = DeviceInputTest.openMeasuringJob(server.url());
        EditText field = App.find(form.getWindow().getDecorView(), EditText.class, "Zählerstand ablesen");
        // The icon in the meter field's parent layout starts the reader screen.
        App.find((View) field.getParent(), IconView.class, null).performClick();

        Activity reader = App.over();
        assertEquals(BelvofenActivity.class, reader.getClass());
        LeserView leser = App.find(reader.getWindow().getDecorView(), LeserView.class, null);
        // Showing the surface lets the preview start, which the isPreviewing check below needs.
        DeviceInputTest.showSurface(App.find(leser, SurfaceView.class, null));
        Object preview = ReflectionHelpers.getField(leser, "cameraView");
        Camera camera = ReflectionHelpers.getField(preview, "camera");
        assertTrue(shadowOf(camera).isPreviewing());
        Camera.Size size = camera.getParameters().getPreviewSize();
        // One zeroed frame in the default YUV 4:2:0 preview layout, width × height × 3 / 2 bytes
        // (for example 460800 for 640 × 480), makes the screen process a frame and update its
        // overlay.
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        App.idle();
        String shown = ReflectionHelpers.callInstanceMethod(preview, "getOverlayText");
        assertTrue(shown, shown.startsWith("Lesing is not possible."));
        // The failed read does not close the screen; only the abort below does.
        assertFalse(reader.isFinishing());

        // on a camera with a torch, the sun button lights it
        Camera.Parameters parameters = ReflectionHelpers.getField(preview, "parameters");
        // Torch support is declared on the parameters object the preview itself holds, before the
        // SUN button is pressed.
        shadowOf(parameters).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        JobListTest.topBar(reader, TopBar.Action.SUN).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());

        App.click(reader.getWindow().getDecorView(), App.string(DialogAction.ABORT.text));
        assertTrue(reader.isFinishing());
        App.back(false);
        // Aborting returns no reading, so the field keeps its empty text.
        assertEquals("", field.getText().toString());
    }
}
