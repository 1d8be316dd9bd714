/*
 * Draws circles and rectangles straight onto the parent Painter's canvas with the shared paint, so
 * colour and fill or stroke style come from the parent.
 */
package de.garvovel.base.gui.widget.paint;

import android.graphics.Paint;

import de.garvovel.base.gui.layout.type.UIBox;

public class ShapePainter {

    private final Painter parent;
    private final Paint paint;

    public ShapePainter(final Painter parent) {
        this.parent = parent;
        this.paint = parent.paint();
    }

    public void circle(final int x, final int y, final int r) {
        parent.canvas().drawCircle(x, y, r, paint);
    }

    public void circle(final float x, final float y, final float r) {
        parent.canvas().drawCircle(x, y, r, paint);
    }

    public void rect(final UIBox rect) {
        parent.canvas().drawRect(rect.x, rect.y, rect.x + rect.w, rect.y + rect.h, paint);
    }

    public void rect(final int x, final int y, final int w, final int h) {
        parent.canvas().drawRect(x, y, x + w, y + h, paint);
    }

    /**
     * Side bars are shortened by two borders so no pixel is painted twice, which matters for
     * translucent colours; e.g. 50 by 50 with border 4 gives side bars 42 tall at y + 4.
     */
    public void rect(final int x, final int y, final int w, final int h, final int border) {
        rect(x, y, w, border);
        rect(x, y + h - border, w, border);
        rect(x, y + border, border, h - border * 2);
        rect(x + w - border, y + border, border, h - border * 2);
    }

}
