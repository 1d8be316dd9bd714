/*
 * Exposes the native integer value used for the Pause signal.
 */
package io.belvofen.sdk;

class LeserSwigJNI {
    public static final native int Pause_get();
}
