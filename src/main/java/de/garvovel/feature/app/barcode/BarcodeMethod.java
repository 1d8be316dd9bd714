/*
 * Lists the scanner engines offered in a selection. The chosen engine is stored as its ordinal in
 * a persisted long property, which defaults to 0, that is ML_KIT.
 */
package de.garvovel.feature.app.barcode;

import de.garvovel.base.gui.widget.select.SelectEntry;
import de.garvovel.msm2.db.dao.PropertyKey;
import de.garvovel.msm2.db.dao.property.LongProperty;

public enum BarcodeMethod implements SelectEntry {

    ML_KIT,
    Z_XING,

    ;

    private static final LongProperty PROPERTY = new LongProperty(PropertyKey.BARCODE_METHOD, 0L);

    @Override
    public String getID() {
        return name().toLowerCase();
    }

    @Override
    public CharSequence getText() {
        // For example Z_XING is shown as "Z-XING".
        return name().replace('_', '-');
    }

    /**
     * Returns the stored ordinal, not a constant; callers must map it through values().
     */
    public static int get() {
        return (int)PROPERTY.get();
    }

    public static void set(int barcodeMethodOrdinal) {
        PROPERTY.set(barcodeMethodOrdinal);
    }
}
