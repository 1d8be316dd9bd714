package io.belvofen.sdk;

/**
 * The first value reports a successful start; every other value names a failure.
 */
public enum CameraState {
    /**
     * Start up successful.
     */
    OK,
    /**
     * Device has no camera!
     */
    NO_CAMERA,
    /**
     * Device is currently using its camera already.
     */
    LOCKED,
    /**
     * Camera is not OK and could not start capturing.
     */
    INCOMPATIBLE,
    /**
     * Not even enough memory to start up.
     */
    OUT_OF_MEMORY,

    CANNOT_START_PREVIEW,

    CONNECTION_LOST,
}
