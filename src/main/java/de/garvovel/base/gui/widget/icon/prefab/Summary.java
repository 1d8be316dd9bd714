/*
 * Draws a circle filling the icon and then a path of three joined arcs inside it, each sized as a
 * fraction of the icon through Params; setup only calls applySize, while draw reads cx, cy, round
 * and scale from that same Params.
 */
package de.garvovel.base.gui.widget.icon.prefab;

import de.garvovel.base.gui.widget.icon.IconID;
import de.garvovel.base.gui.widget.paint.Painter;
import de.garvovel.base.gui.widget.paint.PathPainter;

/**
 * An icon that shows a summary symbol inside a circle.
 */
public class Summary implements IconID {

    @Override
    public void setup(Params params) {
        params.applySize();
    }

    @Override
    public void draw(Painter painter, Params params) {
        // Draw outer circle
        int cx = params.cx(), cy = params.cy();
        int radius = params.scale(0.5f);
        painter.shape().circle(cx, cy, radius);
        painter.background();

        // Paint the symbol inside of the circle
        int x = params.round(0.42f);
        int y = params.round(0.58f);
        int height = params.round(0.28f);
        int width = params.round(0.14f);
        int strong = params.round(0.1f);
        // 0.707 is about half the square root of two, so corner is the per-axis offset of a point
        // strong units away along a diagonal, which shifts each arc centre.
        float corner = strong * 0.707f;

        PathPainter path = painter.path();
        path.begin();
        {
            path.move(x, y);
            path.arc(x + height + corner, y - height + corner, corner, 225, 180);
            path.arc(x, strong + y, corner, 45, 90);
            path.arc(x - width - corner, y - width + corner, corner, 135, 180);
        }
        path.draw();
    }
}
