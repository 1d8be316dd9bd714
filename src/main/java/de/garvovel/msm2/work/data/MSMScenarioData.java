/*
 * Parses one scenario (an ID, a title, a source, a device ID, a custom JSON block and an array of
 * groups) from JSON and writes it back with toJSON. initialize() runs at most once per scenario,
 * and the persisted initialized flag carries that across save and load. It picks a device ID if
 * none is set, resolves group source references, initializes every field and then applies each
 * group's mapper. Mapper lookups from fields come back through getMapperValue, which picks this
 * scenario, its direct parent or its root ancestor, then asks device data before the injected
 * mapper data. Call setParent and setMapperData before initialize so those lookups can see them.
 */
package de.garvovel.msm2.work.data;

import com.lorvinia.jsonodm.annotations.Ignore;
import com.lorvinia.jsonodm.odm.ODMObject;

import de.garvovel.base.sys.util.Util;
import de.garvovel.feature.job.aggregation.Aggregated;
import de.garvovel.feature.job_list.catalog.CatalogItem;
import de.garvovel.msm2.work.data.util.AbstractMSMObject;
import de.garvovel.msm2.work.data.util.DetailListItem;
import de.garvovel.msm2.work.data.util.MSMGasDeviceAlteration;
import de.garvovel.msm2.work.data.util.MapperData;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MSMScenarioData extends AbstractMSMObject implements DetailListItem, MapperData {

    public final String id;
    public final String title;
    public final String source;
    /**
     * Not final: a setter, the legacy-key fallback and initialize() can all replace it, and 0
     * means no device is chosen.
     */
    private long deviceID;

    public final JSONObject custom;
    /**
     * Persisted, so a scenario restored from JSON with true here is never initialized a second
     * time.
     */
    private boolean initialized;

    public final MSMGroup[] groups;

    public final Aggregated aggregated;

    @Ignore
    private MapperData mapperData;
    /**
     * False until device data has been looked up once; setSourceDevice sets it directly so the
     * lazy lookup cannot overwrite the catalog-derived data.
     */
    @Ignore
    private boolean deviceSetup;
    @Ignore
    private MapperData deviceData;
    @Ignore
    private MSMScenarioData parent;

    public MSMScenarioData(JSONObject json) {
        id = json.optString("id");
        title = json.optString("title");
        source = json.optString("source");
        // optLong yields 0 when "deviceId" is absent, which is what triggers the legacy-key check
        // below.
        deviceID = json.optLong("deviceId");
        custom = json.optJSONObject("custom");
        initialized = json.optBoolean("initialized");
        groups = parseArray(json, "groups", MSMGroup.class, true);
        aggregated = Aggregated.parse(json.opt("aggregated"));

        // fallback to the legacy attribute name
        if (deviceID == 0) {
            deviceID = json.optLong("sourceDeviceID");
        }
    }

    @Override
    public JSONObject toJSON(ODMObject.Config config) throws JSONException {
        JSONObject json = new JSONObject()
                .put("id", id)
                .put("title", title)
                .put("source", source)
                .put("deviceId", deviceID)
                .put("custom", custom)
                .put("initialized", initialized);

        put(json, "groups", groups, config);

        put(json, "aggregated", aggregated, config);

        return json;
    }

    public boolean isScenario() {
        // A scenario needs a non-empty id and at least one group; a button's nested value that
        // fails this is not treated as a scenario.
        return Util.valid(id) && groups != null && groups.length > 0;
    }

    public Aggregated.KGG kgg() {
        return aggregated != null ? aggregated.kgg : null;
    }

    @Deprecated
    public boolean hasGasDeviceSource() {
        return "gasgeräte".equals(source);
    }

    public long sourceDeviceID() {
        return deviceID;
    }

    public void setSourceDevice(CatalogItem item) {
        // Setting a nonzero ID here makes initialize() skip the customer gas device field search.
        deviceID = item.to.deviceID;

        deviceData = MSMDeviceData.fromSourceItem(item);
        deviceSetup = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public MSMGasDeviceAlteration initialize(long jobID, boolean resolveGasDevice) {
        MSMGasDeviceAlteration alteration = null;

        if (!isInitialized()) {
            initialized = true;

            if (groups != null) {
                // The field search runs only when no device ID came from JSON or setSourceDevice.
                // If the field's value parses to 0, deviceID stays 0 and no alteration is made.
                if (deviceID == 0) { //otherwise sourceDeviceID was set => use this

                    MSMField gasDeviceField = MSMScenarioUtil.findCustomerGasDeviceField(this);

                    if (gasDeviceField != null) {
                        long customerDeviceID = MSMScenarioUtil.getLongValue(gasDeviceField);
                        deviceID = customerDeviceID;

                        if (customerDeviceID > 0) {
                            if (resolveGasDevice) {
                                // An alteration is returned only when a matching field exists, its
                                // value is above 0 and the caller asked for resolution; otherwise
                                // the method returns null.
                                alteration = new MSMGasDeviceAlteration(jobID, gasDeviceField, deviceID);
                            }
                        }
                    }
                }

                // Source references are set before field initialization and mapping, so those
                // steps see each group's resolved source ID.
                MSMScenarioUtil.applySourceReferences(this);

                // The callback returns false for every field, so the walk does not stop early and
                // each field is initialized.
                MSMIterator.iterate(this, false, field -> {
                    field.initialize();
                    return false;
                });

                if (alteration != null) {
                    // Checkpoint 1 runs after field initialization; checkpoint 2 runs after
                    // mapping below.
                    alteration.check(1);
                }

                applyMapper();

                if (alteration != null) {
                    alteration.check(2);
                }
            }
        }

        return alteration;
    }

    public void release() {
        MSMIterator.iterate(this, false, field -> {
            field.release();
            return false;
        });
    }

    public void getImages(List<String> images) {
        if (groups != null && images != null) {
            for (MSMGroup group : groups) {
                group.getImages(images);
            }
        }
    }

    public void applyMapper() {
        if (groups != null) {
            for (final MSMGroup group : groups) {
                // Each group provides its own mapper and receives this scenario, so fields in
                // different groups can resolve identifiers against different sources.
                MapperData mapper = group.getMapperData(this);

                for (MSMSection section : group.sections) {
                    for (MSMField field : section.fields) {
                        field.applyMapper(mapper);
                    }
                }
            }
        }
    }

    public void setMapperData(MapperData mapperData) {
        this.mapperData = mapperData;
    }

    public void setParent(MSMScenarioData parent) {
        this.parent = parent;
    }

    @Override
    public String getDetailValue(String identifier) {
        // Groups are searched in order, and the first non-null value wins.
        if (groups != null && Util.valid(identifier)) {
            for (MSMGroup group : groups) {
                String result = group.getDetailValue(identifier);

                if (result != null) {
                    return result;
                }
            }
        }

        return null;
    }

    @Override
    public String[] getMapperValue(String identifier) {
        if (identifier != null && !identifier.isEmpty()) {
            MSMScenarioData context = this;

            // Only the first dot splits the identifier, so "auftrag.geraeteId" becomes
            // "geraeteId", which is then resolved on the top-most ancestor reached by following
            // parent links.
            if (identifier.startsWith("auftrag.")) {
                String[] split = identifier.split("\\.", 2);

                if (split.length >= 2) {
                    identifier = split[1];
                    context = this;

                    // The loop stops at the scenario whose parent is null; with no parent at all,
                    // context stays this.
                    while (context != null) {
                        if (context.parent == null) {
                            break;
                        }
                        else {
                            context = context.parent;
                        }
                    }
                }
            }
            else if (identifier.startsWith("parent.")) {
                String[] split = identifier.split("\\.", 2);

                if (split.length >= 2) {
                    identifier = split[1];
                    // When there is no parent, context becomes null and the method returns null.
                    // "parent.parent.x" strips only one prefix and asks the parent for "parent.x"
                    // directly, without further prefix handling.
                    context = parent;
                }
            }

            if (context != null) {
                return context.resolveMapperValue(identifier);
            }
        }

        return null;
    }

    private String[] resolveMapperValue(String identifier) {
        // device data takes precedence over the mapper data
        if (!deviceSetup) {
            // The device lookup happens lazily and only once per scenario. Later changes to
            // deviceID do not refresh it unless setSourceDevice is called.
            deviceData = MSMDeviceData.fromDeviceID(deviceID);
            deviceSetup = true;
        }
        if (deviceData != null) {
            String[] log = deviceData.getMapperValue(identifier);

            if (log != null) {
                return log;
            }
        }

        if (mapperData != null) {
            return mapperData.getMapperValue(identifier);
        }

        return null;
    }
}
