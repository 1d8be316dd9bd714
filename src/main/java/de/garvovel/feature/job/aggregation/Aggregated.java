/*
 * Turns a field's aggregation setting, given as missing, a boolean or a JSON object, into an
 * immutable Aggregated value. Plain cases reuse one of three shared instances. Only an object with
 * a "kgg" key builds a new instance; that instance also reads "enabled" (default true) and a
 * nested KGG holding the device list, id and status field names and the discard option ids.
 */
package de.garvovel.feature.job.aggregation;

import com.lorvinia.jsonodm.odm.ODMObject;

import org.json.JSONObject;

public class Aggregated extends ODMObject {

    /**
     * The shared instances always have kgg null, so callers that test kgg treat them as plain
     * settings.
     */
    private static final Aggregated DISABLED = new Aggregated(false, false);
    private static final Aggregated ENABLED = new Aggregated(true, false);
    private static final Aggregated DISPLAY_ONCE = new Aggregated(true, true);

    public final boolean enabled;
    public final boolean displayOnce;
    public final KGG kgg;

    private Aggregated(boolean enabled, boolean displayOnce) {

        this.enabled = enabled;
        this.displayOnce = displayOnce;
        kgg = null;
    }

    private Aggregated(JSONObject json) {

        enabled = json.optBoolean("enabled", true);
        displayOnce = json.optBoolean("displayOnce");
        kgg = KGG.create(json.optJSONObject("kgg"));
    }

    public static Aggregated parse(Object json) {

        if (json == null) {
            return DISABLED;
        }

        if (json instanceof Boolean) {
            return (boolean) json ? ENABLED : DISABLED;
        }

        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            if (object.has("kgg")) {
                return new Aggregated(object);
            } else {
                // Without "kgg", any "enabled" key in the object is not read; only displayOnce
                // chooses between the two shared values.
                return object.optBoolean("displayOnce") ? DISPLAY_ONCE : ENABLED;
            }
        }

        return DISABLED;
    }

    public static class KGG extends ODMObject {

        public final String deviceList;
        public final String kggIDField;
        public final String statusField;
        public final String[] discardOptions;

        private KGG(JSONObject json) {
            deviceList = json.optString("deviceList");
            kggIDField = json.optString("kggIDField");
            statusField = json.optString("statusField");
            discardOptions = parseStringArray(json, "discardOptions");
        }

        private static KGG create(JSONObject json) {
            return json != null ? new KGG(json) : null;
        }
    }
}
