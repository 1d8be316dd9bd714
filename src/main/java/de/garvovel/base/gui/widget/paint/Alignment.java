/*
 * Maps Android gravity bit flags to the three-way horizontal and vertical alignments that Painter
 * stores and that IconPainter and TextPainter read when placing content.
 */
package de.garvovel.base.gui.widget.paint;

import android.view.Gravity;

public interface Alignment {

    enum AlignX {
        LEFT,
        CENTER,
        RIGHT;

        /**
         * START counts as LEFT; any other horizontal value, including no horizontal bits at all,
         * falls through to RIGHT.
         */
        public static AlignX get(int gravity) {
            int flag = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
            if (flag == Gravity.LEFT || (gravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == Gravity.START) {
                return LEFT;
            } else if (flag == Gravity.CENTER_HORIZONTAL) {
                return CENTER;
            }
            return RIGHT;
        }
    }

    enum AlignY {
        TOP,
        CENTER,
        BOTTOM;

        /**
         * Gravity without vertical bits falls through to BOTTOM, the same result as
         * Gravity.BOTTOM.
         */
        public static AlignY get(int gravity) {
            int flag = gravity & Gravity.VERTICAL_GRAVITY_MASK;
            if (flag == Gravity.TOP) {
                return TOP;
            } else if (flag == Gravity.CENTER_VERTICAL) {
                return CENTER;
            }
            return BOTTOM;
        }
    }

}
