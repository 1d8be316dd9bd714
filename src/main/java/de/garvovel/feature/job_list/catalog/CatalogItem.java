/*
 * Wraps one DeviceTO row for display and field mapping, caching its JSON and a composed subtitle
 * on first use. getMapperValue lets mapper code read values from that JSON by key through
 * ODMObject.
 */
package de.garvovel.feature.job_list.catalog;

import com.lorvinia.jsonodm.odm.ODMObject;

import de.garvovel.msm2.db.to.DeviceTO;
import de.garvovel.msm2.work.data.util.MapperData;

import org.json.JSONObject;

public class CatalogItem implements MapperData
{
    /**
     * JSON key of the manufacturer number that is appended to the subtitle.
     */
    private static final String MANUFACTURER_NUMBER = "herstellernummer";

    public final DeviceTO to;

    private JSONObject json;
    private String subtitle;


    public CatalogItem(DeviceTO to)
    {
        this.to = to;
    }

    public String title()
    {
        return to.title;
    }

    public String subtitle()
    {
        // Built once and cached, so later changes to the row or its JSON don't show up.
        if (subtitle == null)
        {
            subtitle = to.subtitle;
            JSONObject json = json();

            // Example: row subtitle "X", manufacturer number 42 and DVGW ID 7 give
            // "X\nHersteller-Nr: 42\nDVGW-ID: 7".
            if (json != null && !json.isNull(MANUFACTURER_NUMBER))
            {
                subtitle += "\nHersteller-Nr: " + json.optString(MANUFACTURER_NUMBER);
            }

            if (to.dvgwID > 0)
            {
                subtitle += "\nDVGW-ID: " + to.dvgwID;
            }
        }

        return subtitle;
    }

    public JSONObject json()
    {
        // A null result from getJson isn't cached, so every later call tries the load again.
        if (json == null)
        {
            if (to != null)
            {
                json = to.getJson();
            }
        }

        return json;
    }

    @Override
    public String[] getMapperValue(String key)
    {
        return ODMObject.getValue(json(), key);
    }
}
