package io.belvofen.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A preview that shows one still bitmap instead of a camera and hands it to the listener as an
 * NV21 frame, again and again like the frames of VideoPreview.
 */
class ImageLeser extends PreviewView2 {
    private Bitmap image;
    private ByteBuffer frameBuffer;
    private Timer frameTimer;

    public ImageLeser(final Context context, final String expiryDate, final boolean evaluation) {
        // A SurfaceView, as in VideoPreview; the bitmap is drawn onto its surface.
        super(context, false, expiryDate, evaluation);
    }

    /**
     * Takes the preview size from the bitmap and converts it to NV21 once. Odd sizes lose their
     * last column or row, since NV21 holds one V/U pair per 2x2 block. A null bitmap leaves the
     * preview without a frame, and prepareCamera then reports NO_CAMERA.
     */
    void setImage(final Bitmap image) {
        this.image = image;
        if (image == null) {
            frameBuffer = null;
            return;
        }
        synchronized (sizeLock) {
            previewWidth = image.getWidth() & ~1;
            previewHeight = image.getHeight() & ~1;
            scaledSize = null;
        }
        frameBuffer = toNv21(image, previewWidth, previewHeight);
    }

    @Override
    protected CameraState prepareCamera() {
        return frameBuffer == null ? CameraState.NO_CAMERA : CameraState.OK;
    }

    @Override
    protected boolean startPreview() {
        // The surface is laid out at the preview rect, which has the bitmap's proportions, so the
        // bitmap is stretched to fill it.
        final Canvas canvas = surfaceView.getHolder().lockCanvas();
        if (canvas != null) {
            canvas.drawBitmap(image, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
            surfaceView.getHolder().unlockCanvasAndPost(canvas);
        }
        // Same timing as VideoPreview: first frame after 120 ms, then every 40 ms.
        frameTimer = new Timer(true);
        frameTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFrame(ImageLeser.this, new YuvFrame(frameBuffer, previewWidth, previewHeight, 0));
                }
            }
        }, 120, 40);
        return true;
    }

    @Override
    protected void stopPreview() {
        if (frameTimer != null) {
            frameTimer.cancel();
            frameTimer = null;
        }
    }

    /**
     * Nothing to release: the bitmap and its frame stay for the next start.
     */
    @Override
    protected void releaseCamera() {
    }

    /**
     * ARGB to NV21 with the integer BT.601 coefficients of VideoPreview: the Y plane, then V/U
     * pairs from the even rows and columns. The values stay within 16..240, so nothing is clamped.
     */
    private static ByteBuffer toNv21(final Bitmap bitmap, final int width, final int height) {
        final int[] argb = new int[width * height];
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);
        final byte[] nv21 = new byte[width * height * 3 / 2];
        int uvIndex = width * height;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                final int pixel = argb[y * width + x];
                final int r = (pixel >> 16) & 0xff;
                final int g = (pixel >> 8) & 0xff;
                final int b = pixel & 0xff;
                nv21[y * width + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if (y % 2 == 0 && x % 2 == 0) {
                    nv21[uvIndex++] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    nv21[uvIndex++] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                }
            }
        }
        // Direct, like the frames of VideoPreview.
        final ByteBuffer buffer = ByteBuffer.allocateDirect(nv21.length);
        buffer.put(nv21);
        return buffer;
    }

    @Override
    boolean isZoomSupported() {
        return false;
    }

    @Override
    public boolean isTorchSupported() {
        return false;
    }

    @Override
    public boolean setTorch(final boolean torch) {
        return false;
    }

    @Override
    boolean isSnapshotSupported() {
        return false;
    }

    @Override
    public int getDisplayRotation() {
        return 0;
    }

    @Override
    public boolean isAutoFocusSupported() {
        return false;
    }

    @Override
    boolean applyFocusAreas(final List<RectF> focusAreas) {
        return false;
    }
}
