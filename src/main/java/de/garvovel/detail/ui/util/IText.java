/*
 * Reads and writes a field's text; hasValue is whatever Util.valid returns for getValue().
 */
package de.garvovel.detail.ui.util;

import de.garvovel.base.sys.util.Util;

public interface IText
{
    default boolean hasValue() {
        return Util.valid(getValue());
    }

    String getValue();

    void setValue(String value);
}
