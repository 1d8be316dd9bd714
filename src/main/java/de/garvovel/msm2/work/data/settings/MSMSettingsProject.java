/*
 * Describes one project's feature switches and limits, read from German JSON keys and written back
 * under the same keys by toJSON. The nested ReachSettings wraps the project-specific reasons under
 * "gruende". MSMSettings.getReachReasons uses that list in place of the global one when it is
 * non-empty.
 */
package de.garvovel.msm2.work.data.settings;

import com.lorvinia.jsonodm.odm.ODMObject;

import de.garvovel.feature.job_detail.reach.ReachReason;

import org.json.JSONException;
import org.json.JSONObject;

public class MSMSettingsProject extends ODMObject
{
    public final long id;
    public final String name;

    public final String forcedSync;

    public final boolean pinActive;

    /**
     * This is the only non-final field, so it can be changed after parsing, and hasDeviceManual
     * reads its current value.
     */
    public boolean deviceManual;
    public final boolean hasEquipment;
    public final boolean hasStash;

    public final int maxDateShift;

    public final ReachSettings reach;

    public MSMSettingsProject(JSONObject json)
    {
        this.id = json.optLong("id");
        this.name = json.optString("name");
        this.forcedSync = json.optString("zwangsSync");
        this.pinActive = json.optBoolean("pinAktiv");
        this.deviceManual = json.optBoolean("handbuchAktiv");
        this.hasEquipment = json.optBoolean("equipmentLagerAktiv");
        this.hasStash = json.optBoolean("stashBookingAppActive");

        // This defaults to -1 when "terminVerschiebungMax" is absent, unlike the other fields,
        // whose defaults are false, 0 or an empty string. toJSON writes the -1 back, so a round
        // trip keeps it.
        this.maxDateShift = json.optInt("terminVerschiebungMax", -1);

        // Reads the nested "vergeblicheAnfahrten" object, and MSMSettings.getReachReasons checks
        // this field for null before using it.
        this.reach = parseObject(json, "vergeblicheAnfahrten", ReachSettings.class);
    }

    @Override
    public JSONObject toJSON(Config config) throws JSONException
    {
        JSONObject json = new JSONObject()
                .put("id", this.id)
                .put("name", this.name)
                .put("zwangsSync", this.forcedSync)
                .put("pinAktiv", this.pinActive)
                .put("handbuchAktiv", this.deviceManual)
                .put("equipmentLagerAktiv", this.hasEquipment)
                .put("stashBookingAppActive", this.hasStash)
                .put("terminVerschiebungMax", this.maxDateShift);

        put(json, "vergeblicheAnfahrten", this.reach, config);

        return json;
    }

    /**
     * Holds only the "gruende" array of reasons and writes it back under the same key.
     */
    public static class ReachSettings extends ODMObject
    {
        public final ReachReason[] reasons;

        public ReachSettings(JSONObject json)
        {
            this.reasons = parseArray(json, "gruende", ReachReason.class);
        }

        @Override
        public JSONObject toJSON(Config config) throws JSONException
        {
            JSONObject json = new JSONObject();

            put(json, "gruende", this.reasons, config);

            return json;
        }
    }
}
