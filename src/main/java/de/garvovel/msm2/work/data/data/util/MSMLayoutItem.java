/*
 * Holds one title slot of an item layout: its refId reference and its line count, kept as the text
 * read from JSON.
 */
package de.garvovel.msm2.work.data.data.util;

import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.work.data.util.AbstractMSMObject;

import org.json.JSONException;
import org.json.JSONObject;

public class MSMLayoutItem extends AbstractMSMObject {
    private static final int DEFAULT_LINES = 0;
    public final String refID;
    public final String lines;
    public MSMLayoutItem( JSONObject json ) {
        super();
        refID = json.optString("refId");
        lines = json.optString("lines");

    }

    @Override
    public JSONObject toJSON( Config config ) throws JSONException {
        return new JSONObject().put("refId",refID).put("lines",lines);
    }

    /**
     * Converts lines with Util.toInt, passing DEFAULT_LINES (0) as the fallback value.
     */
    public int getLineCount(){
        return Util.toInt(lines,DEFAULT_LINES);
    }
}
