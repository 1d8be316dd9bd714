package io.belvofen.sdk;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * A preview on the device's back camera that hands every preview frame to the listener as NV21
 * data, the format the camera delivers by default.
 */
@SuppressWarnings("deprecation")
class CameraLeser extends PreviewView2 {
    private static final String TAG2 = CameraLeser.class.getName();
    private Camera camera;
    // The parameters last sent to the camera; null while no camera is open.
    private Camera.Parameters parameters;

    public CameraLeser(final Context context, final String expiryDate, final boolean evaluation) {
        // A SurfaceView, as in VideoPreview; the camera draws the preview onto its holder.
        super(context, false, expiryDate, evaluation);
    }

    public CameraLeser(final Context context, final AttributeSet attrs, final String expiryDate, final boolean evaluation) {
        super(context, attrs, false, expiryDate, evaluation);
    }

    /**
     * Opens the first back-facing camera and takes the preview size and rotation from it. Without
     * such a camera NO_CAMERA is returned, and LOCKED when it cannot be opened.
     */
    @Override
    protected CameraState prepareCamera() {
        final Camera.CameraInfo info = new Camera.CameraInfo();
        int cameraId = -1;
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                break;
            }
        }
        if (cameraId < 0) {
            return CameraState.NO_CAMERA;
        }
        try {
            camera = Camera.open(cameraId);
        } catch (final RuntimeException e) {
            Log.e(TAG2, "Could not open camera", e);
            return CameraState.LOCKED;
        }

        parameters = camera.getParameters();
        // Surface.ROTATION_0 to ROTATION_270 are 0 to 3.
        final int displayRotation = DisplayUtils.getWindowManager2(getContext()).getDefaultDisplay().getRotation() * 90;
        final Camera.Size size = parameters.getPreviewSize();
        synchronized (sizeLock) {
            previewWidth = size.width;
            previewHeight = size.height;
            rotationDegrees = (info.orientation - displayRotation + 360) % 360;
            scaledSize = null;
        }
        camera.setDisplayOrientation(rotationDegrees);
        if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(parameters);
        }
        // Any camera error after opening counts as a lost connection.
        camera.setErrorCallback((error, errorCamera) -> {
            if (listener != null) {
                listener.onError(this, CameraState.CONNECTION_LOST);
            }
        });
        return CameraState.OK;
    }

    @Override
    protected boolean startPreview() {
        try {
            camera.setPreviewDisplay(surfaceView.getHolder());
            // Frames arrive on the thread that opened the camera. Their data is unrotated; the
            // rotation travels with the frame.
            camera.setPreviewCallback((data, frameCamera) -> {
                if (listener != null) {
                    final ByteBuffer buffer = ByteBuffer.allocateDirect(data.length);
                    buffer.put(data);
                    listener.onFrame(this, new YuvFrame(buffer, previewWidth, previewHeight, rotationDegrees));
                }
            });
            camera.startPreview();
            return true;
        } catch (final IOException | RuntimeException e) {
            Log.e(TAG2, "Could not start preview", e);
        }
        return false;
    }

    @Override
    protected void stopPreview() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
        }
    }

    @Override
    protected void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
            parameters = null;
        }
    }

    @Override
    boolean isZoomSupported() {
        return parameters != null && parameters.isZoomSupported();
    }

    @Override
    public boolean isTorchSupported() {
        if (parameters == null) {
            return false;
        }
        final List<String> flashModes = parameters.getSupportedFlashModes();
        return flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH);
    }

    @Override
    public boolean setTorch(final boolean torch) {
        if (!isTorchSupported()) {
            return false;
        }
        parameters.setFlashMode(torch ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
        return true;
    }

    @Override
    boolean isSnapshotSupported() {
        return false;
    }

    @Override
    public int getDisplayRotation() {
        return rotationDegrees;
    }

    @Override
    public boolean isAutoFocusSupported() {
        return parameters != null && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO);
    }

    /**
     * The boxes are in rotated preview coordinates; the camera wants areas in its own unrotated
     * coordinates from -1000 to 1000. The matrix maps camera to preview coordinates, its inverse
     * the other way. Boxes beyond the camera's maximum, or outside the frame, are left out.
     */
    @Override
    boolean applyFocusAreas(final List<RectF> boxes) {
        if (parameters == null || parameters.getMaxNumFocusAreas() == 0) {
            return false;
        }
        final Point size = getPreviewSize();
        final Matrix cameraToPreview = new Matrix();
        cameraToPreview.setRotate(rotationDegrees);
        cameraToPreview.postScale(size.x / 2000f, size.y / 2000f);
        cameraToPreview.postTranslate(size.x / 2f, size.y / 2f);
        final Matrix previewToCamera = new Matrix();
        cameraToPreview.invert(previewToCamera);

        final List<Camera.Area> areas = new ArrayList<>();
        for (final RectF box : boxes) {
            if (areas.size() == parameters.getMaxNumFocusAreas()) {
                break;
            }
            final RectF mapped = new RectF();
            previewToCamera.mapRect(mapped, box);
            final Rect area = new Rect();
            mapped.round(area);
            if (area.intersect(-1000, -1000, 1000, 1000)) {
                areas.add(new Camera.Area(area, 1000));
            }
        }
        if (areas.isEmpty()) {
            return false;
        }
        parameters.setFocusAreas(areas);
        camera.setParameters(parameters);
        return true;
    }
}
