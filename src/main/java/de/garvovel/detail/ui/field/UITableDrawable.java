/*
 * Draws the background of a table cell as a neutral or accent-focus inset rectangle with an
 * outline. Header cells use a dark, thicker outline and ignore touch state. Other cells switch to
 * a pressed look, with an accent fill and outline, when the view's state includes pressed.
 */
package de.garvovel.detail.ui.field;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.widget.paint.Painter;
import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.gui.layout.type.RES;

public class UITableDrawable extends Drawable {

    /**
     * Fixed at construction; it decides both the outline style and whether the drawable reacts to
     * state at all.
     */
    private final boolean header;
    private boolean pressed;

    public UITableDrawable(boolean header) {
        this.header = header;
    }

    @Override
    public void draw(Canvas canvas) {

        // Both the fill and the outline are inset by 4 scaled units on every side, so neighbouring
        // cells show a gap between them.
        final int p = UI.scale(4);
        final int w = getBounds().width() - 2 * p;
        final int h = getBounds().height() - 2 * p;

        final Painter painter = Painter.getInstance(canvas);

        if (pressed) {
            painter.color(RES.ACCENT_FOCUS.color());
        } else {
            painter.color(RES.NEUTRAL.color());
        }

        painter.shape().rect(p, p, w, h);

        // The extra argument to `rect` is passed here as the outline width: 3 scaled units for
        // headers, 2 for cells.
        if (header) {
            painter.color(RES.TEXT_DARK.color());
            painter.shape().rect(p, p, w, h, UI.scale(3));
        } else {

            if (pressed) {
                painter.color(RES.ACCENT.color());
            } else {
                painter.color(RES.TEXT_LITE.color());
            }
            painter.shape().rect(p, p, w, h, UI.scale(2));
        }
    }

    @Override
    public boolean isStateful() {
        // Only non-header cells report as stateful, so header cells never receive pressed changes.
        return !header;
    }

    @Override
    protected boolean onStateChange(int[] states) {

        if (!isStateful()) {
            return false;
        }

        final boolean completed = Util.isPressed(states);

        // Returning true only on an actual change tells the view to redraw; an unchanged state
        // costs no redraw.
        if (pressed != completed) {
            pressed = completed;
            return true;
        }

        return false;
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the inset leaves the edges of the bounds unpainted.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }
}
