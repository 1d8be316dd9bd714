/*
 * Makes a single attempt to load the native libraries. It first loads a checker library to confirm
 * NEON support, and loads the main SDK library only if that succeeds. Every later call returns the
 * result of the first attempt.
 */
package io.belvofen.sdk;

import android.util.Log;

final class NativeLibraryHelper {
    private static final String TAG = NativeLibraryHelper.class.getName();

    private static boolean loadAttempted;
    private static boolean loaded;

    static boolean loadNativeLibraries() {
        if (loadAttempted) {
            return loaded;
        }
        // Set before anything loads, so a failed attempt is not repeated.
        loadAttempted = true;

        boolean neonSupported = false;
        try {
            System.loadLibrary("c++_shared");
            System.loadLibrary("neon-checker");
            neonSupported = isNeonSupported();
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "belvofen-sdk is not supported on this architecture");
            Logger2.error(TAG, "belvofen-sdk is not supported on this architecture", e);
        }

        // A link failure above also leaves neonSupported false, so both cases stop here with
        // loaded still false.
        if (!neonSupported) {
            Log.e(TAG, "belvofen-sdk is not supported on this architecture as NEON is not available.");
            return false;
        }

        loaded = false;
        try {
            System.loadLibrary("c++_shared");
            System.loadLibrary("belvofenSDK");
            loaded = true;
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "belvofen-sdk is not supported on this architecture");
            Logger2.error(TAG, "belvofen-sdk is not supported on this architecture", e);
        }

        return loaded;
    }

    private static native boolean isNeonSupported();

}
