/*
 * Native accessor that supplies the integer value of MeterLeserSignals.ManualCapture.
 */
package io.belvofen.sdk.meterleser;

class MeterLeserSwigJNI {
    public final static native int ManualCapture_get();
}
