/*
 * Defines the contract for drawable icons. setup is called first and sizes Params from the
 * requested edge length. draw then renders into a painter whose canvas has those bounds. Params is
 * a UIBox whose w and h are the output bounds, while size is the input; its helpers derive values
 * from size through UIMath. The DEG constants are angles in degrees that implementations can use.
 */
package de.garvovel.base.gui.widget.icon;

import de.garvovel.base.gui.layout.UIMath;
import de.garvovel.base.gui.layout.type.UIBox;
import de.garvovel.base.gui.widget.paint.Painter;

public interface IconID {

    float DEG_360 = 360.0f;
    float DEG_270 = 270.0f;
    float DEG_225 = 225.0f;
    float DEG_180 = 180.0f;
    float DEG_135 = 135.0f;
    float DEG_120 = 120.0f;
    float DEG_90 = 90.0f;
    float DEG_60 = 60.0f;
    float DEG_45 = 45.0f;
    float DEG_30 = 30.0f;
    float DEG_0 = 0.0f;

    /**
     * Implementations set params.w and params.h here; IconUtil treats bounds left at zero as
     * nothing to draw and returns null.
     */
    public void setup(Params params);

    public void draw(Painter painter, Params params);

    public static class Params extends UIBox {
        public int size;

        /**
         * Makes the bounds a square of edge size, e.g. size 24 gives 24x24.
         */
        public void applySize() {
            w = size;
            h = size;
        }

        public void setBounds(int w, int h) {
            this.w = w;
            this.h = h;
        }

        public void setBounds(int rounded) {
            setBounds(rounded, rounded);
        }

        public int round(float scale) {
            return UIMath.round(size, scale);
        }

        public int scale(float s) {
            return UIMath.scale(size, s);
        }

        public int even() {
            return UIMath.even(size);
        }

        public int even(float scale) {
            return UIMath.even(size, scale);
        }
    }
}
