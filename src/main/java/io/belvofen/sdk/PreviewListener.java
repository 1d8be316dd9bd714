package io.belvofen.sdk;

/**
 * A callback that receives events from a PreviewView2.
 *
 */
interface PreviewListener {
    /**
     * Called after entering the stopped state, only while the view is enabled.
     */
    void onStopped(PreviewView2 preview);

    void onPointChanged(PreviewView2 preview, float x, float y);

    /**
     * Called when the camera could not be prepared.
     */
    void onError(PreviewView2 preview, CameraState error);

    /**
     * Called for preview frames.
     */
    void onFrame(PreviewView2 preview, YuvFrame yuvFrame);
    void onLayout(PreviewView2 preview, boolean changed, int left, int top, int right, int bottom);
    void onCameraReady(PreviewView2 preview);
    /**
     * Called once preview has started.
     */
    void onProcessing(PreviewView2 preview);
}
