/*
 * Holds an on/off field read from JSON: the selected flag, an on message, an off message, a layout
 * and a visibility reference, and writes the same five keys back in toJSON. The flag changes
 * either through setSelected, which reports whether anything changed, or through applyMapperValue,
 * which parses mapper text. Validation reads the flag through getValidateValue.
 */
package de.garvovel.msm2.work.data.data;

import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.context.validate.CValidateTarget;
import de.garvovel.msm2.work.data.data.util.MSMData;
import de.garvovel.msm2.work.data.util.AbstractMSMObject;

import org.json.JSONException;
import org.json.JSONObject;

public class MSMSwitchData extends AbstractMSMObject implements MSMData {

    public final String messageOn;

    public MSMSwitchData( JSONObject json ) {
        value = json.optBoolean("value");
        messageOn = json.optString("messageOn");
        messageOff = json.optString("messageOff");
        layout = json.optString("layout");
        visibleRef = json.optString("visibleRef");
    }

    @Override
    public JSONObject toJSON( Config config ) throws JSONException {
        return new JSONObject().put("value",value).put("messageOn", messageOn).put("messageOff", messageOff).put("layout", layout).put("visibleRef", visibleRef);
    }
    
    public String messageOff;
    public final String layout;
    public final String visibleRef;
    private boolean value;

    public boolean isSelected() {
        return value;
    }

    /**
     * Returns true only when the stored flag actually flips, so callers can skip redundant
     * updates; setting the value it already has returns false.
     */
    public boolean setSelected(boolean selected) {
        if(this.value != selected) {
            this.value = selected;
            return true;
        }
        return false;
    }

    @Override
    public void applyMapperValue( String value ) {
        // When Util.valid rejects the text, the flag is left as it is. Otherwise only the exact
        // strings "true", "ja" and "Ja" give true, and any other text, such as "TRUE" or "1",
        // gives false.
        if(Util.valid(value)) {
            this.value = value.equals("true") || value.equals("ja") || value.equals("Ja");
        }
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
