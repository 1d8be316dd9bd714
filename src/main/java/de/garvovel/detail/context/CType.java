/*
 * Maps each context field kind to its CField subclass and creates instances by reflection. Each
 * constant looks up its class's public constructor taking CSection, MSMField and UIType once, when
 * the enum loads, and create calls that constructor for each field built from a section.
 */
package de.garvovel.detail.context;

import de.garvovel.base.sys.util.Logger;
import de.garvovel.detail.context.field.CButton;
import de.garvovel.detail.context.field.CCalculation;
import de.garvovel.detail.context.field.CDate;
import de.garvovel.detail.context.field.CEditText;
import de.garvovel.detail.context.field.CExtList;
import de.garvovel.detail.context.field.CGallery;
import de.garvovel.detail.context.field.CInfoText;
import de.garvovel.detail.context.field.CKeyValueList;
import de.garvovel.detail.context.field.CMultiselect;
import de.garvovel.detail.context.field.CNumber;
import de.garvovel.detail.context.field.CSelect;
import de.garvovel.detail.context.field.CSignature;
import de.garvovel.detail.context.field.CSwitch;
import de.garvovel.detail.context.field.CTable;
import de.garvovel.detail.context.field.CTime;
import de.garvovel.detail.ui.UIType;
import de.garvovel.msm2.work.data.MSMField;

import java.lang.reflect.Constructor;

public enum CType {

    BUTTON(CButton.class),
    CALCULATION(CCalculation.class),
    DATE(CDate.class),
    EDIT_TEXT(CEditText.class),
    EXTENDABLE_LIST(CExtList.class),
    GALLERY(CGallery.class),
    INFO_TEXT(CInfoText.class),
    KEY_VALUE_LIST(CKeyValueList.class),
    MULTISELECT(CMultiselect.class),
    NUMBER(CNumber.class),
    SELECT(CSelect.class),
    SIGNATURE(CSignature.class),
    SWITCH(CSwitch.class),
    TABLE(CTable.class),
    TIME(CTime.class),
    ;

    /**
     * Null if the lookup failed.
     */
    private final Constructor<? extends CField> constructor;

    private CType(final Class<? extends CField> clazz) {
        this.constructor = getConstructor(clazz);
    }

    /**
     * Any failure is logged and gives null, which CSection skips; this includes an exception from
     * the field's constructor or a constructor that could not be found.
     */
    public CField create(
        final CSection parent,
        final MSMField field,
        final UIType uiType
    ) {
        try {
            return constructor.newInstance(parent, field, uiType);
        } catch(Exception e) {
            Logger.error(this, "unable to create instance [" + this + "]: " + e.getMessage());
            return null;
        }
    }

    /**
     * Called from the enum constructor, so a missing constructor is only logged and does not stop
     * the enum from loading.
     */
    private Constructor<? extends CField> getConstructor(
        final Class<? extends CField> clazz
    ) {
        try {
            return clazz.getConstructor(CSection.class, MSMField.class, UIType.class);
        } catch(NoSuchMethodException e) {
            Logger.error(this, "unable to get context field constructor [" + this + "]: " + e.getMessage());
        }
        return null;
    }
    
}
