/*
 * With a back-facing camera registered in Robolectric's camera shadow, the test logs in, switches
 * the scanner setting from ML-KIT to Z-XING and opens a job's scan field. Tapping the field's icon
 * starts the scanner over the form. The test then waits for the scanner view's camera, feeds it
 * one synthetic preview frame holding a QR code, and expects the scanner to finish and the field
 * to hold the decoded text.
 */
package de.garvovel.msm2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import de.garvovel.base.gui.widget.icon.IconView;
import de.garvovel.feature.app.barcode.BarcodeActivity2;

import java.nio.file.Path;
import java.util.Arrays;

import me.dm7.barcodescanner.core.CameraWrapper;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

import msm.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

/** With Z-XING chosen in the settings, the ZXing scanner decodes the camera's frame into the field. */
@RunWith(RobolectricTestRunner.class)
public class BarcodeZXingTest {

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
    public void zxingChosenInTheSettingsReadsTheCameraFrame() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Activity menu = DeviceInputTest.firstLogin(server.url(), "messtechnik@example.org", "Messen#2024");
        View root = menu.getWindow().getDecorView();
        App.click(root, App.string(R.string.title_settings));
        tap(root, "ML-KIT");
        DeviceInputTest.clickItem(App.dialog(), "Z-XING");
        App.click(root, App.string(R.string.title_job_overview));
        Activity form = DeviceInputTest.openJob(menu, "Messtechnik – Messweg 7");
        EditText field = App.find(form.getWindow().getDecorView(), EditText.class, "Zählernummer scannen");
        App.find((View) field.getParent(), IconView.class, null).performClick();

        Activity scanner = App.over();
        assertEquals(BarcodeActivity2.class, scanner.getClass());
        ZXingScannerView view = App.find(scanner.getWindow().getDecorView(), ZXingScannerView.class, null);
        // The wrapper field is read by reflection because the test needs the Camera inside it, and
        // polling lets the view open its camera on its own schedule.
        App.waitFor("the camera", () -> ReflectionHelpers.getField(view, "mCameraWrapper") != null);
        Camera camera = ((CameraWrapper) ReflectionHelpers.getField(view, "mCameraWrapper")).mCamera;
        SurfaceView preview = App.find(view, SurfaceView.class, null);
        DeviceInputTest.showSurface(preview);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The frame is built at the camera's own preview size, so its byte layout matches what the
        // preview callback delivers.
        shadowOf(camera).invokePreviewCallback(frame(size.width, size.height, "1SAG2019110251"));
        // The scanner finishing itself is the only sign of a decoded code that is awaited.
        App.waitFor("the scanned code", () -> scanner.isFinishing());

        // back(true) hands the scanner's result code and intent to the form below, whose field the
        // assertion then reads.
        App.back(true);
        assertEquals("1SAG2019110251", field.getText().toString());
    }

    /** A camera preview frame (NV21) that shows the QR code of the text in its middle. */
    static byte[] frame(int width, int height, String text) throws WriterException {
        byte[] frame = new byte[width * height * 3 / 2];
        // NV21 is width*height luma bytes followed by half as many interleaved V/U bytes; chroma
        // at 128 is neutral and luma at 255 is white, so the frame starts blank white.
        Arrays.fill(frame, (byte) 128);
        Arrays.fill(frame, 0, width * height, (byte) 255);
        // The code is half the shorter side; for 640x480 that is 240, centred at offsets
        // (640-240)/2 = 200 and (480-240)/2 = 120.
        int side = Math.min(width, height) / 2;
        BitMatrix code = new QRCodeWriter().encode(text, com.google.zxing.BarcodeFormat.QR_CODE, side, side);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                if (code.get(x, y)) {
                    // Dark modules only set luma to black; chroma stays neutral.
                    frame[(y + (height - side) / 2) * width + x + (width - side) / 2] = 0;
                }
            }
        }
        return frame;
    }

    /** Taps the control that shows the text. */
    static void tap(View root, String text) {
        View view = App.find(root, TextView.class, text);
        // The label may not be clickable itself, so the climb stops at the first ancestor with a
        // click listener.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        App.idle();
    }

}
