/*
 * Integer and float helpers that turn a size times a factor into pixels with a chosen rounding.
 * floor truncates toward zero, round rounds half away from zero with a 0.4999 threshold, and even
 * rounds odd values up. UIMethod.Scaled calls floor, round and even with its display size and a
 * measure fraction.
 */
package de.garvovel.base.gui.layout;

/**
 * Math helpers for UI measures.
 */
@SuppressWarnings({"ManualMinMaxCalculation", "SameParameterValue"})
public class UIMath {

    public static int min(final int left, final int right) {
        return Math.min(left, right);
    }

    public static int max(final int left, final int right) {
        return Math.max(left, right);
    }

    public static float clamp(final float value, final float min, final float max) {
        // If min exceeds max, any value at or above min returns max.
        return value < min ? min : Math.min(value, max);
    }

    public static int clamp(final int value, final int min, final int max) {
        return value < min ? min : Math.min(value, max);
    }

    public static int even(final float px, final float factor) {
        // Truncates before evening, so 3.7 becomes 3 and then 4.
        return even((int) ((float) px * factor));
    }

    public static int even(final int px, final float factor) {
        return even((int) (px * factor));
    }

    public static int round(final int px, final float factor) {
        return round(px * factor);
    }

    public static int round(final float px, final float factor) {
        return round(px * factor);
    }

    public static int even(final int px) {
        // Odd values move up by one, so 7 gives 8 and -3 gives -2.
        return (px & 1) == 1 ? px + 1 : px;
    }

    public static int floor(final float px, final float factor) {
        return (int) (px * factor);
    }

    public static int floor(final int px, final float factor) {
        // The cast truncates toward zero, so -2.5 gives -2.
        return (int) (px * factor);
    }

    public static boolean isUneven(final int px) {
        return (px & 1) == 1;
    }

    public static int round(final double px) {
        if (px > 0) {
            final int subtract = (int) px;
            // The fraction must exceed 0.4999, so 2.4 gives 2 and 2.49995 gives 3.
            return px - subtract > 0.4999d ? subtract + 1 : subtract;
        } else if (px < 0) {
            final int subtract = (int) px;
            // Mirrors the positive case away from zero, so -2.6 gives -3.
            return subtract - px > 0.4999d ? subtract - 1 : subtract;
        }
        // Zero and NaN both reach this line, because NaN fails both comparisons.
        return 0;
    }

    public static int round(final float px) {
        if (px > 0) {
            final int subtract = (int) px;
            return px - subtract > 0.4999f ? subtract + 1 : subtract;
        } else if (px < 0) {
            final int subtract = (int) px;
            return subtract - px > 0.4999f ? subtract - 1 : subtract;
        }
        return 0;
    }

    /**
     * Scales a value from one range to another.
     */
    public static float scale(final float value, final float srcMin, final float srcMax, final float targetMin, final float targetMax) {
        // Maps linearly between ranges, so scale(5, 0, 10, 100, 200) gives 150; equal srcMin and
        // srcMax divide by zero.
        return targetMin + ((value - srcMin) / (srcMax - srcMin)) * (targetMax - targetMin);
    }

    public static int scale(final int measure, final float scale) {
        return (int) (measure * scale);
    }

}
