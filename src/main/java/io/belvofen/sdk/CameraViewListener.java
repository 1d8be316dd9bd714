/*
 * Callbacks that receive a LeserView on camera error, on readiness and on layout changes.
 */
package io.belvofen.sdk;

public interface CameraViewListener {
    void onCameraError(LeserView leserView);

    void onCameraReady(LeserView leserView);

    void onLayoutChanged(LeserView leserView, boolean changed, int left, int top, int right, int bottom);
}
