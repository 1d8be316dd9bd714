package de.garvovel.base.gui.widget.icon.prefab;

import de.garvovel.base.gui.widget.icon.IconID;
import de.garvovel.base.gui.widget.paint.Painter;

/**
 * An icon that can either show a plus or minus sign.
 */
public class Sign implements IconID {

    /** The drawing style for {@link Sign}. */
    public enum Style {
        PLUS, MINUS
    }

    public final Style style;
    /** The width and height is scaled down to a given factor */
    public final float scale;

    public Sign(Style style, float scale) {
        this.style = style;
        this.scale = scale;
    }

    @Override
    public void setup(Params params) {
        // The minus uses the full width, but reduces the height.
        int size = params.round(scale);
        // Half of the space left around the bar, rounded down by integer division. Example: size
        // 20 and bar 4 give delta 8, so the bounds are 4 + 8 + 8 = 20.
        int delta = (params.size - size) / 2;
        // The plus gets square bounds. The minus keeps that width but is only one bar high, so
        // draw() can fill it as a single rect.
        if (style == Style.PLUS)
            params.setBounds(size + delta + delta);
        else
            params.setBounds(delta + size + delta, size);
    }

    @Override
    public void draw(Painter painter, Params params) {
        int size = params.round(scale);
        if (style == Style.PLUS) {
            // The vertical and horizontal bars are centered inside the bounds.
            int delta = (params.size - size) / 2;
            // Vertical bar first, then the horizontal one. Both use the same delta as setup(), so
            // they cross in the middle.
            painter.shape().rect(params.x + delta, params.y, size, params.h);
            painter.shape().rect(params.x, params.y + delta, params.w, size);
        } else {
            painter.shape().rect(params);
        }
    }
}
