package de.garvovel.base.gui.widget.text;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import de.garvovel.base.gui.layout.res.UIR;
import de.garvovel.base.gui.layout.type.UIFont;

/**
 * A character span that sets the typeface style, the font, the text color and the relative text
 * size of a range at once. A style of 0, a null font, a color of 0 and a scale of 0 each leave that
 * part of the text unchanged.
 */
public class TextSpan extends MetricAffectingSpan {

    /**
     * A span for line breaks: the scale shrinks the height of the lines it covers, so "\n\n" with
     * spacing(0.1f) gives a small gap instead of an empty line.
     *
     * @param scale the relative text size of the covered range
     * @return the span
     */
    public static TextSpan spacing(final float scale) {
        return new TextSpan(0, 0, scale);
    }

    private final UIFont font;
    private final int style;
    private final int color;
    private final float scale;

    /**
     * @param style Typeface.NORMAL, BOLD, ITALIC or BOLD_ITALIC
     * @param color the text color, 0 keeps the current color
     * @param scale the relative text size, 0 keeps the current size
     */
    public TextSpan(final int style, final int color, final float scale) {
        this(null, style, color, scale);
    }

    /**
     * The color is read from the resource once, here.
     */
    public TextSpan(final int style, final UIR color, final float scale) {
        this(null, style, color.color(), scale);
    }

    /**
     * @param font the font, null keeps the current typeface
     */
    public TextSpan(final UIFont font, final int style, final int color, final float scale) {
        this.font = font;
        this.style = style;
        this.color = color;
        this.scale = scale;
    }

    @Override
    public void updateDrawState(final TextPaint paint) {
        if (color != 0) {
            paint.setColor(color);
        }
        updateMeasureState(paint);
    }

    @Override
    public void updateMeasureState(final TextPaint paint) {
        if (scale > 0) {
            paint.setTextSize(paint.getTextSize() * scale);
        }
        if (font != null || style != 0) {
            final Typeface current = font != null ? font.typeface() : paint.getTypeface();
            final Typeface typeface = Typeface.create(current, style);
            // A font without the wanted style gets it faked, as StyleSpan does.
            final int fake = style & ~typeface.getStyle();
            if ((fake & Typeface.BOLD) != 0) {
                paint.setFakeBoldText(true);
            }
            if ((fake & Typeface.ITALIC) != 0) {
                paint.setTextSkewX(-0.25f);
            }
            paint.setTypeface(typeface);
        }
    }
}
