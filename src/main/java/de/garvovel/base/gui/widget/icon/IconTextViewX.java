/*
 * A TextView that paints an IconPainter over the whole view after the text. It passes the current
 * drawable state so that a state colour list can tint the icon. painter is public so callers can
 * configure it directly.
 */
package de.garvovel.base.gui.widget.icon;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.TextView;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.layout.type.UIRect;
import de.garvovel.base.gui.layout.type.UIText;

public class IconTextViewX extends TextView {

    public final IconPainter painter;

    private IconTextViewX(Context context) {
        super(context);
        painter = new IconPainter();
    }

    public static IconTextViewX create(Context context, UIRect frame, UIText config) {
        return UI.setup(new IconTextViewX(context), frame, config);
    }

    /**
     * The view redraws only on a real change, so the state-dependent icon colour refreshes without
     * redundant invalidation.
     */
    @Override
    public void setPressed(boolean pressed) {
        if (isPressed() != pressed) {
            super.setPressed(pressed);
            invalidate();
        }
    }

    @Override
    public void setSelected(boolean selected) {
        if (isSelected() != selected) {
            super.setSelected(selected);
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int l = 0;
        int t = 0;
        int w = getWidth();
        int h = getHeight();
        // These are the full view bounds rather than the view padding; the IconPainter's own
        // padding is applied inside draw.
        painter.draw(canvas, getDrawableState(), l, t, w, h);
    }
}
