package io.belvofen.sdk;

/**
 * NONE captures directly; FLASH is the only animated choice.
 */
public enum CaptureAnimation {
    /**
     * No animation, just capture
     */
    NONE,
    FLASH
}
