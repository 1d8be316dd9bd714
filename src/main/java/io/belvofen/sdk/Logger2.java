/*
 * Thin static wrappers over android.util.Log, one per level (debug, info, verbose, error); the
 * private constructor keeps the class from being instantiated, and each call passes tag and
 * message straight through.
 */
package io.belvofen.sdk;

import android.util.Log;

/**
 * The SDK's logging calls, routed to android.util.Log.
 */
final class Logger2 {

    private Logger2() {
    }

    static void debug(final String tag, final String message) {
        Log.d(tag, message);
    }

    static void info(final String tag, final String message) {
        Log.i(tag, message);
    }

    /**
     * Verbose trace output.
     */
    static void log(final String tag, final String message) {
        Log.v(tag, message);
    }

    static void error(final String tag, final String message, final Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
