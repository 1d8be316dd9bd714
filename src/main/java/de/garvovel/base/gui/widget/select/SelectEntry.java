/*
 * Contract for one selectable row: only getText is required; ID, icon and icon scale default to
 * null, null and zero.
 */
package de.garvovel.base.gui.widget.select;

import de.garvovel.base.gui.widget.icon.IconID;

public interface SelectEntry {
    CharSequence getText();
    default String getString() {
        return getText().toString();
    }
    default String getID() {
        return null;
    }
    default IconID getIcon() {
        return null;
    }
    default float getIconScale() {
        return 0;
    }
}
