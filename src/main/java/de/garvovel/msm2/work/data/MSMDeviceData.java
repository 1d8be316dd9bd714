/*
 * Wraps a device JSON object so mapper keys can be resolved against it. The object comes either
 * from a catalog item or from the device DAO, looked up by device id or DVGW id within the current
 * project; each factory returns null when the input is missing, the id is not positive or nothing
 * is found.
 */
package de.garvovel.msm2.work.data;

import com.lorvinia.jsonodm.odm.ODMObject;

import de.garvovel.base.sys.util.Logger;
import de.garvovel.detail.ui.util.UIUtil;
import de.garvovel.feature.job_list.catalog.CatalogItem;
import de.garvovel.msm2.db.dao.DeviceDao;
import de.garvovel.msm2.work.data.util.MapperData;

import org.json.JSONObject;

public class MSMDeviceData implements MapperData {
    public final JSONObject json;

    /**
     * Private so instances only come from the factories, each of which checks for non-null JSON
     * first.
     */
    private MSMDeviceData(JSONObject json) {
        this.json = json;
    }

    public static MSMDeviceData fromSourceItem(CatalogItem item) {
        if (item != null) {
            JSONObject json = item.json();

            if (json != null) {
                return new MSMDeviceData(json);
            }
        }

        return null;
    }

    public static MSMDeviceData fromDeviceID(long deviceID) {
        // Ids of zero or below skip the lookup without logging a warning.
        if (deviceID > 0L) {
            // The lookup is scoped to the project returned by UIUtil.getProjectID.
            JSONObject json = DeviceDao.INSTANCE.getJSONByDeviceID(UIUtil.getProjectID(), deviceID);

            if (json != null) {
                return new MSMDeviceData(json);
            }

            Logger.warn(MSMDeviceData.class, "unable to find gas device by device id: " + deviceID);
        }

        return null;
    }

    public static MSMDeviceData fromDVGWID(long deviceID) {
        if (deviceID > 0L) {
            JSONObject json = DeviceDao.INSTANCE.getJSONByDVGWID(UIUtil.getProjectID(), deviceID);

            if (json != null) {
                return new MSMDeviceData(json);
            }

            Logger.warn(MSMDeviceData.class, "unable to find gas device by dvgw-id: " + deviceID);
        }

        return null;
    }

    @Override
    public String[] getMapperValue(String key) {
        // Key paths are resolved directly against the wrapped device JSON.
        return ODMObject.getValue(json, key);
    }
}
