/*
 * Holds one titled section of a scenario group: an id and an ordered array of fields parsed from
 * JSON, written back to JSON, and searched by field ID, image paths or detail values. Each lookup
 * walks the fields in order and stops at the first match.
 */
package de.garvovel.msm2.work.data;

import com.lorvinia.jsonodm.odm.ODMObject;

import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.work.data.util.AbstractMSMObject;
import de.garvovel.msm2.work.data.util.DetailListItem;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MSMSection extends AbstractMSMObject implements DetailListItem {
    public final String id;

    public final String title;

    public final MSMField[] fields;

    public MSMSection(JSONObject json) {
        id = json.optString("id");
        title = json.optString("title");

        fields = parseArray(json,"fields",MSMField.class,true);
    }

    @Override
    public JSONObject toJSON(ODMObject.Config config) throws JSONException {
        JSONObject json = new JSONObject()
                .put("id",id)
                .put("title",title);

        put(json, "fields", fields, config);

        return json;
    }

    public MSMField getField(String id){
        if(null != id){
            // This is a linear scan; when IDs repeat, the first matching field wins, and a null id
            // returns null without scanning.
            for(MSMField field : fields){
                if(id.equals(field.getID())){
                    return field;
                }

            }
        }
        return null;
    }

    public void getImages(List<String> images) {
        for(MSMField field : fields){
            field.getImages(images);
        }
    }

    @Override
    public String getDetailValue(String identifier) {
        if(Util.valid(identifier)) {
            // An invalid identifier skips the scan; otherwise the first field that returns a
            // non-null value answers.
            for (MSMField field : fields) {
                String result = field.getDetailValue(identifier);

                if (result != null) {
                    return result;
                }
            }
        }

        return null;
    }
}
