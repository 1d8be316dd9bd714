/*
 * A UIMethod maps a measure to pixels. The int overloads first divide by the 1080 reference size,
 * so 540 means half the size, while the float overloads take that fraction directly. Scaled
 * multiplies the fraction by its public, mutable size, which UI.setup assigns.
 */
package de.garvovel.base.gui.layout;

/**
 * Algorithm applied to a specific set of float values for scaling a view.
 */
public interface UIMethod {

    int floor(final float measure);

    default int floor(final int measure) {
        // For example floor(540) becomes floor(0.5f).
        return this.floor((float) measure / UI.REFERENCE_SIZE);
    }

    int scale(final float measure);

    default int scale(final int measure) {
        return this.scale((float) measure / UI.REFERENCE_SIZE);
    }

    int even(final float measure);

    default int even(final int measure) {
        return this.even((float) measure / UI.REFERENCE_SIZE);
    }

    /**
     * Proportional scaling relative to the given size.
     */
    class Scaled implements UIMethod {

        /**
         * Written by UI.setup and 0 until then, so every result is 0 before setup.
         */
        public float size;

        @Override
        public int floor(final float measure) {
            return UIMath.floor(this.size, measure);
        }

        @Override
        public int scale(final float measure) {
            // Rounds rather than truncates, so at size 1080 scale(100) gives 100 even if float
            // error lands slightly below.
            return UIMath.round(this.size, measure);
        }

        @Override
        public int even(final float measure) {
            return UIMath.even(this.size, measure);
        }

    }

}
