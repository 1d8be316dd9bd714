/*
 * Draws a cached, tinted icon bitmap into a rectangle of a canvas. Setters that change the
 * bitmap's dimensions clear the held bitmap, so the next draw fetches a new one through IconUtil.
 * draw shrinks the rectangle by the padding, picks a pixel size, places the bitmap through setup
 * according to gravity, and tints it with the colour resolved for the given drawable states. PAINT
 * and POINT are static and shared by every instance, so draw reuses them instead of allocating.
 */
package de.garvovel.base.gui.widget.icon;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.Gravity;

import de.garvovel.base.gui.layout.UIMath;
import de.garvovel.base.gui.layout.res.UIR;
import de.garvovel.base.gui.layout.type.UIPadding;
import de.garvovel.base.gui.widget.paint.Alignment;
import de.garvovel.base.gui.widget.paint.ColorUtil;

public class IconPainter {

    /**
     * FILTER_BITMAP_FLAG smooths the bitmap when it is drawn.
     */
    private static final Paint PAINT = new Paint(Paint.FILTER_BITMAP_FLAG);
    private static final Point POINT = new Point();
    public static final Byte ALIGN_RELATIVE_TO_SIZE = 1;

    private IconID icon;
    private int size;
    private float scale;
    private UIR color;
    private UIPadding padding;
    private int gravity;
    private Bitmap bitmap;
    private int bmSize;
    private byte flags;

    public IconPainter() {
        gravity = Gravity.CENTER;
        scale = 0.35f;
    }

    /**
     * True only for a colour list resource, whose colour then varies with the states passed to
     * draw.
     */
    public boolean isStateful() {
        return color != null && color.type() == UIR.Type.COLOR_LIST;
    }

    public void icon(IconID icon) {
        this.icon = icon;
        bitmap = null;
    }

    public void color(UIR color) {
        this.color = color;
    }

    public void padding(int left, int top, int right, int bottom) {
        this.padding = new UIPadding(left, top, right, bottom);
        bitmap = null;
    }

    public void padding(UIPadding padding) {
        this.padding = padding;
        bitmap = null;
    }

    public void gravity(int gravity) {
        this.gravity = gravity;
    }

    /**
     * Size and scale exclude each other: setting one zeroes the other, so draw uses whichever was
     * set last.
     */
    public void scale(float scale) {
        this.scale = scale;
        this.bitmap = null;
        this.size = 0;
    }

    public void size(int size) {
        this.size = size;
        this.bitmap = null;
        this.scale = 0.0f;
    }

    public void draw(Canvas canvas, int[] states, int x, int y, int w, int h) {
        if (icon != null && color != null) {
            if (padding != null) {
                x += padding.left;
                y += padding.top;
                w -= padding.left + padding.right;
                h -= padding.top + padding.bottom;
            }
            // An explicit size wins; otherwise the shorter side is scaled. For example, a 100x60
            // area with the default 0.35 gives 21 before UIMath.even adjusts it. A result of zero
            // or less draws nothing.
            int size = this.size > 0 ? this.size : (this.scale > 0.0f ? UIMath.even(Math.min(w, h), this.scale) : 0);
            if (size <= 0) {
                return;
            }
            // The bmSize check refetches the bitmap when the derived size changes with the area,
            // even though no setter cleared it.
            if (bitmap == null || bmSize != size) {
                bitmap = IconUtil.INSTANCE.getBitmap(icon, size);
                bmSize = size;
                if (bitmap == null) {
                    return;
                }
            }
            setup(x, y, w, h, size, gravity, flags, bitmap, POINT);
            // The paint colour is white carrying the resolved alpha, which drawBitmap applies as
            // opacity; the hue comes from the filter that ColorUtil builds.
            final int color = this.color.color(states);
            PAINT.setColorFilter(ColorUtil.filter(color));
            PAINT.setColor(Color.argb(Color.alpha(color), 255, 255, 255));
            canvas.drawBitmap(bitmap, POINT.x, POINT.y, PAINT);
        }
    }

    /**
     * Writes the bitmap's top-left corner into point. Centre alignment centres the bitmap in the
     * whole area, and the other alignments put it flush to that edge. With ALIGN_RELATIVE_TO_SIZE,
     * the bitmap is also moved inward by half the gap between size and its dimension. For example,
     * w 100, bw 16, size 24 and right alignment give x = 100 - 16 - 4 = 80.
     */
    private static void setup(int l, int t, int w, int h, int size, int gravity, byte flags, Bitmap bitmap, Point point) {
        final Alignment.AlignX alignX = Alignment.AlignX.get(gravity);
        final Alignment.AlignY alignY = Alignment.AlignY.get(gravity);
        final boolean relative2Size = flags == ALIGN_RELATIVE_TO_SIZE;

        point.x = l;
        point.y = t;
        final int bw = bitmap.getWidth();
        final int bh = bitmap.getHeight();

        if (alignX == Alignment.AlignX.CENTER) {
            // Integer division rounds odd gaps down, e.g. w 25 and bw 16 shift x by 4.
            point.x += (w - bw) / 2;
        } else if (alignX == Alignment.AlignX.RIGHT) {
            point.x += w - bw;
            if (relative2Size) {
                point.x -= (size - bw) / 2;
            }
        } else {
            if (relative2Size) {
                point.x += (size - bw) / 2;
            }
        }

        if (alignY == Alignment.AlignY.CENTER) {
            point.y += (h - bh) / 2;
        } else if (alignY == Alignment.AlignY.BOTTOM) {
            point.y += h - bh;
            if (relative2Size) {
                point.y -= (size - bh) / 2;
            }
        } else {
            if (relative2Size) {
                point.y += (size - bh) / 2;
            }
        }
    }
}
