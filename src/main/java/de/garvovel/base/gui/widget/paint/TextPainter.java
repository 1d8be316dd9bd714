/*
 * Draws single-line text on the parent Painter's canvas with the shared paint, placing it by the
 * parent's gravity, and measures text bounds.
 */
package de.garvovel.base.gui.widget.paint;

import android.graphics.Paint;
import android.graphics.Rect;

import de.garvovel.base.sys.util.Util;

public class TextPainter implements Alignment {

    private final Painter parent;
    private final Rect rect;
    private final Paint paint;

    public TextPainter(final Painter parent) {
        this.parent = parent;
        this.rect = new Rect();
        this.paint = parent.paint();
    }

    /**
     * LEFT with BOTTOM draws at x on baseline y without measuring; every other alignment measures
     * the bounds first. Text is skipped when Util.isEmpty reports it empty.
     */
    public void draw(final String text, int x, int y) {
        if (Util.isEmpty(text)) {
            return;
        }
        AlignX internalAlignX = parent.alignX();
        AlignY internalAlignY = parent.alignY();
        if (internalAlignX != AlignX.LEFT || internalAlignY != AlignY.BOTTOM) {
            paint.getTextBounds(text, 0, text.length(), rect);
            if (internalAlignX == AlignX.CENTER) {
                x -= (rect.width() / 2);
            } else if (internalAlignX == AlignX.RIGHT) {
                x -= rect.width();
            }
            if (internalAlignY == AlignY.CENTER) {
                // Moving the baseline down by half the bounds height puts the middle of the text
                // near y.
                y += (rect.height() / 2);
            }
            // With BOTTOM, y stays the baseline, as for LEFT with BOTTOM.
        }
        parent.canvas().drawText(text, x, y, paint);
    }

    public void centred(final String text, final float cx, final float y) {
        paint.getTextBounds(text, 0, text.length(), rect);
        // Uses the bounds' exact centre, so (cx, y) becomes the centre of the text rather than its
        // baseline; e.g. bounds from -20 to 0 put the baseline at y + 10.
        parent.canvas().drawText(text, cx - rect.exactCenterX(), y - rect.exactCenterY(), paint);
    }

    public void measure(final String text, final Rect out) {
        paint.getTextBounds(text, 0, text.length(), out);
    }

}
