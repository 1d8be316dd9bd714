package de.garvovel.detail.ui;

/**
 * Switches for the detail UI. Not to be confused with the layout constants in
 * de.garvovel.base.gui.layout.UIConstants.
 */
public interface UIConstants {

    /**
     * Whether an ItemDrawable fades from its pressed color back to its normal color on release;
     * false switches the color at once.
     */
    boolean ANIMATE_ITEM_DRAWABLE = true;

    /**
     * Whether the knob of a UISwitchView slides between off and on; false jumps to the new state.
     */
    boolean ANIMATE_SWITCH_VIEW_BUTTON = true;

}
