/*
 * Holds one option of a select field and serves it to the select widget as a SelectEntry. Besides
 * an id and a text, it carries an optional color and two optional JSON objects, which are read
 * from and written back to JSON. getText builds the displayed text once, colored when the color
 * parses to a non-zero value, and caches it in spanned, which is annotated @Ignore.
 */
package de.garvovel.msm2.work.data.data.util;

import com.lorvinia.jsonodm.annotations.Ignore;

import de.garvovel.base.gui.widget.paint.ColorUtil;
import de.garvovel.base.gui.widget.select.SelectEntry;
import de.garvovel.base.gui.widget.text.TextBuilder;
import de.garvovel.msm2.work.data.util.AbstractMSMObject;

import org.json.JSONException;
import org.json.JSONObject;

public class MSMSelectOption extends AbstractMSMObject implements SelectEntry {
    public final String id;
    public final String text;
    public final String color;
    public final JSONObject values;
    public final JSONObject listItemHighlighting;
    @Ignore
    private CharSequence spanned;

    public MSMSelectOption( JSONObject json ) {
        id = json.optString("id");
        text = json.optString("text");
        color = json.optString("color");
        values = json.optJSONObject("values");
        listItemHighlighting = json.optJSONObject("listItemHighlighting");
    }

    /**
     * Builds an option from code with only an id and a text; the color and both JSON objects are
     * null.
     */
    public MSMSelectOption( String id, String text ) {
        this.id = id;
        this.text = text;
        this.color = null;
        values = null;
        listItemHighlighting = null;
    }

    @Override
    public JSONObject toJSON( Config config ) throws JSONException {
        return new JSONObject().put("id", id).put("text", text).put("color",color).put("values",values).put("listItemHighlighting",listItemHighlighting);
    }

    @Deprecated
    public JSONObject getListItemHighlighting() {
        return listItemHighlighting;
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

    @Override
    public String getID() {
        return id;
    }

    @Override
    public CharSequence getText() {
        // The display text is built only on the first call and reused afterwards. A color that
        // ColorUtil.parse turns into 0 leaves the text uncolored.
        if(spanned == null) {
            int c = ColorUtil.parse(color);
            if(c != 0) {
                spanned = TextBuilder.withColor(text,c);
            } else {
                spanned = text;
            }
        }
        return spanned;
    }

    @Override
    public String getString() {
        return text;
    }
}
