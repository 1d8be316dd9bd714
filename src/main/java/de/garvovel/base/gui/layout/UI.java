/*
 * Static scaling entry points that turn measures given against the 1080 reference size into pixels
 * for the current display. setup, called by LayoutHandler, copies the minimum display dimension
 * and WVGA flag from LayoutMetrics into Scaled methods that differ only in their size. The public
 * methods delegate to one of these. Before setup runs every size is 0, so every result is 0.
 */
package de.garvovel.base.gui.layout;

import android.view.View;

/**
 * Main UI class with constant-based and scaled method accessors.
 */
@SuppressWarnings("SameParameterValue")
public class UI extends UIHelper {

    private static final UIMethod.Scaled LINEAR = new UIMethod.Scaled();

    /**
     * Size is the minimum display dimension times the layout scale; floor, scale and even all use
     * it.
     */
    private static final UIMethod.Scaled LIMITED = new UIMethod.Scaled();

    private static final UIMethod.Scaled COMPAT_WVGA = new UIMethod.Scaled();

    private static final UIMethod.Scaled COMPAT_FONT = new UIMethod.Scaled();

    /**
     * Minimal display size, independent of rotation.
     */
    private static int minDisplaySize;

    /**
     * Whether the display is WVGA sized and uses the adjusted scaling.
     */
    private static boolean wvga;

    protected static void setup(final LayoutMetrics metrics) {
        UI.minDisplaySize = metrics.getMinDisplaySize();
        UI.wvga = metrics.isWVGA();
        UI.LINEAR.size = UI.minDisplaySize;
        // For example, a 1440 by 1920 window has aspect 1.333, so its scale is 0.75 and this size
        // is 1080, which makes scale(100) return 100.
        UI.LIMITED.size = UI.minDisplaySize * metrics.getScale();
        // WVGA displays use the fixed 1.18 factor instead of the layout scale; with a minimum size
        // of 480 this gives 566.4, so wvgaScale(100) returns 52.
        UI.COMPAT_WVGA.size = UI.minDisplaySize * (UI.wvga ? UIConstants.WVGA_ADJUST_SCALE : metrics.getScale());
        // With a WVGA minimum size of 480 this gives 600, so fontScale(36) returns 20.
        UI.COMPAT_FONT.size = UI.minDisplaySize * (UI.wvga ? UIConstants.WVGA_FONT_SCALE : metrics.getScale());
    }

    public static int minDisplaySize() {
        return UI.minDisplaySize;
    }

    public static boolean isWVGA() {
        return UI.wvga;
    }

    /**
     * Float overloads take a fraction of the size directly, for example floor(0.5f) gives 540 at
     * size 1080; int overloads divide by 1080 first.
     */
    public static int floor(final float measure) {
        return UI.LIMITED.floor(measure);
    }

    public static int floor(final int measure) {
        return UI.LIMITED.floor(measure);
    }

    public static int scale(final float measure) {
        return UI.LIMITED.scale(measure);
    }

    public static int scale(final int measure) {
        return UI.LIMITED.scale(measure);
    }

    /**
     * Odd results are rounded up to the next even number.
     */
    public static int even(final float measure) {
        return UI.LIMITED.even(measure);
    }

    public static int even(final int measure) {
        return UI.LIMITED.even(measure);
    }

    public static int wvgaScale(final int measure) {
        return UI.COMPAT_WVGA.scale(measure);
    }

    /**
     * The scaling used for fonts, enlarged on WVGA displays.
     */
    public static int fontScale(final int measure) {
        return UI.COMPAT_FONT.scale(measure);
    }

    /**
     * A debug method for measure spec string solicitation.
     */
    public static String measureSpecToString(final int measureSpec) {
        final int mode = View.MeasureSpec.getMode(measureSpec);
        final int size = View.MeasureSpec.getSize(measureSpec);
        if (mode == View.MeasureSpec.AT_MOST) {
            return "[AT_MOST: " + size + "]";
        } else if (mode == View.MeasureSpec.EXACTLY) {
            return "[EXACTLY: " + size + "]";
        }
        // Any mode other than AT_MOST or EXACTLY is reported without its size.
        return "[UNSPECIFIED]";
    }

}
