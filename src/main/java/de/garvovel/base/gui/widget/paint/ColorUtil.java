/*
 * Static colour helpers for the painters: a per-colour cache of tinting filters, lenient parsing
 * and formatting, alpha replacement and channel-wise blending of packed ARGB ints.
 */
package de.garvovel.base.gui.widget.paint;

import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.util.SparseArray;

import de.garvovel.base.gui.layout.UIMath;

public final class ColorUtil {

    /**
     * Keyed by the full ARGB int, so each distinct colour gets one filter; entries are never
     * removed.
     */
    private static final SparseArray<ColorFilter> FILTERS = new SparseArray<ColorFilter> ();

    /**
     * The filter multiplies each RGB channel of what is drawn by the colour's channel / 255 and
     * adds nothing, so a white bitmap comes out exactly in this colour.
     */
    public static ColorFilter filter(final int color) {
        SparseArray<ColorFilter> array = FILTERS;
        ColorFilter filter = array.get(color);
        if (filter == null) {
            filter = new LightingColorFilter(color, 0);
            array.put(color, filter);
        }
        return filter;
    }

    /**
     * Null or unparsable input yields 0, which is fully transparent black.
     */
    public static int parse(final String color) {
        if (color != null) {
            try {
                return Color.parseColor(color);
            } catch (Exception ignore) {
                // nothing todo
            }
        }
        return 0;
    }

    /**
     * Alpha is dropped: 0x80FF0000 formats as "#FF0000".
     */
    public static String format(final int color) {
        return String.format("#%06X", (0xFFFFFF & color));
    }

    /**
     * The fraction is scaled and truncated: 0.5 gives (int) 127.5 = 127.
     */
    public static int applyAlpha(final int color, final float alpha) {
        int a = (int) (alpha * 0xff);
        return applyAlpha(color, a);
    }

    public static int applyAlpha(final int color, final int alpha) {
        return (color & 0xffffff) | (alpha << 24);
    }

    /**
     * A color1 of 0 skips blending: the result is color2 with its alpha replaced from t, e.g. t
     * 0.5 gives alpha 127. Otherwise t is clamped to the endpoints before blending each channel.
     */
    public static int lerp(final int color1, final int color2, final float t) {
        if (color1 == 0) {
            return applyAlpha(color2, t);
        } else if (t <= 0f) {
            return color1;
        } else if (t >= 1f) {
            return color2;
        } else {
            return Color.argb(
                    lerpChannel(Color.alpha(color1), Color.alpha(color2), t),
                    lerpChannel(Color.red(color1), Color.red(color2), t),
                    lerpChannel(Color.green(color1), Color.green(color2), t),
                    lerpChannel(Color.blue(color1), Color.blue(color2), t));
        }
    }

    /**
     * Truncates toward zero, then clamps to 0..255, e.g. 0 to 255 at t 0.5 gives 127.
     */
    public static int lerpChannel(int channel1, int channel2, float t) {
        int channel = (int) (channel1 + (channel2 - channel1) * t);
        return UIMath.clamp(channel, 0, 255);
    }

}
