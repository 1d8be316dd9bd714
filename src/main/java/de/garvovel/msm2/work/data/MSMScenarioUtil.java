/*
 * Static helpers that search a parsed scenario, or its raw JSON, for fields by mapper string, type
 * and source, and turn a field's text value into a long. initialize() in the scenario uses the
 * device-ID finder and applySourceReferences, and both read values through toLong. Any value that
 * is missing or cannot be parsed comes back as 0.
 */
package de.garvovel.msm2.work.data;

import de.garvovel.base.sys.util.Logger;
import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.work.data.data.util.MSMDataType;
import de.garvovel.msm2.work.data.data.util.MSMTextData;
import de.garvovel.msm2.work.data.util.JSONIterator;

import org.json.JSONObject;

public class MSMScenarioUtil {

    private static final Logger LOGGER = new Logger(MSMScenarioUtil.class);

    public static void applySourceReferences(MSMScenarioData scenario) {
        if (scenario.groups != null) {
            for (MSMGroup group : scenario.groups) {
                if (Util.valid(group.sourceRef)) {
                    // The group's sourceRef is matched as a field ID. If no field matches, or the
                    // field has no text data, the group receives 0.
                    long sourceRefID = getLongFromValue(scenario, MSMField.ValueType.ID, group.sourceRef);
                    group.setSourceRefID(sourceRefID);
                }
            }
        }
    }

    public static MSMField findCustomerGasDeviceField(MSMScenarioData scenario) {
        // Returns the first field whose mapper string matches either device ID key.
        return MSMIterator.iterate(scenario, false, DEVICE_ID_FINDER);
    }

    public static long getLongValue(MSMField field) {
        MSMTextData textData;
        return field != null && (textData = field.getTextData()) != null ? toLong(textData.getValue()) : 0;
    }

    public static boolean hasGasDeviceSource(JSONObject json) {
        return json != null && "gasgeräte".equals(json.optString("source"));
    }

    /**
     * Works on raw scenario JSON, so the gallery can be detected before the scenario is parsed
     * into objects.
     */
    public static boolean hasGasDeviceGallery(JSONObject scenario) {
        return JSONIterator.iterateScenario(scenario,
                field -> "gerätebilder".equals(field.optString("source")) && MSMDataType.parse(field.optString("type")) == MSMDataType.IMAGE_SET) != null;
    }

    public static MSMField findGasDeviceGallery(MSMScenarioData scenario) {
        return findField(scenario, MSMDataType.IMAGE_SET, "gerätebilder");
    }

    public static MSMField findGasDeviceMaterialList(MSMScenarioData scenario) {
        return findField(scenario, MSMDataType.EXTENDABLE_LIST, "gasgerätematerial");
    }

    public static long getLongFromValue(MSMScenarioData caller, MSMField.ValueType valueType, String value) {
        MSMField field = MSMIterator.find(caller, valueType, value);
        MSMTextData textData;
        return field != null && (textData = field.getTextData()) != null ? toLong(textData.getValue()) : 0;
    }

    //==========
    //HELPER
    //==========

    private static final MSMIterator DEVICE_ID_FINDER = field -> {
        String mapperString = field.getMapperString();

        return mapperString != null && ("geraeteId".equals(mapperString) || "anpassungGasgeraeteId".equals(mapperString));
    };

    /**
     * Both the type name and the source must match exactly.
     */
    private static MSMField findField(MSMScenarioData scenario, final MSMDataType dataType, final String source) {
        return MSMIterator.iterate(scenario, false,
                field -> dataType.name.equals(field.getType()) && source.equals(field.getSource()));
    }

    private static long toLong(String long_string) {
        if (Util.valid(long_string)) {
            try {
                // Parsed as a double so integral decimal text is accepted: "12" and "12.0" both
                // give 12, "12.5" logs a warning and gives 0, and "abc" logs an error and gives 0.
                double value = Double.parseDouble(long_string);
                if (value % 1 == 0) {
                    return (long) value;
                }
                else {
                    LOGGER.warn("value [" + value + "] has fraction");
                }
            }
            catch (NumberFormatException e) {
                LOGGER.error("unable to parse value " + e.getMessage());
            }
        }

        return 0;
    }
}
