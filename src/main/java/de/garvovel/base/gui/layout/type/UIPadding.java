package de.garvovel.base.gui.layout.type;

import android.view.View;

/**
 * <h1>UIPadding</h1>
 * Container for the four padding values of a view.
 */

public class UIPadding {

    /**
     * The values are pixels as given, already scaled by the caller (for example with UI.scale), the
     * same as every other measure in UIRect and UIText.
     */
    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    /**
     * Initialize a UIPadding instance.
     *
     * @param left   the left padding
     * @param top    the top padding
     * @param right  the right padding
     * @param bottom the bottom padding
     */
    public UIPadding(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * Apply this padding to the given View, replacing all four sides.
     *
     * @param view the view to apply to
     */
    public void apply(View view) {
        view.setPadding(this.left, this.top, this.right, this.bottom);
    }
}
