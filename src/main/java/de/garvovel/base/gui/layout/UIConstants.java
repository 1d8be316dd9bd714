package de.garvovel.base.gui.layout;

import android.view.Gravity;

import de.garvovel.base.gui.layout.type.UIRect;

/**
 * Constants for use in layouts.
 */
public interface UIConstants {

    /**
     * Match parent.
     */
    int MATCH_PARENT = -1;

    /**
     * Wrap content.
     */
    int WRAP_CONTENT = -2;

    /**
     * Default reference resolution.
     */
    float REFERENCE_SIZE = 1080.0f;

    /**
     * Scale adjustment for WVGA displays.
     */
    float WVGA_ADJUST_SCALE = 1.18f;

    /**
     * Font scale for WVGA displays.
     */
    float WVGA_FONT_SCALE = 1.25f;

    /**
     * WVGA pixel count.
     */
    int WVGA_PIXELS = 800 * 480;

    /**
     * Shared layout params for convenience.
     */
    UIRect MATCH = new UIRect(MATCH_PARENT);

    /**
     * Shared instances used by every layout that refers to them.
     */
    UIRect WRAP = new UIRect(WRAP_CONTENT);

    UIRect MATCH_WRAP = new UIRect(MATCH_PARENT, WRAP_CONTENT);

    UIRect WRAP_MATCH = new UIRect(WRAP_CONTENT, MATCH_PARENT);

    UIRect EXPAND_VERTICALLY = new UIRect(MATCH_PARENT, 0).weight(1.0f);

    UIRect EXPAND_HORIZONTALLY = new UIRect(0, MATCH_PARENT).weight(1.0f);

    int TOP = Gravity.TOP;
    int START_TOP = Gravity.START | Gravity.TOP;
    int CENTER = Gravity.CENTER;
    int START_CENTER_VERTICAL = Gravity.START | Gravity.CENTER_VERTICAL;
    int END_CENTER_VERTICAL = Gravity.END | Gravity.CENTER_VERTICAL;
    int BOTTOM = Gravity.BOTTOM;
    int START_BOTTOM = Gravity.START | Gravity.BOTTOM;

}
