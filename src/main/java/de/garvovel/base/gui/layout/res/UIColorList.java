package de.garvovel.base.gui.layout.res;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import de.garvovel.base.sys.util.Util;

/**
 * <h1>UIColorList</h1>
 * UIColorList is a ColorStateList that is also an UIR, built from the colors of other UIRs.
 */

public class UIColorList extends ColorStateList implements UIR {

    private static final int PRESSED = android.R.attr.state_pressed;
    private static final int SELECTED = android.R.attr.state_selected;
    private static final int FOCUSED = android.R.attr.state_focused;
    private static final int ENABLED = android.R.attr.state_enabled;

    private static final int[] STATE_ENABLED = {ENABLED};

    /**
     * Two colors: the pressed color also stands for selected and focused (a checked switch, an
     * input with focus), the normal color for every other state.
     *
     * @param normal  the normal color
     * @param pressed the pressed, selected and focused color
     */
    public UIColorList(UIR normal, UIR pressed) {
        super(new int[][]{{PRESSED}, {SELECTED}, {FOCUSED}, {}},
                new int[]{pressed.color(), pressed.color(), pressed.color(), normal.color()});
    }

    /**
     * Four colors. The first is used for a view that is not enabled, as RES's three-color lists
     * show (NEUTRAL_DISABLED, UI_BUTTON_TEXT_DISABLED, then the enabled color); the second is the
     * enabled color. The last one is for the selected and focused states; RES passes its pressed
     * color there.
     *
     * @param disabled the color of a disabled view
     * @param enabled  the color of an enabled view
     * @param pressed  the pressed color
     * @param selected the selected and focused color
     */
    public UIColorList(UIR disabled, UIR enabled, UIR pressed, UIR selected) {
        super(new int[][]{{PRESSED}, {SELECTED}, {FOCUSED}, {ENABLED}, {}},
                new int[]{pressed.color(), selected.color(), selected.color(), enabled.color(), disabled.color()});
    }

    /**
     * Check if a state set holds the pressed state.
     *
     * @param stateSet the drawable state, must not be null
     * @return if the state set is pressed
     */
    public static boolean isPressed(int[] stateSet) {
        return Util.isPressed(stateSet);
    }

    @Override
    public Type type() {
        return Type.COLOR_LIST;
    }

    /**
     * The color of an enabled view that is neither pressed nor selected, the normal color of both
     * constructors.
     */
    @Override
    public int color() {
        return this.getColorForState(STATE_ENABLED, this.getDefaultColor());
    }

    @Override
    public UIColorList colors() {
        return this;
    }

    /**
     * Only colors are held here, like UIColor.
     */
    @Override
    public Drawable drawable() {
        return null;
    }
}
