/*
 * Holds one camera frame as an NV21 byte buffer with its width, height and rotation, which
 * Leser.processFrame passes to native code. toBitmap turns the frame into a rotated Bitmap by way
 * of JPEG compression.
 */
package io.belvofen.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

class YuvFrame {
    private static final String TAG = "io.belvofen.sdk.b";
    private final ByteBuffer buffer;
    private final int height;
    private final int rotation;
    private final int width;

    YuvFrame(ByteBuffer bytes, int width, int height, int rotation) {
        this.width = width;
        this.height = height;
        this.buffer = bytes;
        this.rotation = rotation;
        // NV21 frames hold 1.5 bytes per pixel
        double expected = width * height * 1.5d;
        // A mismatch is only logged: 640x480 expects 460800 bytes, and any other capacity still
        // builds the frame.
        if (bytes.capacity() != (int) expected) {
            Log.e(YuvFrame.TAG, "buffer length mismatch! Expected: " + expected + " got: " + buffer.capacity());
        }
    }

    ByteBuffer getBuffer() {
        return buffer;
    }

    int getHeight() {
        return height;
    }

    int getRotation() {
        return rotation;
    }

    Bitmap toBitmap() {
        // buffer.array() requires a ByteBuffer with an accessible backing array.
        YuvImage image = new YuvImage(buffer.array(), ImageFormat.NV21, width, height, null);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Encoding to JPEG at quality 90 and decoding it again is how the NV21 bytes become a
        // Bitmap.
        image.compressToJpeg(new Rect(0, 0, width, height), 90, stream);
        byte[] jpeg = stream.toByteArray();
        Bitmap decoded = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        Matrix matrix = new Matrix();
        // Rotation is in degrees; createBitmap with filtering on produces the rotated copy.
        matrix.postRotate(rotation);
        return Bitmap.createBitmap(
                decoded,
                0, 0,
                decoded.getWidth(), decoded.getHeight(),
                matrix,
                true
        );
    }

    int getWidth() {
        return width;
    }
}
