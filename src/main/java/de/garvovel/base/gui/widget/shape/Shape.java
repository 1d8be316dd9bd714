/*
 * Common drawing contract for shapes: the one abstract method draws into x, y, w, h, and the
 * defaults adapt a UIBox or a Rect to it or wrap the shape in a ShapeDrawable.
 */
package de.garvovel.base.gui.widget.shape;

import android.graphics.Rect;

import de.garvovel.base.gui.layout.res.UIR;
import de.garvovel.base.gui.layout.type.UIBox;
import de.garvovel.base.gui.widget.drawable.ShapeDrawable;
import de.garvovel.base.gui.widget.paint.Painter;

public interface Shape {

//* PUBLIC --------------------------------------------------------------------------------------------------------------

    void draw(Painter painter, int x, int y, int w, int h);

    default void draw(Painter painter, UIBox box) {
        draw(painter, box.x, box.y, box.w, box.h);
    }

    default void draw(Painter painter, Rect r) {
        draw(painter, r.left, r.top, r.width(), r.height());
    }

    default ShapeDrawable drawable(UIR uir) {
        return new ShapeDrawable(this, uir);
    }
}
