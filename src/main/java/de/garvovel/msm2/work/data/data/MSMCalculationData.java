/*
 * Holds a calculated numeric field with its placeholder and formula text and its current double
 * value, which is read from and written to JSON. The value can be set directly, which reports
 * whether it changed, or from mapper text, and it is the value given to validation.
 */
package de.garvovel.msm2.work.data.data;

import com.lorvinia.jsonodm.odm.ODMObject;

import de.garvovel.base.sys.util.Logger;
import de.garvovel.detail.context.validate.CValidateTarget;
import de.garvovel.msm2.work.data.data.util.MSMData;
import de.garvovel.msm2.work.data.util.AbstractMSMObject;

import org.json.JSONException;
import org.json.JSONObject;

public class MSMCalculationData extends AbstractMSMObject implements MSMData {

    public final String placeholder;
    public final String formula;

    private double value;

    public MSMCalculationData(JSONObject json) {
        placeholder = json.optString("placeholder");
        formula = json.optString("formula");
        // A missing "value" key starts the value at 0.
        value = json.optDouble("value", 0);
    }

    @Override
    public JSONObject toJSON(ODMObject.Config config) throws JSONException {
        return new JSONObject()
                .put("placeholder", placeholder)
                .put("formula", formula)
                .put("value", value);
    }

    public double getValue() {
        return value;
    }

    public boolean setValue(double value) {
        // Exact double comparison: returns true only when the stored value actually changes, so
        // callers can skip work when nothing changed.
        if(this.value != value) {
            this.value = value;

            return true;
        }

        return false;
    }

    @Override
    public void applyMapperValue(String mapperValue) {
        try {
            // A mapper string like "3.5" sets the value to 3.5. Unparseable text is logged, and
            // the previous value is kept.
            value = Double.parseDouble(mapperValue);
        }
        catch (NumberFormatException e) {
            Logger.error(this, e.getMessage());
        }
    }

    @Override
    public Object getValidateValue(CValidateTarget target) {
        return target.get(value);
    }

    @Override
    public boolean allowsMapperConcatenation() {
        return true;
    }
}
