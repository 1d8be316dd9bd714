/*
 * Draws a central circle ringed by eight small circles, each sized as a fraction of the icon from
 * Params.
 */
package de.garvovel.base.gui.widget.icon.prefab;

import de.garvovel.base.gui.widget.icon.IconID;
import de.garvovel.base.gui.widget.paint.Painter;

/**
 * An icon that just shows the sun symbol.
 */
public class Sun implements IconID {

    @Override
    public void setup(Params params) {
        params.applySize();
    }

    @Override
    public void draw(Painter painter, Params params) {
        int cx = params.cx(), cy = params.cy();
        int center = params.round(0.21f);
        int arrow = params.round(0.08f);
        int dist = params.round(0.37f);

        painter.shape().circle(cx, cy, center);
        // Each step adds 45 degrees, so eight steps make one full turn; the int cast truncates
        // toward zero, e.g. cos(45°) × 37 gives 26.
        for (int i = 0; i < 8; i++) {
            double radian = Math.toRadians(i * 45);
            int x = (int) (Math.cos(radian) * dist) + cx;
            int y = (int) (Math.sin(radian) * dist) + cy;
            painter.shape().circle(x, y, arrow);
        }
    }
}
