/*
 * Null-tolerant helpers between files, byte arrays, strings, lists and org.json objects; parse
 * failures are logged and turn into null instead of exceptions. getPathValue walks a dotted path
 * through nested objects and single array indexes and renders the leaf value as text.
 */
package de.garvovel.base.sys.util;

import de.garvovel.msm2.util.file.FileUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {

    public static JSONArray readArray(File file) {
        String json = FileUtil.read(file);
        if (json != null) {
            try {
                return new JSONArray(json);
            } catch (JSONException e) {
                // A null file content is skipped silently; only a parse error is logged before
                // returning null.
                Logger.error(JSONUtil.class, e.getMessage());
            }
        }
        return null;
    }

    public static <T> JSONArray toArray(List<T> list) {
        if (list != null) {
            JSONArray array = new JSONArray();
            for (T t : list) {
                array.put(t);
            }
            return array;
        } else {
            return null;
        }
    }

    public static JSONObject toJSON(byte[] buffer) {
        // An empty buffer is treated like null, so no parse error is logged for it.
        if (buffer != null && buffer.length > 0) {
            return toJSON(new String(buffer, StandardCharsets.UTF_8));
        }
        return null;
    }

    public static JSONObject toJSON(String json) {
        if (json != null) {
            try {
                return new JSONObject(json);
            } catch (JSONException e) {
                Logger.error(JSONUtil.class, "unable to parse json: " + e.getMessage());
                return null;
            }
        } else {
            return null;
        }
    }

    public static byte[] toBytes(JSONObject json) {
        if (json != null) {
            return json.toString().getBytes(StandardCharsets.UTF_8);
        } else {
            return null;
        }
    }

    public static String optString(JSONObject json, String key) {
        // isNull is true for both a missing key and a JSON null, so either yields null rather than
        // the fallback text of optString.
        if (json == null || json.isNull(key)) {
            return null;
        }
        return json.optString(key);
    }

    public static String getPathValue(JSONObject data, String path) {
        if (data != null && path != null) {
            Object tmp = null;
            // Example: "order.items[1].price" splits into order, items[1] and price; items[1]
            // reads index 1 of the array named items, and price must then be a key of that
            // element.
            String[] parts = path.split("\\.");
            for (int i = 0; i < parts.length; i++) {
                tmp = null;
                // Only one index per segment is read; any text after the closing bracket is
                // ignored.
                if (parts[i].contains("[")) {
                    int l = parts[i].indexOf('[');
                    int r = parts[i].indexOf(']');
                    // The array name must not be empty and the brackets must enclose at least
                    // one character. So "[0]" and "list[]" never resolve.
                    if (l > 0 && r > l + 1) {
                        JSONArray tmp2 = data.optJSONArray(parts[i].substring(0, l));
                        if (tmp2 != null) {
                            try {
                                // A non-numeric index leaves tmp null, and opt returns null for an
                                // index out of range; both end the walk below.
                                int index = Integer.parseInt(parts[i].substring(l + 1, r));
                                tmp = tmp2.opt(index);
                            } catch (NumberFormatException ignore) {
                            }
                        }
                    }
                } else {
                    if (!data.isNull(parts[i])) {
                        tmp = data.opt(parts[i]);
                    }
                }
                // Any missing key, bad index or JSON null stops the walk and the method returns
                // null.
                if (tmp == null) {
                    break;
                }
                // Only the last segment may be a scalar; an object or array there also gives null.
                if (i == parts.length - 1) {
                    if (tmp instanceof String) {
                        return (String) tmp;
                    } else if (tmp instanceof Number) {
                        return String.valueOf(tmp);
                    } else if (tmp instanceof Boolean) {
                        // Booleans are rendered in German as Ja or Nein, not true or false.
                        return (Boolean) tmp ? "Ja" : "Nein";
                    } else {
                        break;
                    }
                } else if (tmp instanceof JSONObject) {
                    data = (JSONObject) tmp;
                } else {
                    break;
                }
            }
        }
        return null;
    }
}
