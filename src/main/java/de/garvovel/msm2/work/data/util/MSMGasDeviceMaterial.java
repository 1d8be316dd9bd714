/*
 * Fills a scenario's gas device material list from the device record stored for a project, and
 * reports when that record is missing. The check and the main-scenario setup both act only on
 * uninitialized data with a positive "dvgwId" and an empty material list. They then fetch the
 * device JSON by project and id through DeviceDao. setupGasDeviceMaterialList turns each entry of
 * the device's "material" array into a template copy, which the scenario mapper fills through a
 * MapperSource reading that entry.
 */
package de.garvovel.msm2.work.data.util;

import com.lorvinia.jsonodm.odm.ODMObject;

import de.garvovel.base.sys.util.Util;
import de.garvovel.feature.job_list.catalog.CatalogItem;
import de.garvovel.msm2.R;
import de.garvovel.msm2.db.dao.DeviceDao;
import de.garvovel.msm2.work.data.MSMField;
import de.garvovel.msm2.work.data.MSMIterator;
import de.garvovel.msm2.work.data.MSMScenarioData;
import de.garvovel.msm2.work.data.MSMScenarioUtil;
import de.garvovel.msm2.work.data.data.MSMListData;
import de.garvovel.msm2.work.data.data.util.MSMTextData;

import org.json.JSONArray;
import org.json.JSONObject;

public class MSMGasDeviceMaterial
{
    private static final String MATERIAL = "material";

    /**
     * Returns true only when every precondition holds and DeviceDao finds no record. A null or
     * initialized scenario, a zero id, a missing list or a non-empty list all give false.
     */
    public static boolean requiredGasDeviceMissing(MSMScenarioData data, long project_id)
    {
        boolean missing = false;

        if (data != null && !data.isInitialized())
        {
            long id = getDVGW_ID(data);

            if (id > 0L)
            {
                MSMListData listData = getGasDeviceMaterialListData(data);

                if (listData != null)
                {
                    if (listData.values.isEmpty())
                    {
                        JSONObject json = DeviceDao.INSTANCE.getJSONByDVGWID(project_id, id);

                        if (json == null)
                        {
                            missing = true;
                        }
                    }
                }
            }
        }

        return missing;
    }

    /**
     * Uses the given catalog item's JSON directly, so no DeviceDao lookup happens here.
     */
    public static void initializeGasDeviceMaterialListInSubScenario(MSMScenarioData data, CatalogItem device)
    {
        if (data != null && !data.isInitialized())
        {
            if (device != null)
            {
                MSMField field = MSMScenarioUtil.findGasDeviceMaterialList(data);

                if (field != null)
                {
                    setupGasDeviceMaterialList(field.getListData(), device.json());
                }
            }
        }
    }

    public static void initializeGasDeviceMaterialListInMainScenario(MSMScenarioData data, long project_id)
    {
        if (data != null && !data.isInitialized())
        {
            // Reads the id through MSMScenarioUtil.getLongFromValue, whereas
            // requiredGasDeviceMissing parses the field's text in getDVGW_ID.
            long id = MSMScenarioUtil.getLongFromValue(data, MSMField.ValueType.D_MAPPER, "dvgwId");

            if (id > 0L)
            {
                MSMListData listData = getGasDeviceMaterialListData(data);

                if (listData != null && listData.values.isEmpty())
                {
                    JSONObject json = DeviceDao.INSTANCE.getJSONByDVGWID(project_id, id);

                    if (json != null)
                    {
                        // Clearing the placeholder when the device is found means a placeholder
                        // text set by an earlier call does not remain.
                        listData.devicePlaceholder = null;
                        setupGasDeviceMaterialList(listData, json);
                    }
                    else
                    {
                        listData.devicePlaceholder = Util.string(R.string.job_gas_device_missing_placeholder);
                    }
                }
            }
        }
    }

    private static long getDVGW_ID(MSMScenarioData data)
    {
        if (data != null)
        {
            MSMField field = MSMIterator.find(data, MSMField.ValueType.D_MAPPER, "dvgwId");

            if (field != null)
            {
                MSMTextData dvgwID = field.getTextData();

                if (dvgwID != null)
                {
                    // The cast to long truncates fractions, so 12345.9 becomes 12345. A result of
                    // 0 makes both callers skip the lookup.
                    return (long)Util.toDouble(dvgwID.getValue(), 0.0);
                }
            }
        }

        return 0L;
    }

    private static MSMListData getGasDeviceMaterialListData(MSMScenarioData data)
    {
        MSMField field = MSMIterator.find(data, MSMField.ValueType.SOURCE, "gasgerätematerial");

        if (field != null)
        {
            return field.getListData();
        }

        return null;
    }

    private static void setupGasDeviceMaterialList(MSMListData listData, JSONObject json)
    {
        if (json != null && listData != null)
        {
            // Existing entries are cleared before the template and material checks, so those early
            // returns leave an empty list.
            listData.values.clear();
            if (!listData.hasTemplate()) return;

            JSONArray material = json.optJSONArray(MATERIAL);
            if (material == null) return;

            // One MapperSource is reused for every entry, and its json is swapped on each
            // iteration.
            MapperSource source = new MapperSource();

            for (int i = 0; i < material.length(); i++)
            {
                source.json = material.optJSONObject(i);

                if (source.json != null)
                {
                    MSMScenarioData copy = listData.createTemplateCopy();

                    if (copy != null)
                    {
                        // The mapper data is attached only for the applyMapper call and detached
                        // right after, before the copy joins the list.
                        copy.setMapperData(source);
                        copy.applyMapper();
                        copy.setMapperData(null);

                        listData.values.add(copy);
                        source.json = null;
                    }
                }
            }
        }
    }

    /**
     * Adapts one material JSON object to MapperData by resolving each key through
     * ODMObject.getValue on the current entry.
     */
    private static class MapperSource implements MapperData
    {
        private JSONObject json;

        @Override
        public String[] getMapperValue(String key)
        {
            return ODMObject.getValue(this.json, key);
        }
    }
}
