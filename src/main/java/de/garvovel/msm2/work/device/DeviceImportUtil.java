/*
 * Turns one device JSON object into display strings and normalized lookup keys. Nested fields are
 * read through the two getString helpers, which yield null for missing or JSON-null values. build
 * joins the non-null parts with spaces, and format then strips every character outside ASCII
 * letters and digits and lower-cases the rest, so keys compare regardless of spacing, punctuation
 * and case.
 */
package de.garvovel.msm2.work.device;

import de.garvovel.base.sys.util.Util;

import org.json.JSONObject;

public class DeviceImportUtil {
    public static String getTitle(JSONObject object) {
        return object.optString(Keys.TYPE_ID);
    }

    public static String getSubtitle(JSONObject object) {
        String nozzles = object.optString(Keys.NOZZLES);

        // A value that Util.valid rejects, or the literal text null, gives the fallback label
        // instead of a nozzle count.
        return Util.valid(nozzles) && !nozzles.equals("null") ? "Düsen: " + nozzles : "Düsen: k.A.";
    }

    public static String format(String text) {
        // Example: "Acme-GmbH 0012 X 1" becomes "acmegmbh0012x1"; input that Util.valid rejects
        // comes back unchanged, so null stays null.
        return Util.valid(text) ? text.replaceAll("[^a-zA-Z0-9]+", "").toLowerCase() : text;
    }

    public static long getDvgwID(JSONObject object) {
        return object.optLong(Keys.DVGW_ID);
    }

    public static String getManufacturer(JSONObject object) {
        String a = getString(object, Keys.MANUFACTURER, Keys.TEXT);
        String b = getString(object, Keys.MANUFACTURER, Keys.CODE);
        String c = getString(object, Keys.BRAND, Keys.TEXT);

        // Example: text "Acme", code "12" and brand "X" give "acme0012x".
        return format(build(a, formatCode(b, 4), c));
    }

    public static String getCategory(JSONObject object) {
        String text = getString(object, Keys.CATEGORY, Keys.TEXT);
        String code = getString(object, Keys.CATEGORY, Keys.CODE);

        return format(build(text, formatCode(code, 2)));
    }

    public static String getType(JSONObject object) {
        String a = getString(object, Keys.TYPE, Keys.TEXT);
        String b = getString(object, Keys.TYPE_ID);
        String nr = getString(object, Keys.MANUFACTURER_NR);

        return format(build(a, b, nr));
    }

    private static String formatCode(String code, int length) {
        // A missing or negative code returns null, so build leaves it out of the key. Longer codes
        // stay unchanged; "7" with length 4 loops three times to "0007".
        if (code == null || code.isEmpty() || code.charAt(0) == '-') return null;

        int l = code.length();

        for (int i = 0; i < length - l; i++) {
            code = "0" + code;
        }

        return code;
    }

    private static String build(String... values) {
        StringBuilder sb = new StringBuilder();

        if (values != null) {
            for (String value : values) {
                if (value != null) {
                    sb.append(value).append(' ');
                }
            }
        }

        return sb.length() > 0 ? sb.toString().trim() : null;
    }

    private static String getString(JSONObject object, String key, String name) {
        JSONObject child = object.optJSONObject(key);
        return getString(child, name);
    }

    private static String getString(JSONObject object, String name) {
        // isNull is true for an absent key and for JSON null alike; any other value comes back as
        // text through optString.
        return object == null || object.isNull(name) ? null : object.optString(name, null);
    }

    private interface Keys {
        String DVGW_ID = "dvgwId";
        String MANUFACTURER = "hersteller";
        String TEXT = "text";
        String CODE = "code";
        String BRAND = "marke";
        String CATEGORY = "geraeteart";
        String NOZZLES = "duesenzahl";
        String TYPE = "geraeteAnhangTyp";
        String TYPE_ID = "geraetetypbezeichnung";
        String MANUFACTURER_NR = "herstellernummer";
    }
}
