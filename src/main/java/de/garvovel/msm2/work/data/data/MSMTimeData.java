/*
 * Holds a time field read from JSON: a start, the current value, a placeholder and a minute step,
 * and writes all four back in toJSON. The value changes through setValue, which reports a change,
 * or through applyMapperValue, which overwrites it without any comparison.
 */
package de.garvovel.msm2.work.data.data;

import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.context.validate.CValidateTarget;
import de.garvovel.msm2.work.data.data.util.MSMData;
import de.garvovel.msm2.work.data.util.AbstractMSMObject;

import org.json.JSONException;
import org.json.JSONObject;

public class MSMTimeData extends AbstractMSMObject implements MSMData{
    public final String start;
    private String value;
    public final String placeholder;
    public final int minuteStep;
    private static final int[] MINUTE_STEPS = {1,2,5,10,15,30};
    public MSMTimeData( JSONObject json ) {
        start = json.optString("start");
        value = json.optString("value");
        placeholder = json.optString("placeholder");
        // Only steps of 1, 2, 5, 10, 15 or 30 minutes are kept. A missing key, which optInt reads
        // as 0, or any other number such as 20 falls back to 1.
        int minuteStep = json.optInt("minuteStep");
        if(Util.contains(MINUTE_STEPS,minuteStep)){
            this.minuteStep = minuteStep;
        }else{
            this.minuteStep = 1;
        }
    }

    @Override
    public JSONObject toJSON( Config config ) throws JSONException {
        return new JSONObject().put("start",start).put("value",value).put("placeholder",placeholder).put("minuteStep",minuteStep);
    }

    public String getValue(){
        return value;
    }

    public boolean setValue( String value ) {
        // Returns true only when Util.changed reports a difference, so callers can tell a real
        // update from a repeat.
        if(Util.changed(this.value, value)) {
            this.value = value;
            return true;
        }
        return false;
    }

    @Override
    public void applyMapperValue( String value ) {
        this.value = value;
    }

    

    @Override
    public Object getValidateValue( CValidateTarget target ) {
        return target.get(value);
    }

    @Override
    public boolean allowsMapperConcatenation() {
        return true;
    }
}
