/*
 * Immutable record of torch state, zoom, elapsed seconds and frame number, set only through the
 * package-private constructor.
 */
package io.belvofen.sdk;

public final class Metadata {

    public final boolean torchOn;

    public final double zoom;

    public final double secondsSinceStart;

    public final int frameNumber;

    Metadata(boolean torchOn, double zoom, double seconds, int frame) {
        this.torchOn = torchOn;
        this.zoom = zoom;
        secondsSinceStart = seconds;
        frameNumber = frame;
    }
}
