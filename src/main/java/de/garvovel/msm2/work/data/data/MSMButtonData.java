/*
 * Wraps a nested scenario stored under "value", so that a button field can carry a whole
 * sub-scenario. Serialization, release and image collection are all passed on to that scenario
 * when it exists.
 */
package de.garvovel.msm2.work.data.data;

import com.lorvinia.jsonodm.odm.ODMObject;

import de.garvovel.msm2.work.data.MSMScenarioData;
import de.garvovel.msm2.work.data.data.util.MSMData;
import de.garvovel.msm2.work.data.util.AbstractMSMObject;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MSMButtonData extends AbstractMSMObject implements MSMData {

    public final MSMScenarioData value;

    public MSMButtonData(JSONObject json) {
        value = parseObject(json, "value", MSMScenarioData.class);
    }

    @Override
    public JSONObject toJSON(ODMObject.Config config) throws JSONException {
        JSONObject json = new JSONObject();

        put(json, "value", value, config);

        return json;
    }

    public boolean hasScenario() {
        // True only when the nested value parsed and has an id and at least one group.
        return value != null && value.isScenario();
    }

    @Override
    public void release() {
        if (value != null) {
            value.release();
        }
    }

    @Override
    public void getImages(List<String> images) {
        if (value != null) {
            value.getImages(images);
        }
    }
}
