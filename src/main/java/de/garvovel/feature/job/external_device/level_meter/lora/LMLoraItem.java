/*
 * Wraps the JSON parameters of one LoRa scan report and turns selected fields into display values
 * for a list cell. The getters read the held params object on every call, and missing or
 * non-numeric fields fall back to an empty string or zero instead of throwing.
 */
package de.garvovel.feature.job.external_device.level_meter.lora;

import de.garvovel.base.sys.util.Util;
import de.garvovel.feature.job.external_device.level_meter.LMResponse;
import de.garvovel.msm2.R;

import org.json.JSONException;
import org.json.JSONObject;

public class LMLoraItem {
    private static final String KEY_FREQ_HZ = "freqHz";
    private static final String KEY_BANDWIDTH_HZ = "bandwidthHz";
    private static final String KEY_MODULATION = "modulation";
    private static final String KEY_RSSIC = "rssic";
    private static final String KEY_STATUS = "status";

    /**
     * The params object is kept as given, and every getter reads through it.
     */
    public final JSONObject json;

    public LMLoraItem(LMResponse response){
        this(response.params);
    }
    private LMLoraItem(JSONObject json){
        this.json = json;
    }

    /**
     * Builds a fixed sample item from a literal report, and returns null only if that literal
     * fails to parse.
     */
    public static LMLoraItem demo(){
        JSONObject json = null;
        try {
            json = new JSONObject("{" +
                    "\"timestamp\"     : 1676042577," +
                    "\"count\"         : 12430838," +
                    "\"freqHz\"        : 868100000," +
                    "\"rfChain\"       : 1," +
                    "\"ifChain\"       : 0," +
                    "\"status\"        : \"CRC_BAD\"," +
                    "\"modulation\"    : \"LORA\"," +
                    "\"bandwidthHz\"   : 125000," +
                    "\"dataRate\"      : \"SF7\"," +
                    "\"codeRate\"      : \"4/5\"," +
                    "\"rssic\"         : -44.400322," +
                    "\"snr\"           : 13.250000," +
                    "\"payloadLength\" : 10," +
                    "\"payloadData\"   : \"30 91 b3 36 51 ea 02 61 9f e2\"\n" +
                    "}");
            return new LMLoraItem(json);
        } catch (JSONException e) {
            return null;
        }
    }

    public String getFrequency(){
        // A missing or non-numeric freqHz yields 0, which gives an empty string. For example,
        // 868100000 / 1000000f = 868.1, which is passed to the lm_lora_fr format.
        int freq = json.optInt(KEY_FREQ_HZ);
        return (freq > 0 ? Util.string(R.string.lm_lora_fr, freq / 1000000f) : "");
    }

    public String getBandwidth(){
        // Follows the same rule as the frequency, but in thousands: 125000 / 1000f = 125.0 for
        // lm_lora_bw, and zero or negative gives an empty string.
        int band = json.optInt(KEY_BANDWIDTH_HZ);
        return (band > 0 ? Util.string(R.string.lm_lora_bw, band / 1000f) : "");
    }

    public String getStatus(){
        return json.optString(KEY_STATUS);
    }

    public String getModulation(){
        return json.optString(KEY_MODULATION);
    }

    public int getDBM(){
        // The cast truncates toward zero, so -44.400322 becomes -44, and a missing rssic gives 0.
        return (int) json.optDouble(KEY_RSSIC, 0);
    }
}
