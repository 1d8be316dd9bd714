package de.garvovel.base.gui.layout.res;

/**
 * <h1>UIColor</h1>
 * UIColor is a wrapper class for an Integer value.
 * Meant to be a general resource for an Integer Color.
 */

public class UIColor implements UIR {

    /**
     * The stored Color
     */
    public final int color;

    /**
     * Initialize a UIColor with a given Int value
     *
     * @param color the color value
     */
    public UIColor(int color) {
        this.color = color;
    }

    /**
     * Only color() carries a value here; drawable() and colors() return null, so callers must
     * check type() first.
     */
    @Override
    public Type type() {
        return Type.COLOR;
    }

    @Override
    public UIDrawable drawable() {
        return null;
    }

    @Override
    public int color() {
        return this.color;
    }

    @Override
    public UIColorList colors() {
        return null;
    }
}
