/*
 * Base class for JSON-mapped models. The JSONObject constructor walks ODMUtil.getFields and passes
 * each key's value to ODMField.set, and toJSON reverses that mapping using the same field flags.
 * The static helpers parse or write single objects, arrays and lists. They reach a subclass only
 * through its public (JSONObject) constructor, so each subclass needs one. getKeyPathValue and
 * getValue resolve dotted paths with optional [index] segments over the model and over raw JSON.
 * Date handling depends on subclasses overriding toDate and toString.
 */
package com.lorvinia.jsonodm.odm;

import android.util.Log;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ODMObject implements ODMKeyPathObject, Serializable {

    final static String TAG = "MSM2";

    /**
     * ODMField.set calls this for Date fields read from JSON strings.
     */
    protected Date toDate(String value) {
        // subclasses override to parse dates
        return null;
    }

    /**
     * toJSON uses this for Date fields. The base returns null, and org.json's put with a null
     * value removes the key, so the date is left out.
     */
    protected String toString(Date date) {
        // subclasses override to format dates
        return null;
    }

    /**
     * Options passed down through toJSON. When compact is set, values that
     * ODMUtil.isPrimitiveDefault reports as defaults are omitted.
     */
    public static class Config {

        public static final Config DEFAULT = new Config(false, false);
        public static final Config EXPORT = new Config(false, true);
        public static final Config COMPACT = new Config(true, false);

        public final boolean compact;
        public final boolean export;

        public Config(boolean compact, boolean export) {
            this.compact = compact;
            this.export = export;
        }

    }

    /**
     * Array.newInstance builds an array whose runtime element type is cls, which plain generic
     * array creation cannot do.
     */
    private static <T extends ODMObject> T[] createArray(Class<T> cls, int size) {
        //noinspection unchecked
        return (T[]) Array.newInstance(cls, size);
    }

    public ODMObject() {
    }

    /**
     * Dynamically loads fields from a given JSONObject
     *
     * @param json JSONObject
     */
    public ODMObject(JSONObject json) {
        // A null json leaves every field at its declared default.
        if (json != null) {
            for (ODMField field : ODMUtil.getFields(getClass())) {
                // opt returns null for an absent key, which ODMField.set ignores.
                field.set(this, json.opt(field.name));
            }
        }
    }

    public static <T extends ODMObject> T parseObject(JSONObject json, String key, Class<T> cls) {
        return json != null ? parseObject(json.optJSONObject(key), cls) : null;
    }

    public static <T extends ODMObject> T parseObject(JSONObject json, Class<T> cls) {
        if (json != null) {
            try {
                // getConstructor finds only public constructors. If none exists, or construction
                // throws, the failure is logged and null is returned.
                Constructor<T> constructor = cls.getConstructor(JSONObject.class);
                return constructor.newInstance(json);
            } catch (Exception e) {
                Log.e(TAG, "unable to create object [" + cls.getSimpleName() + "]: " + e.getMessage());
            }
        }

        return null;
    }

    public static String[] parseStringArray(JSONObject json, String key) {
        if (json != null && key != null) {
            JSONArray array = json.optJSONArray(key);
            // A missing or empty array both yield null, not an empty array.
            if (array != null && array.length() > 0) {
                int length = array.length();
                String[] ret = new String[length];

                for (int i = 0; i < length; i++) {
                    ret[i] = array.optString(i);
                }

                return ret;
            }
        }

        return null;
    }

    public static <T extends ODMObject> T[] parseArray(JSONObject data, String key, Class<T> cls, boolean autoEmpty) {
        return parseArray(data != null ? data.optJSONArray(key) : null, cls, autoEmpty);
    }

    public static <T extends ODMObject> T[] parseArray(JSONArray data, Class<T> cls, boolean autoEmpty) {
        T[] array = parseArray(data, cls);
        // Turns a null result, whether from a missing, empty or failed array, into a zero-length
        // array of cls when autoEmpty is set.
        if (array == null && autoEmpty) {
            // if we didn't get an array, just create an empty one

            try {
                array = createArray(cls, 0);
            } catch (Exception e) {
                Log.e(TAG, "unable to create empty array [" + cls.getSimpleName() + "]: " + e.getMessage());
            }
        }

        return array;
    }

    public static <T extends ODMObject> T[] parseArray(JSONObject json, String key, Class<T> cls) {
        return json != null ? parseArray(json.optJSONArray(key), cls) : null;
    }

    public static <T extends ODMObject> T[] parseArray(JSONArray array, Class<T> cls) {
        // Empty input gives null. An exception from any element discards the whole array. A
        // non-object element reaches the constructor as null.
        if (array != null && array.length() > 0) {
            try {
                Constructor<T> constructor = cls.getConstructor(JSONObject.class);
                T[] ret = createArray(cls, array.length());

                for (int i = 0; i < array.length(); i++) {
                    ret[i] = constructor.newInstance(array.optJSONObject(i));
                }

                return ret;
            } catch (Exception e) {
                Log.e(TAG, "unable to create array [" + cls.getSimpleName() + "]: " + e.getMessage());
            }
        }

        return null;
    }


    public static <T extends ODMObject> List<T> parseList(JSONObject json, String key, Class<T> cls) {
        return json != null ? parseList(json.optJSONArray(key), cls) : null;
    }

    /**
     * Unlike parseArray, an empty JSONArray gives an empty list rather than null.
     */
    public static <T extends ODMObject> List<T> parseList(JSONArray array, Class<T> cls) {
        if (array != null) {
            try {
                Constructor<T> constructor = cls.getConstructor(JSONObject.class);
                List<T> ret = new ArrayList<>(array.length());

                for (int i = 0; i < array.length(); i++) {
                    ret.add(constructor.newInstance(array.optJSONObject(i)));
                }

                return ret;
            } catch (Exception e) {
                Log.e(TAG, "unable to create list [" + cls.getSimpleName() + "]: " + e.getMessage());
            }
        }

        return null;
    }

    public static void put(JSONObject json, String key, ODMObject object, Config config) throws JSONException {
        if (object != null) {
            json.put(key, object.toJSON(config));
        }
    }

    public static void put(JSONObject json, String key, String[] arr) throws JSONException {
        if (arr != null) {
            JSONArray array = new JSONArray();
            for (String val : arr) {
                array.put(val);
            }
            json.put(key, array);
        }
    }

    public static void put(JSONObject json, String key, ODMObject[] arr, Config config) throws JSONException {
        if (arr != null) {
            JSONArray array = new JSONArray();
            for (ODMObject object : arr) {
                // Each element is dereferenced, so the array must not contain nulls.
                array.put(object.toJSON(config));
            }
            json.put(key, array);
        }
    }

    public static void put(JSONObject json, String key, List<? extends ODMObject> list, Config config) throws JSONException {
        if (list != null) {
            JSONArray array = new JSONArray();
            for (ODMObject object : list) {
                array.put(object.toJSON(config));
            }
            json.put(key, array);
        }
    }

    /**
     * Builds a compact json
     *
     * @return the json
     */
    public final JSONObject buildJSON() {
        try {
            // A JSONException is logged and reported as null, so callers get no exception.
            return toJSON(Config.COMPACT);
        } catch (JSONException e) {
            Log.e(TAG, "failed to build json: " + e.getMessage());
        }

        return null;
    }

    /**
     * Return a compact json in binary form
     *
     * @return the json
     */
    public final byte[] toBytes() {
        try {
            JSONObject json = toJSON(Config.COMPACT);
            // Serializes the same compact form as buildJSON to text, then converts it to bytes.
            return json.toString().getBytes();
        } catch (JSONException e) {
            Log.e(TAG, "failed to build json: " + e.getMessage());
        }

        return null;
    }

    /**
     * Create a JSONObject from this Object
     *
     * @return the JSONObject
     */
    public JSONObject toJSON(Config config) throws JSONException {
        // Each field's branch is chosen in a fixed order. Raw JSONObject comes first, then ODM
        // values, interface-typed fields holding an ODMObject, ODM arrays and lists, String lists
        // and arrays, and dates. Everything else is put as-is, subject to the compact rule.
        JSONObject json = new JSONObject();

        for (ODMField field : ODMUtil.getFields(getClass())) {
            try {
                Object value = field.get(this);

                if (value != null) {
                    if (field.isJSON) {
                        json.put(field.name, value);
                    } else if (field.isODM) {
                        json.put(field.name, ((ODMObject) value).toJSON(config));
                    } else if (field.isInterface && value instanceof ODMObject) {
                        json.put(field.name, ((ODMObject) value).toJSON(config));
                    } else if (field.isODMArray) {
                        JSONArray array = new JSONArray();
                        for (ODMObject object : (ODMObject[]) value) {
                            array.put(object.toJSON(config));
                        }
                        json.put(field.name, array);
                    } else if (field.isODMList) {
                        JSONArray array = new JSONArray();
                        for (ODMObject object : (List<ODMObject>) value) {
                            array.put(object.toJSON(config));
                        }
                        json.put(field.name, array);
                    } else if (field.isStringList) {
                        JSONArray array = new JSONArray();
                        for (String s : (List<String>) value) {
                            array.put(s);
                        }
                        json.put(field.name, array);
                    } else if (field.isStringArray) {
                        JSONArray array = new JSONArray();
                        for (String s : (String[]) value) {
                            array.put(s);
                        }
                        json.put(field.name, array);
                    } else if (field.isDate) {
                        json.put(field.name, toString((Date) value));
                    } else if (!config.compact || !ODMUtil.isPrimitiveDefault(value)) {
                        json.put(field.name, value);
                    }
                }
            } catch (Exception e) {
                // Failures are caught per field, so one bad field is logged and the remaining
                // fields are still written.
                Log.e(TAG, e.getMessage());
            }
        }

        return json;
    }

    @Override
    public String[] getKeyPathValue(String keyPath) {
        if (keyPath != null && !keyPath.isEmpty()) {
            String nextKeypath = null;
            int nextIndex = -1;

            int dot = keyPath.indexOf(".");
            if (dot != -1) {
                nextKeypath = keyPath.substring(dot + 1);
                keyPath = keyPath.substring(0, dot);
            }

            // A bracket is valid only with a closing ']', a non-empty key before it and at least
            // one character inside. Otherwise, including a non-numeric or "-1" index, nextIndex
            // stays -1 and the lookup returns null.
            if (keyPath.contains("[")) {
                if (keyPath.contains("]")) {
                    int start = keyPath.indexOf("[");
                    int end = keyPath.indexOf("]");
                    if (start > 0 && start < end - 1) {
                        String sIndex = keyPath.substring(start + 1, end);
                        keyPath = keyPath.substring(0, start);

                        if (!sIndex.isEmpty()) {

                            try {
                                nextIndex = Integer.parseInt(sIndex);
                            } catch (NumberFormatException ignored) {}
                        }
                    }
                }

                // if we have '[' w/o ']' or no [index] - invalid
                if (nextIndex == -1) {
                    return null;
                }
            }

            ODMField field = ODMUtil.getField(getClass(), keyPath);
            if (field == null) {
                return null;
            }

            // Checked first, so any field whose type implements ODMKeyPathObject delegates the
            // remaining path even if it also matches a later flag; any index is not used. With no
            // remaining path, an ODMObject target returns null.
            if (field.isODMKeyPath) {
                final ODMKeyPathObject keyPathObject = (ODMKeyPathObject) field.get(this);
                if (keyPathObject != null) {
                    return keyPathObject.getKeyPathValue(nextKeypath);
                }
            } else if (field.isODMArray) {
                final ODMObject[] array = (ODMObject[]) field.get(this);
                if (array != null && nextIndex >= 0 && nextIndex < array.length) {
                    final ODMObject object = array[nextIndex];
                    if (object != null) {
                        return object.getKeyPathValue(nextKeypath);
                    }
                }
            } else if (field.isODMList) {
                final List<ODMObject> list = (List<ODMObject>) field.get(this);
                if (list != null && nextIndex >= 0 && nextIndex < list.size()) {
                    final ODMObject object = list.get(nextIndex);
                    if (object != null) {
                        return object.getKeyPathValue(nextKeypath);
                    }
                }
            } else if (field.isStringArray) {
                final String[] array = (String[]) field.get(this);
                if (array != null && nextIndex >= 0 && nextIndex < array.length) {
                    return new String[]{array[nextIndex]};
                }
            } else if (field.isArray) {
                final Object[] array = (Object[]) field.get(this);
                if (array != null && nextIndex >= 0 && nextIndex < array.length && array[nextIndex] != null) {
                    return new String[]{array[nextIndex].toString()};
                }
            } else if (field.isJSON) {
                // Raw JSONObject fields continue through getValue with the remaining path.
                return getValue((JSONObject) field.get(this), nextKeypath);
            } else {
                // Scalar fields return their toString. Any remaining path after the dot is not
                // used, so "age.x" gives the same result as "age".
                Object value = field.get(this);
                if (value != null) {
                    return new String[]{value.toString()};
                }
            }
        }

        return null;
    }

    /**
     * Walks a dot-separated path through nested objects. For example, "a.b[1]" opens json.a, then
     * returns element 1 of its array b as text. An empty segment, such as in "a..b", returns null.
     */
    public static String[] getValue(JSONObject json, String keypath) {
        if (json == null || keypath == null) {
            return null;
        }

        String[] parts = keypath.split("\\.");

        for (int i = 0; i < parts.length && json != null; i++) {
            String key = parts[i];

            if (key.isEmpty()) {
                return null;
            }

            // extract key and optional array index [N]
            int index = -1;
            // An index is read only when the segment ends in ']', using the last '['. "tags[]"
            // keeps index -1 with key "tags", and on the last segment that returns the whole
            // array.
            char lastChar = key.charAt(key.length() - 1);
            if (lastChar == ']') {
                int start = key.lastIndexOf('[');
                int end = key.lastIndexOf(']');

                if (start > 0 && end > start + 1) {
                    try {
                        index = Integer.parseInt(key.substring(start + 1, end));
                    } catch (NumberFormatException e) {
                        index = -1;
                    }
                } else {
                    index = -1;
                }

                if (start != -1) {
                    key = key.substring(0, start);
                }
            }

            // get value
            Object value = json.opt(key);

            // On the last segment, strings, numbers, booleans and objects become single-element
            // text results. A missing key or JSON null matches no branch and ends with the final
            // null.
            if (i == parts.length - 1) {
                // we are done -> extract result

                if (value instanceof String) {
                    return new String[]{(String) value};
                } else if (value instanceof Number || value instanceof Boolean) {
                    return new String[]{String.valueOf(value)};
                } else if (value instanceof JSONObject) {
                    return new String[]{value.toString()};
                } else if (value instanceof JSONArray) {
                    JSONArray array = (JSONArray) value;
                    // With an index, the element's text is returned, or null when the index is out
                    // of range. Without an index, the whole array's JSON text is returned.
                    if (index >= 0) {
                        if (index < array.length()) {
                            Object item = array.opt(index);
                            if (item != null) {
                                return new String[]{item.toString()};
                            }
                        }

                        return null;
                    } else {
                        return new String[]{array.toString()};
                    }
                }
            } else {
                // continue

                if (value instanceof JSONObject) {
                    json = (JSONObject) value;
                } else if (value instanceof JSONArray) {
                    // An intermediate array needs a valid index. A non-object element makes
                    // optJSONObject give null, which ends the loop and returns null.
                    JSONArray array = (JSONArray) value;
                    if (index >= 0 && index < array.length()) {
                        json = array.optJSONObject(index);
                    } else {
                        return null;
                    }
                } else {
                    return null;
                }
            }
        }

        return null;
    }

}
