/*
 * Defines hooks that field data objects can override: setup with a resource folder, release,
 * collecting image names, taking a mapper value and supplying a validation value. Each default
 * does nothing or returns false or null.
 */
package de.garvovel.msm2.work.data.data.util;

import com.lorvinia.jsonodm.odm.ODMKeyPathObject;

import de.garvovel.detail.context.validate.CValidateTarget;

import java.util.List;

public interface MSMData extends ODMKeyPathObject {
    /**
     * initialize with resource folder
     * @param pResources
     */
    default void initialize( String pResources ) {
    }
    default void release(){}
    default void getImages( List<String> pImages ){}

    default void applyMapperValue( String value ) {
    }

    /**
     * Stays false unless an implementation overrides it, as MSMSwitchData and MSMTimeData do.
     */
    default boolean allowsMapperConcatenation() {
        return false;
    }

    default Object getValidateValue( CValidateTarget target ) {
        return null;
    }

}
