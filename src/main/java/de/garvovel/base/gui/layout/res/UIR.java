package de.garvovel.base.gui.layout.res;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

/**
 * <h1>UIR</h1>
 * UIR is an Interface for UI resources used by UIHelper
 */

public interface UIR {

    /**
     * Get the type for a specific instance of this interface
     *
     * @return the type
     */
    Type type();

    /**
     * Get the color for a specific instance of this interface.
     *
     * @return The color for this interface
     */
    int color();

    /**
     * Get the color for a specific state for this interface instance.
     *
     * @param state the state to get the color for
     * @return The color for this state
     */
    default int color(final int[] state) {
        // COLOR_LIST needs colors() to be non-null. A state with no match falls back to the list's
        // default color.
        if (type() == Type.COLOR_LIST) {
            final ColorStateList stateList = colors();
            return stateList.getColorForState(state, stateList.getDefaultColor());
        } else if (type() == Type.COLOR) {
            return color();
        }

        // Any other type, DRAWABLE included, gets this fixed color instead of a value of its own.
        return 0xFFFF00FF;
    }

    /**
     * Get the UIColorList for a specific instance of this interface.
     *
     * @return The UIcolor list for this interface.
     */
    ColorStateList colors();

    /**
     * Get the drawable for a specific instance of this interface.
     *
     * @return The Drawable for this interface
     */
    Drawable drawable();

    /**
     * Types that are available in UIHelper.
     */
    enum Type {
        COLOR, COLOR_LIST, DRAWABLE
    }
}
