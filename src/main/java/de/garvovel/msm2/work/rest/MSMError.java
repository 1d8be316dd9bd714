/*
 * Models the server's JSON error body (code, nachricht, benutzerInfo) and turns task or handle
 * errors into text. Parsing goes through Gson and returns null for blank or malformed input, so
 * the static helpers fall back to the raw error string or to null. hasConnectionError and getCause
 * inspect plain error messages without parsing them.
 */
package de.garvovel.msm2.work.rest;

import com.google.gson.JsonSyntaxException;

import de.garvovel.base.sys.rest.RestTask;
import de.garvovel.base.sys.util.Util;
import de.garvovel.base.sys.work.WorkHandle;

public class MSMError {

    public int code;
    public String nachricht;
    public String[] benutzerInfo;

    /**
     * Returns null for a blank string or bad JSON; only JsonSyntaxException is caught.
     */
    public static MSMError parse(String string) {
        if (Util.valid(string)) {
            try {
                return Util.getGson().fromJson(string, MSMError.class);
            } catch (JsonSyntaxException ignore) {
            }
        }
        return null;
    }

    /**
     * Matching ignores case; "missing api token" is the message MSMConfig throws when no token is
     * available.
     */
    public static boolean hasConnectionError(RestTask task) {
        if (task != null) {
            String error = task.getError();
            if (error != null) {
                error = error.toLowerCase();
                return error.contains("failed to connect to") || error.contains("missing api token");
            }
        }
        return false;
    }

    /**
     * Only the first entry is returned; null when the array is missing or empty.
     */
    public String getUserInfo() {
        return (benutzerInfo != null && (benutzerInfo.length > 0)) ? benutzerInfo[0] : null;
    }

    public static String getUserInfo(RestTask task) {
        if (task != null && task.hasError()) {
            MSMError error = parse(task.getError());
            if (error != null) {
                return error.getUserInfo();
            }
        }
        return null;
    }

    /**
     * If the error text is not a parseable error body, it is returned unchanged.
     */
    public static String buildMessage(WorkHandle handle) {
        if (handle != null && handle.hasError()) {
            MSMError response = parse(handle.getError());
            return response != null ? response.buildMessage() : handle.getError();
        }
        return null;
    }

    /**
     * Walks the cause chain until a non-empty message is found. Example: an exception with no
     * message wrapping one whose message is "timeout" gives "timeout"; null if no message exists
     * anywhere.
     */
    public static String getCause(Throwable throwable) {
        if (throwable != null) {
            String message = throwable.getMessage();
            if (message == null || message.isEmpty()) {
                return getCause(throwable.getCause());
            }
            return message;
        }
        return null;
    }

    /**
     * The code is always written, as 0 when absent from the JSON; blank parts are skipped.
     * Example: code 400, nachricht "Fehler", benutzerInfo {"a", null} gives "[400] [Fehler] [a]".
     */
    public String buildMessage() {
        StringBuilder builder = new StringBuilder(128);
        builder.append('[');
        builder.append(code);
        builder.append(']');
        if (Util.valid(nachricht)) {
            builder.append(" [");
            builder.append(nachricht);
            builder.append(']');
        }
        if (benutzerInfo != null) {
            for (String string : benutzerInfo) {
                if (Util.valid(string)) {
                    builder.append(" [");
                    builder.append(string);
                    builder.append(']');
                }
            }
        }
        return builder.toString();
    }
}
