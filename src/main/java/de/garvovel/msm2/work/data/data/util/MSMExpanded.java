/*
 * Holds an extra entry attached to a multiselect option: a name, a type, a numeric value, whether
 * it accepts a comment, and the comment. It is read from JSON and written back under the same
 * keys.
 */
package de.garvovel.msm2.work.data.data.util;

import de.garvovel.msm2.work.data.util.AbstractMSMObject;

import org.json.JSONException;
import org.json.JSONObject;

public class MSMExpanded extends AbstractMSMObject {
    public final String  name;
    public final String  type;
    public       double  value;
    public final boolean commentable;
    public       String  comment;

    public MSMExpanded( JSONObject json ) {
        super();
        name = json.optString("name");
        type = json.optString("type");
        // A missing or non-numeric value reads as 0.
        value = json.optDouble("value", 0);
        commentable = json.optBoolean("commentable");
        comment = json.optString("comment");
    }

    @Override
    public JSONObject toJSON( Config config ) throws JSONException {
        return new JSONObject().put("name", name).put("type", type).put("value", value).put("commentable", commentable).put("comment", comment);
    }

}
