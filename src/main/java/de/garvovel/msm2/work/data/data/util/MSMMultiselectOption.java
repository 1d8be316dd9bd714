/*
 * Holds one option of a multiselect field: an id, a display text, an optional values object and an
 * optional expanded entry, all read from and written back to JSON.
 */
package de.garvovel.msm2.work.data.data.util;

import com.lorvinia.jsonodm.odm.ODMObject;

import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.work.data.util.AbstractMSMObject;

import org.json.JSONException;
import org.json.JSONObject;

public class MSMMultiselectOption extends AbstractMSMObject {
    public final String id;
    public final String text;
    public final JSONObject values;

    public final MSMExpanded expanded;

    public MSMMultiselectOption(JSONObject json) {
        id = json.optString("id");
        text = json.optString("text");
        values = json.optJSONObject("values");

        // The expanded entry is kept only when its type passes Util.valid; otherwise expanded is
        // null.
        MSMExpanded expanded = ODMObject.parseObject(json,"expanded",MSMExpanded.class);
        if(expanded !=null && Util.valid(expanded.type)){
            this.expanded = expanded;
        }else{
            this.expanded = null;
        }
    }

    @Override
    public JSONObject toJSON( Config config ) throws JSONException {
        JSONObject json = new JSONObject().put("id",id).put("text",text).put("values",values);
        put(json, "expanded", expanded, config);
        return json;
    }

    /**
     * An option counts as valid only when both its id and its text pass Util.valid.
     */
    public boolean valid(){
        return Util.valid(id) && Util.valid(text);
    }

    /**
     * Compares a stored value against the id first and then against the text, so either form
     * selects the option; a null field never matches.
     */
    public boolean matches( String value ) {
        if(id != null && id.equals(value))
            return true;
        return text != null && text.equals(value);
    }
}
