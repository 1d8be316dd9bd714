/*
 * A TextView that also draws an icon through a Painter, tinted with the current text colour. The
 * icon orientation picks the drawing area: a left, right, top or bottom orientation uses the
 * view's padding strip on that side, so the icon sits beside the text, and centre uses the full
 * dimension. The setters forward to the painter.
 */
package de.garvovel.base.gui.widget.icon;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.TextView;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.layout.type.UIRect;
import de.garvovel.base.gui.layout.type.UIText;
import de.garvovel.base.gui.widget.paint.Alignment;
import de.garvovel.base.gui.widget.paint.Painter;

public class IconTextView extends TextView {

    private final Painter painter;
    private Alignment.AlignX alignX;
    private Alignment.AlignY alignY;

    private IconTextView(Context context) {
        super(context);
        painter = new Painter();
    }

    public static IconTextView create(Context context, UIRect frame, UIText config) {
        return UI.setup(new IconTextView(context), frame, config);
    }

    /**
     * The view redraws only when id() reports true for the new icon.
     */
    public void setIconID(IconID id) {
        if (painter.icon().id(id)) {
            invalidate();
        }
    }

    /**
     * Scale, size and gravity changes show at the next redraw, since none of these setters
     * invalidates.
     */
    public void setIconScale(float scale) {
        painter.icon().scale(scale);
    }

    public void setIconSize(int size) {
        painter.icon().size(size);
    }

    public void setIconGravity(int gravity) {
        painter.gravity(gravity);
    }

    /**
     * Before this is called both fields are null, which onDraw treats as the left padding strip
     * horizontally and the full height vertically.
     */
    public void setIconOrientation(int alignment) {
        alignX = Alignment.AlignX.get(alignment);
        alignY = Alignment.AlignY.get(alignment);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int x, y, w, h;
        if (alignX == Alignment.AlignX.CENTER) {
            x = 0;
            w = getWidth();
        } else if (alignX == Alignment.AlignX.RIGHT) {
            // Right strip: the width is paddingRight and x is the strip's left edge, e.g. width
            // 200 and paddingRight 40 give x 160 and w 40.
            x = getWidth() - (w = getPaddingRight());
        } else {
            x = 0;
            w = getPaddingLeft();
        }
        if (alignY == Alignment.AlignY.TOP) {
            y = 0;
            h = getPaddingTop();
        } else if (alignY == Alignment.AlignY.BOTTOM) {
            y = getHeight() - (h = getPaddingBottom());
        } else {
            y = 0;
            h = getHeight();
        }
        painter.setCanvas(canvas);
        // The tint follows the text colour, so the icon matches the text in every state.
        painter.color(getCurrentTextColor());
        painter.icon().draw(x, y, w, h);
    }


}
