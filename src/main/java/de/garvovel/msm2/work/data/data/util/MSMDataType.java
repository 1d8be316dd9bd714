/*
 * Maps each field type name used in JSON to the class that models it, and creates instances of
 * that class from JSON. Each constant looks up its class's public JSONObject constructor once,
 * when the enum is loaded. parse turns a type name into a constant, and instantiate then calls
 * that stored constructor. Several names share a class: text, textfield and password all yield
 * MSMEditData, and imageset and gallery_box both yield MSMGalleryData.
 */
package de.garvovel.msm2.work.data.data.util;

import com.lorvinia.jsonodm.odm.ODMObject;

import de.garvovel.base.sys.util.Logger;
import de.garvovel.msm2.work.data.data.MSMButtonData;
import de.garvovel.msm2.work.data.data.MSMCalculationData;
import de.garvovel.msm2.work.data.data.MSMDateData;
import de.garvovel.msm2.work.data.data.MSMEditData;
import de.garvovel.msm2.work.data.data.MSMGalleryData;
import de.garvovel.msm2.work.data.data.MSMInfoTextData;
import de.garvovel.msm2.work.data.data.MSMKeyValueList;
import de.garvovel.msm2.work.data.data.MSMListData;
import de.garvovel.msm2.work.data.data.MSMMultiselectData;
import de.garvovel.msm2.work.data.data.MSMNumberData;
import de.garvovel.msm2.work.data.data.MSMSelectData;
import de.garvovel.msm2.work.data.data.MSMSignatureData;
import de.garvovel.msm2.work.data.data.MSMSwitchData;
import de.garvovel.msm2.work.data.data.MSMTableData;
import de.garvovel.msm2.work.data.data.MSMTimeData;
import de.garvovel.msm2.work.rest.MSMError;

import java.lang.reflect.Constructor;

import org.json.JSONObject;

public enum MSMDataType {
    BUTTON("button", MSMButtonData.class),
    CALCULATION("calculation", MSMCalculationData.class),
    DATE("date", MSMDateData.class),
    TIME("time", MSMTimeData.class),
    EXTENDABLE_LIST("extendablelist", MSMListData.class),
    IMAGE_SET("imageset", MSMGalleryData.class),
    INFO_TEXT("infotext", MSMInfoTextData.class),
    MULTISELECT("multiselect", MSMMultiselectData.class),
    NUMBER("number", MSMNumberData.class),
    SELECT("select", MSMSelectData.class),
    SIGNATURE("signature", MSMSignatureData.class),
    SWITCH("switch", MSMSwitchData.class),
    TABLE("table", MSMTableData.class),

    TEXT("text", MSMEditData.class),
    TEXT_FIELD("textfield", MSMEditData.class),
    PASSWORD("password", MSMEditData.class),

    GALLERY_BOX("gallery_box", MSMGalleryData.class),
    KEY_VALUE_LIST("key_value_list",MSMKeyValueList.class);


    public final String name;
    private final Constructor<? extends ODMObject> constructor;

    /**
     * A class without a public JSONObject constructor is logged and leaves constructor null.
     * instantiate then returns null for that type instead of the enum failing to load.
     */
    MSMDataType( String name, Class<? extends ODMObject> classType ) {
        this.name = name;

        Constructor<? extends ODMObject> buffer = null;
        try {
            buffer = classType.getConstructor(JSONObject.class);
        } catch( NoSuchMethodException e ) {
            Logger.error(this, e);
        }
        constructor = buffer;
    }

    /**
     * Compares against the exact, case-sensitive type name.
     */
    public boolean is( String value ) {
        return name.equals(value);
    }

    /**
     * Searches all constants in order. An unknown non-empty key is logged and gives null, while a
     * null or empty key gives null without a log entry.
     */
    public static MSMDataType parse( String key ) {
        if(key != null && !key.isEmpty()) {
            for(MSMDataType type : values()) {
                if(type.name.equals(key))
                    return type;
            }
            Logger.error(MSMDataType.class, "unknown field type [" + key + "]");
        }
        return null;
    }

    /**
     * Shared empty object passed when no JSON is given, so constructors can call opt methods on
     * their argument without a null check.
     */
    private static final JSONObject EMPTY = new JSONObject();

    /**
     * Returns null for a null type, for a type whose constructor was not found, or when
     * construction throws; in the last case the cause is logged.
     */
    public static ODMObject instantiate( MSMDataType type, JSONObject json ) {
        if(type != null && type.constructor != null) {
            try {
                return type.constructor.newInstance(json == null ? EMPTY : json);
            } catch( Exception e ) {
                Logger.error(MSMDataType.class, "unable to instantiate [" + String.valueOf(type) + "]: " + MSMError.getCause(e));
            }
        }

        return null;
    }
}
