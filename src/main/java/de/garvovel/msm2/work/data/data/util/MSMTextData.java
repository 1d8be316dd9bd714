/*
 * Extends the field data hooks with text access: reading and setting the value, the placeholder, a
 * numeric form of the value, and a validator chosen by a rule type name.
 */
package de.garvovel.msm2.work.data.data.util;

import de.garvovel.detail.context.validate.CValidator;

public interface MSMTextData extends MSMData {
    String getValue();
    boolean setValue(String pValue);
    String getPlaceholder();
    Double getNumber();
    CValidator getValidator( String pRuleGenericTypeName );

}
