/*
 * Static helpers used across the app: unique id counters, lazily created shared Gson and Random,
 * parsing of strings into numbers, booleans and colors with defaults, UUID shape checks, Android
 * resource and HTML lookups through the application instance, JSON parsing, reflection field
 * access and asset loading. Most helpers accept null or malformed input and return null, false or
 * a supplied default instead of throwing; the comments below note where this does not hold.
 */
package de.garvovel.base.sys.util;

import android.graphics.Color;
import android.os.Looper;
import android.text.Html;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lorvinia.jsonodm.odm.ODMObject;

import de.garvovel.base.app.BaseApplication;
import de.garvovel.msm2.util.file.FileUtil;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

public final class Util {

    private static final String TRUE = "true";
    private static final String FALSE = "false";
    /**
     * Counter behind uniqueLong and uniqueInt; it starts at 0, so the first id is 1, and ids are
     * unique only within one process run.
     */
    private static final AtomicLong ID = new AtomicLong();
    private static Random random;
    private static Gson gson;

    public static long uniqueLong() {
        return ID.incrementAndGet();
    }

    public static int uniqueInt() {
        // The cast keeps the low 32 bits, so after 2147483647 ids the values turn negative.
        return (int) uniqueLong();
    }

    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Falls back to the cause's message, then to the class name. Example: an exception with an
     * empty message and no cause yields its simple name; a cause without a message yields null.
     */
    public static String getMessage(Exception ex) {
        String msg = null;
        if (ex != null) {
            msg = ex.getMessage();
            if (isEmpty(msg)) {
                if (ex.getCause() != null) {
                    msg = ex.getCause().getMessage();
                } else {
                    msg = ex.getClass().getSimpleName();
                }
            }
        }
        return msg;
    }

    /**
     * throw null raises a NullPointerException, a Throwable whose stack trace shows this call
     * site; Logger.trace logs it at error level.
     */
    public static void trace(Class<?> caller) {
        try {
            throw null;
        } catch (Exception ex) {
            Logger.trace(caller, "follow trace", ex);
        }
    }

    public static Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    /**
     * Gson returns null for a null or empty string without throwing; only malformed text is
     * logged.
     */
    public static <T> T decodeGson(Class<T> clazz, String json) {
        try {
            return getGson().fromJson(json, clazz);
        } catch (JsonSyntaxException ex) {
            Logger.error(Util.class, "unable to decode gson: " + ex.getMessage());
            return null;
        }
    }

    public static String encodeGson(Object data) {
        if (data != null) {
            return getGson().toJson(data);
        }
        return null;
    }

    public static byte[] encodeGsonBytes(Object data) {
        if (data != null) {
            String json = getGson().toJson(data);
            if (json != null) {
                return json.getBytes(StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    public static Random random() {
        if (random == null) {
            random = new Random();
        }
        return random;
    }

    public static boolean randomBoolean() {
        return random().nextBoolean();
    }

    public static String randomUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * The list must not be null; duplicates are found with equals, and null values are never
     * added.
     */
    public static <T> void addOnce(List<T> list, T value) {
        if (value != null && !list.contains(value)) {
            list.add(value);
        }
    }

    public static int countNonNull(Object[] array) {
        int count = 0;
        if (array != null) {
            for (Object obj : array) {
                if (obj != null) {
                    count++;
                }
            }
        }
        return count;
    }

    public static boolean contains(int[] array, int value) {
        if (array != null) {
            for (int i : array) {
                if (i == value) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Elements must not be null, since equals is called on each one.
     */
    public static boolean contains(Object[] array, Object value) {
        if (array != null && value != null) {
            for (Object obj : array) {
                if (obj.equals(value)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String string(int resId) {
        if (resId != 0) {
            return BaseApplication.instance().getString(resId);
        }
        return null;
    }

    /**
     * Without values the plain getString is used, so the text is returned without format
     * processing.
     */
    public static String string(int resId, Object... values) {
        if (resId != 0) {
            if (values != null && values.length > 0) {
                return BaseApplication.instance().getString(resId, values);
            } else {
                return BaseApplication.instance().getString(resId);
            }
        }
        return null;
    }

    /**
     * Unlike string, an id of 0 is not filtered and goes straight to the resources lookup.
     */
    public static String[] stringArray(int resId) {
        return BaseApplication.instance().getResources().getStringArray(resId);
    }

    public static CharSequence html(int resId, Object... values) {
        if (resId != 0) {
            return Html.fromHtml(string(resId, values));
        } else {
            return null;
        }
    }

    public static CharSequence html(String text) {
        return Html.fromHtml(text);
    }

    public static String toString(byte[] bytes) {
        if (bytes != null) {
            // Decodes with the platform default charset, unlike the UTF-8 decoding in parseJSON.
            return new String(bytes);
        }
        return null;
    }

    public static String toString(boolean value) {
        return value ? TRUE : FALSE;
    }

    public static int toInt(boolean value) {
        return value ? 1 : 0;
    }

    public static boolean toBoolean(int value) {
        return value != 0;
    }

    /**
     * Only the exact lowercase words true and false are recognized; "TRUE" or "1" give
     * defaultValue.
     */
    public static boolean toBoolean(String data, boolean defaultValue) {
        if (valid(data)) {
            if (data.equals(TRUE)) {
                return true;
            } else if (data.equals(FALSE)) {
                return false;
            }
        }
        return defaultValue;
    }

    public static boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }

    public static boolean isLetter(char c) {
        // ASCII letters plus German umlauts and ß; any other accented letter counts as no letter.
        return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || c == 'ä' || c == 'ö' || c == 'ü' || c == 'Ä' || c == 'Ö' || c == 'Ü' || c == 'ß';
    }

    public static int toInt(String value, int defaultValue) {
        if (valid(value)) {
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException ignore) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    /**
     * Returns 0 for null, for end past the length or for non-numeric text; begin must lie between
     * 0 and end, since substring throws otherwise. Example: parseInt("ab123", 2, 5) gives 123.
     */
    public static int parseInt(String data, int begin, int end) {
        if (data != null && end <= data.length()) {
            try {
                return Integer.parseInt(data.substring(begin, end));
            } catch (NumberFormatException ignore) {
            }
        }
        return 0;
    }

    public static long toLong(String value, long defaultValue) {
        if (valid(value)) {
            try {
                return Long.parseLong(value);
            } catch (NumberFormatException ignore) {
                return defaultValue;
            }

        }
        return defaultValue;
    }

    public static double toDouble(String value, double defaultValue) {
        if (valid(value)) {
            try {
                return Double.parseDouble(value);
            } catch (NumberFormatException ignore) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    public static <T> T get(T[] array, int index) {
        return get(array, index, null);
    }

    /**
     * A null array or an index outside 0..length-1 gives defaultValue; a null element is returned
     * as it is.
     */
    public static <T> T get(T[] array, int index, T defaultValue) {
        if (array != null && index >= 0 && index < array.length) {
            return array[index];
        } else {
            return defaultValue;
        }
    }

    public static boolean valid(CharSequence value) {
        return value != null && value.length() > 0;
    }

    public static boolean isEmpty(CharSequence value) {
        return value == null || value.length() <= 0;
    }

    /**
     * Null and empty count as the same, so changed(null, "") is false; any other difference,
     * including one side being null, counts as changed.
     */
    public static boolean changed(CharSequence cs0, CharSequence cs1) {
        if (isEmpty(cs0) && isEmpty(cs1)) {
            return false;
        }
        return cs0 == null || !cs0.equals(cs1);
    }

    public static boolean equals(String s, String s1) {
        return (s == null && s1 == null) || (s != null && s.equals(s1));
    }

    public static boolean changed(String s0, String s1) {
        if (isEmpty(s0) && isEmpty(s1)) {
            return false;
        }
        return s0 == null || !s0.equals(s1);
    }

    /**
     * A null or empty varargs array counts as valid; any null or empty entry makes it false. A
     * single String argument binds to valid(String) instead.
     */
    public static boolean valid(String... values) {
        if (values != null) {
            for (String value : values) {
                if (value == null || value.isEmpty()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Checks only length 36 and hyphens at 8, 13, 18 and 23; the other characters are not checked.
     */
    public static boolean isPlainUUID(String uuid) {
        return uuid != null && uuid.length() == 36 && uuid.charAt(8) == '-' && uuid.charAt(13) == '-' && uuid.charAt(18) == '-' && uuid.charAt(23) == '-';
    }

    /**
     * A 37-character string has its first character dropped whatever it is, as long as the
     * remaining 36 pass the same shape check.
     */
    public static String getUUID(String data) {
        if (data != null) {
            if (data.length() == 36 && isUUID(data, 0)) {
                return data;
            } else if (data.length() == 37 && isUUID(data, 1)) {
                return data.substring(1);
            }
        }
        return null;
    }

    private static boolean isUUID(String uuid, int offset) {
        return uuid != null && uuid.length() - offset == 36 && uuid.charAt(offset + 8) == '-' && uuid.charAt(offset + 13) == '-' && uuid.charAt(offset + 18) == '-' && uuid.charAt(offset + 23) == '-';
    }

    public static boolean valid(String value) {
        return value != null && !value.isEmpty();
    }

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * An interrupt ends the sleep early and is swallowed, so the thread's interrupted flag stays
     * cleared.
     */
    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ignore) {
        }
    }

    /**
     * Color.parseColor throws on unknown names or formats; the message is logged and defaultColor
     * returned.
     */
    public static int parseColor(String value, int defaultColor) {
        if (valid(value)) {
            try {
                return Color.parseColor(value);
            } catch (Exception ex) {
                Logger.error(Util.class, ex.getMessage());
            }
        }
        return defaultColor;
    }

    /**
     * postInvalidate queues the redraw on the main thread, so a background thread may call this.
     */
    public static void threadAwareInvalidate(View view) {
        if (onMainThread()) {
            view.invalidate();
        } else {
            view.postInvalidate();
        }
    }

    public static boolean onMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Null and empty parts are skipped without leaving double separators. Example: concat(", ",
     * "a", null, "b") gives "a, b".
     */
    public static String concat(String separator, String... text) {
        StringBuilder sb = new StringBuilder();
        for (String part : text) {
            if (Util.valid(part)) {
                if (sb.length() > 0) {
                    sb.append(separator);
                }
                sb.append(part);
            }
        }
        return sb.toString();
    }

    public static JSONObject parseJSON(byte[] data) {
        if (data != null && data.length > 0) {
            return parseJSON(new String(data, StandardCharsets.UTF_8));
        }
        return null;
    }

    /**
     * Unlike JSONUtil.toJSON, parse errors are dropped without logging.
     */
    public static JSONObject parseJSON(String data) {
        if (data != null && !data.isEmpty()) {
            try {
                return new JSONObject(data);
            } catch (JSONException ignore) {
            }
        }
        return null;
    }

    /**
     * Decodes with the platform default charset rather than UTF-8.
     */
    public static JSONObject parseJsonData(byte[] data) {
        if (data != null && data.length > 0) {
            try {
                return new JSONObject(new String(data));
            } catch (JSONException ignore) {
            }
        }
        return null;
    }

    public static byte[] toJSONBytes(ODMObject data) {
        if (data != null) {
            return data.toBytes();
        }
        return null;
    }

    public static boolean isPressed(int[] states) {
        return hasState(states, android.R.attr.state_pressed);
    }

    public static boolean isSelected(int[] states) {
        return hasState(states, android.R.attr.state_selected);
    }

    /**
     * values must not be null, as the loop reads it directly.
     */
    private static boolean hasState(int[] values, int state) {
        for (int s : values) {
            if (s == state) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only fields declared on cls itself are searched, not inherited ones; a match is made
     * accessible so private fields can be read and set.
     */
    public static Field findField(Class<?> cls, String name) {
        final Field[] fields = cls.getDeclaredFields();
        for (Field field : fields) {
            if (field.getName().equals(name)) {
                field.setAccessible(true);
                return field;
            }
        }
        return null;
    }

    /**
     * Any failure, such as a value of the wrong type, is swallowed and the field keeps its old
     * value.
     */
    public static void setField(Field field, Object instance, Object value) {
        if (field != null && instance != null) {
            try {
                field.set(instance, value);
            } catch (Exception ignore) {
            }
        }
    }

    public static JSONObject loadJSONFromAssets(String file) {
        String json = loadTextFileFromAssets(file);
        // An unreadable asset comes back with no text and is treated as missing.
        if (valid(json)) {
            try {
                return new JSONObject(json);
            } catch (org.json.JSONException ex) {
                Logger.error(Util.class, "unable to load json: " + ex.getMessage());
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Each line gets a trailing newline, so the result ends with one; a read error is logged and
     * whatever text was read before it is returned.
     */
    public static String loadTextFileFromAssets(String file) {
        BufferedReader reader = null;
        final StringBuilder json = new StringBuilder();
        try {
            reader = new BufferedReader(new InputStreamReader(BaseApplication.instance().getAssets().open(file), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                json.append(line);
                json.append("\n");
            }
        } catch (IOException ex) {
            Logger.error(Util.class, "unable to read file from assets: " + ex.getMessage());
        } finally {
            FileUtil.close(reader);
        }
        return json.toString();
    }
}
