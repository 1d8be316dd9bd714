/*
 * Formats messages as "[Caller] text" and writes them to Android's Log under one fixed tag,
 * choosing debug, info, warning or error priority. Instances keep a class name for repeated use,
 * while the static methods take a caller that may be a String, a Class or any object, whose class
 * name is then used. trace passes a Throwable along so the stack is printed at error level.
 */
package de.garvovel.base.sys.util;

import android.util.Log;

public class Logger {

    private static final String TAG = "MSM2";

    private static final byte LEVEL_DEBUG = 0;
    private static final byte LEVEL_INFO = 1;
    private static final byte LEVEL_WARNING = 2;
    private static final byte LEVEL_ERROR = 3;

    private final String name;

    /**
     * A null class gives the name unnamed instead of failing.
     */
    public Logger(Class<?> clazz) {
        if (clazz != null) {
            this.name = clazz.getSimpleName();
        } else {
            this.name = "unnamed";
        }
    }

    public void debug(Object data) {
        log(LEVEL_DEBUG, name, data);
    }

    public void info(Object data) {
        log(LEVEL_INFO, name, data);
    }

    public void warn(Object data) {
        log(LEVEL_WARNING, name, data);
    }

    public void error(Object data) {
        log(LEVEL_ERROR, name, data);
    }

    public static void debug(Object caller, Object data) {
        log(LEVEL_DEBUG, caller, data);
    }

    public static void info(Object caller, Object data) {
        log(LEVEL_INFO, caller, data);
    }

    public static void warn(Object caller, Object data) {
        log(LEVEL_WARNING, caller, data);
    }

    public static void error(Object caller, Object data) {
        log(LEVEL_ERROR, caller, data);
    }

    public static void trace(Object caller, Object data, Throwable ex) {
        log(LEVEL_ERROR, caller, data, ex);
    }

    private static void log(byte level, Object caller, Object data) {
        log(level, caller, data, null);
    }

    private static void log(byte level, Object caller, Object data, Throwable error) {
        // Null data is dropped silently at every level, even when an error is passed to trace.
        if (data == null) {
            return;
        }
        String text;
        if (caller != null) {
            if (caller instanceof String) {
                // Instances land here, because they pass their stored name as a String.
                text = "[" + caller + "] ";
            } else if (caller instanceof Class<?>) {
                text = "[" + ((Class<?>) caller).getSimpleName() + "] ";
            } else {
                text = "[" + caller.getClass().getSimpleName() + "] ";
            }
        } else {
            text = "";
        }
        if (data instanceof Throwable) {
            // Only the message of a Throwable is logged, so one without a message prints as
            // "null"; trace is needed to see the stack.
            text += ((Throwable) data).getMessage();
        } else if (data instanceof String) {
            text += ((String) data);
        } else {
            text += data.toString();
        }
        switch (level) {
            case LEVEL_DEBUG:
                Log.d(TAG, text);
                break;
            case LEVEL_INFO:
                Log.i(TAG, text);
                break;
            case LEVEL_WARNING:
                Log.w(TAG, text);
                break;
            case LEVEL_ERROR:
                // Only the error level uses the Throwable; the other levels are never given one.
                if (error != null) {
                    Log.e(TAG, text, error);
                } else {
                    Log.e(TAG, text);
                }
                break;
        }
    }
}
