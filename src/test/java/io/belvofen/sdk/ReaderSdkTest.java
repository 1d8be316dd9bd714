/*
 * Tests the reader SDK's meter screen with no native engine and no licence key, and its frame
 * clock. The first test starts the app through splash and login and registers a back camera. It
 * hands two fields to BelvofenController, opens the started BelvofenActivity and drives the
 * preview surface and one camera frame by hand. It checks that the screen stays open and overlays
 * a "not possible" message. The second test checks that FrameClock starts from zero, freezes on
 * stop and restarts on start.
 */
package io.belvofen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import de.garvovel.feature.job.belvofen.BelvofenActivity;
import de.garvovel.feature.job.belvofen.BelvofenController;
import de.garvovel.feature.job.belvofen.BelvofenField;
import de.garvovel.msm2.gui.activity.LoginActivity;
import de.garvovel.msm2.gui.activity.SplashActivity;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

/** The reader SDK without its native engine and without a licence key, on the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ReaderSdkTest {

    @Test
    public void meterScreenWithoutEngineStaysOpenAndShowsThatReadingIsNotPossible() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Splash and then login are set up first, as after a normal launch; login takes the intent
        // the splash started.
        Robolectric.buildActivity(SplashActivity.class).setup();
        idle();
        Robolectric.buildActivity(LoginActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // A back camera with id 0, mounted at 90 degrees, so the preview has a camera to open.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        // Granted up front so the screen opens the camera without a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);

        // A job's meter and barcode fields, as UIBelvofenController hands them on: their configs need the engine.
        BelvofenController.INSTANCE.start(List.of(field(BelvofenField.Type.READING), field(BelvofenField.Type.BARCODE)));
        // Runs the controller's start, which launches the meter screen; its intent is taken next.
        idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        BelvofenActivity screen = Robolectric.buildActivity(BelvofenActivity.class, intent).setup().get();
        idle();
        // Without an engine the screen must not close itself.
        assertFalse(screen.isFinishing());
        LeserView leser = find(screen.getWindow().getDecorView(), LeserView.class);
        CameraLeser preview = find(leser, CameraLeser.class);

        // The window shows the preview surface; the camera starts and delivers an NV21 frame.
        SurfaceView surface = find(preview, SurfaceView.class);
        // Robolectric does not run surface callbacks on its own, so each registered callback is
        // told the surface was created and sized.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.OPAQUE, surface.getWidth(), surface.getHeight());
        }
        // Reads the private camera field by reflection; null means the preview never opened a
        // camera.
        Camera camera = (Camera) read(preview, CameraLeser.class, "camera");
        assertNotNull("no camera opened", camera);
        assertTrue(shadowOf(camera).isPreviewing());
        // No overlay before the first frame.
        assertNull(preview.getOverlayText());
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 needs width × height × 3/2 bytes; for example a 640×480 preview gives 460,800
        // bytes.
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        idle();

        // The overlay is read only after idle, since the frame's handling runs on the main looper.
        String text = preview.getOverlayText();
        assertNotNull("nothing shown on the preview", text);
        assertTrue(text, text.startsWith("Lesing is not possible."));
        // No reader was made, so the licence was never accepted. (isArchitectureSupported() is not asked here:
        // it would switch the text off for every later LeserView in this process.)
        assertNull(read(leser, LeserView.class, "leser"));
    }

    @Test
    public void frameClockCountsFromStartAndHoldsAtStop() throws Exception {
        FrameClock clock = new FrameClock();
        assertEquals(0.0, clock.getSeconds(), 0.0);
        clock.start();
        Thread.sleep(30);
        double running = clock.getSeconds();
        assertTrue(String.valueOf(running), running >= 0.03 && running < 5);
        clock.stop();
        double stopped = clock.getSeconds();
        Thread.sleep(30);
        assertEquals(stopped, clock.getSeconds(), 0.0);
        // A second stop must not move the frozen value.
        clock.stop();
        assertEquals(stopped, clock.getSeconds(), 0.0);
        // Start counts from zero again, so the reading drops below the stopped one.
        clock.start();
        assertTrue(clock.getSeconds() < stopped);
    }

    private static BelvofenField field(BelvofenField.Type type) throws Exception {
        // The constructor (type, name, index, list) is not public, so it is opened by reflection;
        // the name is the lowercase type name and no list is passed.
        Constructor<BelvofenField> constructor = BelvofenField.class.getDeclaredConstructor(BelvofenField.Type.class, String.class, int.class, List.class);
        constructor.setAccessible(true);
        return constructor.newInstance(type, type.name().toLowerCase(), BelvofenField.NO_INDEX, null);
    }

    private static Object read(Object object, Class<?> type, String name) throws Exception {
        // Looks the field up on the given class rather than the object's class, so a private field
        // of a superclass can be read.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    /**
     * Depth-first in child order, counting the root itself; returns the first match or null.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void idle() {
        // Runs every task queued on the main looper, so work posted by the app finishes before the
        // next step.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
