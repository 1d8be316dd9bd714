package de.garvovel.base.gui.layout.type;

import android.graphics.Typeface;

/**
 * <h1>UIFont</h1>
 * UIFont is an Interface for a Font
 */

public interface UIFont {

    /**
     * Get the typeface for this UIFont
     *
     * @return the typeface in the specific UIFont
     */
    Typeface typeface();

}
