/*
 * Holds a compact vector path: commands in f and flat coordinates in d, in a w by h design space.
 * draw scales the path into a destination rectangle and sends it to a PathPainter between begin
 * and draw. drawCentered fits the path while keeping its aspect ratio.
 */
package de.garvovel.base.gui.widget.icon;

import de.garvovel.base.gui.widget.paint.PathPainter;

public class VectorPath {

    public final int w;
    public final int h;
    public final char[] f;
    public final float[] d;

    public VectorPath(int w, int h, char[] commands, float[] coords) {
        this.w = w;
        this.h = h;
        this.f = commands;
        this.d = coords;
    }

    public float ratio() {
        return ((float) w / (float) h);
    }

    /**
     * The fit first tries the full width and switches to the full height if that is too tall. A
     * 2:1 path in 100x80 gets height 50 at t+15; in 100x40 it gets 80x40 at l+10.
     */
    public void drawCentered(PathPainter painter, float l, float t, float w, float h) {
        if (w > 0 && h > 0) {
            float dw = w;
            float dh = w / ratio();
            if (dh > h) {
                dh = h;
                dw = h * ratio();
            }
            draw(painter, l + (w - dw) / 2, t + (h - dh) / 2, dw, dh);
        }
    }

    /**
     * cp walks d in command order: M and L use two values and C uses six. Unknown commands use
     * none, so d must list exactly the coordinates of the known commands in order. sw and sh scale
     * each axis separately.
     */
    public void draw(PathPainter painter, float dl, float dt, float dw, float dh) {
        final float sw = dw / (float) w;
        final float sh = dh / (float) h;

        painter.begin();

        int cp = 0;
        for (char cmd : f) {
            switch (cmd) {
                case 'M':
                    painter.move(dl + d[cp++] * sw, dt + d[cp++] * sh);
                    break;
                case 'L':
                    painter.line(dl + d[cp++] * sw, dt + d[cp++] * sh);
                    break;
                case 'C':
                    painter.cubic(dl + d[cp++] * sw, dt + d[cp++] * sh, dl + d[cp++] * sw, dt + d[cp++] * sh, dl + d[cp++] * sw, dt + d[cp++] * sh);
                    break;
                default:
            }
        }

        painter.draw();

    }

}
