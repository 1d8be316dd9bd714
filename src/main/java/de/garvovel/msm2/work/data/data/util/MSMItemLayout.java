/*
 * Describes how a list item is laid out: a layout name and three title slots. Each slot is an
 * MSMLayoutItem read from the JSON keys title, subtitle and thirdTitle and written back under the
 * same keys.
 */
package de.garvovel.msm2.work.data.data.util;

import de.garvovel.msm2.work.data.util.AbstractMSMObject;

import org.json.JSONException;
import org.json.JSONObject;

public class MSMItemLayout extends AbstractMSMObject {
    public final String layout;
    public final MSMLayoutItem title1;
    public final MSMLayoutItem title2;
    public final MSMLayoutItem title3;

    public MSMItemLayout(JSONObject json) {
        layout = json.optString("layout");
        title1 = parseObject(json,"title",MSMLayoutItem.class);
        title2 = parseObject(json,"subtitle",MSMLayoutItem.class);
        title3 = parseObject(json,"thirdTitle",MSMLayoutItem.class);
    }
    @Override
    public JSONObject toJSON( Config config ) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("layout",layout);
        put(json,"title",title1,config);
        put(json,"subtitle",title2,config);
        put(json,"thirdTitle",title3,config);
        return json;
    }
    /**
     * Picks a title slot by position: 0, 1 and 2 give title, subtitle and third title. A null
     * layout or any other index gives null, as does a slot that is itself null.
     */
    public static MSMLayoutItem getItem(MSMItemLayout pLayout,int pIndex){
        MSMLayoutItem item = null;
        if(pLayout != null){
            switch(pIndex){
                case 0 : item = pLayout.title1;break;
                case 1 : item = pLayout.title2;break;
                case 2 : item = pLayout.title3;break;
            }
        }
        return item;
    }
}
