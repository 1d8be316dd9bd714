/*
 * Native accessor that supplies the integer value behind the Capture signal.
 */
package io.belvofen.sdk.noleser;

class NoLeserSwigJNI {
	public final static native int Capture_get();
}
