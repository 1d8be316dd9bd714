/*
 * A View that draws one icon through a Painter, centred by default, inside the view padding.
 * setIcon invalidates only when the icon actually changes; the scale, size, colour and gravity
 * setters wait for the next redraw. onDraw passes the drawable state so the colour can depend on
 * it, and setPressed invalidates on change so that state shows.
 */
package de.garvovel.base.gui.widget.icon;

import android.content.Context;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.View;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.layout.type.UIRect;
import de.garvovel.base.gui.widget.Base;
import de.garvovel.base.gui.widget.paint.Painter;
import de.garvovel.msm2.gui.layout.type.RES;

public class IconView extends View {

    private final Painter painter;

    protected IconView(Context context) {
        super(context);
        painter = new Painter();
        painter.gravity(Gravity.CENTER);
    }

    public static IconView create(Base base, UIRect frame) {
        return UI.setup(new IconView(base.activity()), frame);
    }

    public void setIcon(IconID icon) {
        if (painter.icon().id(icon)) {
            invalidate();
        }
    }

    public void setIconScale(float scale) {
        painter.icon().scale(scale);
    }

    public void setIconSize(int size) {
        painter.icon().size(size);
    }

    public void setIconColor(RES color) {
        painter.color(color);
    }

    public void setIconColor(int color) {
        painter.color(color);
    }

    public void setIconGravity(int gravity) {
        painter.gravity(gravity);
    }

    @Override
    public void setPressed(boolean pressed) {
        if (isPressed() != pressed) {
            super.setPressed(pressed);
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int x = getPaddingLeft();
        final int y = getPaddingTop();
        // The area is the view minus its padding, e.g. a view 100 wide with 8 left and 8 right
        // padding gives x 8 and width 84.
        final int width = getWidth() - x - getPaddingRight();
        final int height = getHeight() - y - getPaddingBottom();
        painter.setCanvas(canvas);
        painter.color(getDrawableState());
        painter.icon().draw(x, y, width, height);
    }
}
