/*
 * Draws one tinted icon bitmap inside a rectangle for its parent Painter. draw shrinks the area by
 * the padding and sizes the icon from either a fixed pixel size or a fraction of the area's
 * shorter side. It then fetches the bitmap for that size from IconUtil and caches it, places it by
 * the parent's gravity, and draws it with the parent's colour filter on, so the icon takes the
 * foreground colour. Changing id, size or scale drops the cached bitmap.
 */
package de.garvovel.base.gui.widget.paint;

import android.graphics.Bitmap;
import android.graphics.Rect;

import de.garvovel.base.gui.layout.UIMath;
import de.garvovel.base.gui.layout.type.UIBox;
import de.garvovel.base.gui.layout.type.UIPadding;
import de.garvovel.base.gui.widget.icon.IconID;
import de.garvovel.base.gui.widget.icon.IconUtil;

public class IconPainter {

    /**
     * Default fraction of the drawing area's shorter side, used when no fixed size is set.
     */
    private static final float INITIAL_SCALE = 0.35f;

    private final Painter parent;

    private final UIBox bounds = new UIBox();

    /**
     * Last bitmap fetched and the size it was requested at; it is reused while the computed size
     * stays the same.
     */
    private Bitmap bitmap;
    private int bitmapSize;

    private boolean alignRelativeToSize;

    private int size;
    private float scale = INITIAL_SCALE;
    private UIPadding padding;
    private IconID id;

    public IconPainter(final Painter parent) {
        this.parent = parent;
    }

    public IconID id() {
        return id;
    }

    /**
     * Returns true only when the id actually changed, and only then discards the cached bitmap.
     */
    public boolean id(final IconID id) {
        if (this.id != id) {
            this.id = id;
            bitmap = null;
            return true;
        }
        return false;
    }

    public float scale() {
        return scale;
    }

    /**
     * Scale and size exclude each other: setting a scale zeroes size, and size(int) zeroes scale,
     * so whichever was set last decides the icon size in setup.
     */
    public void scale(final float scale) {
        if (this.scale != scale) {
            this.scale = scale;
            bitmap = null;
            size = 0;
        }
    }

    public int size() {
        return size;
    }

    public void size(final int size) {
        if (this.size != size) {
            bitmap = null;
            scale = 0;
            this.size = size;
        }
    }

    public void padding(final UIPadding padding) {
        this.padding = padding;
    }

    /**
     * Keeps id and the cached bitmap; only sizing, padding and the relative-alignment choice
     * return to their defaults, so scale mode with 0.35 is active again.
     */
    public void reset() {
        padding = null;
        alignRelativeToSize = false;
        scale = INITIAL_SCALE;
        size = 0;
    }

    public void draw(final UIBox rect) {
        draw(rect.x, rect.y, rect.w, rect.h);
    }

    public void draw(final Rect rect) {
        draw(rect.left, rect.top, rect.width(), rect.height());
    }

    /**
     * Nothing is drawn when setup fails (no id, no positive size or no bitmap). The filter is
     * cleared afterwards so later drawing with the shared paint is not tinted.
     */
    public void draw(final int x, final int y, final int w, final int h) {
        if (setup(x, y, w, h, bounds)) {
            parent.applyColorFilter();
            parent.draw(bitmap, bounds.x, bounds.y);
            parent.clearColorFilter();
        }
    }

    /**
     * Writes the bitmap's top-left position and its real dimensions into out, and returns whether
     * there is something to draw.
     */
    private boolean setup(final int x, final int y, final int w, final int h, final UIBox out) {
        if (id == null) {
            return false;
        }

        int iX = x;
        int iY = y;
        int iW = w;
        int iH = h;
        UIPadding padding = this.padding;
        if (padding != null) {
            iX += padding.left;
            iY += padding.top;
            iW -= (padding.left + padding.right);
            iH -= (padding.top + padding.bottom);
        }
        int iS = size;
        if (iS <= 0 && scale > 0) {
            // make the icon as big as possible but keeping the scale
            // in relation to the drawing area
            // as soon as the bitmap is calculated, it will never
            // be drawn bigger than the drawing area of the component
            iS = UIMath.even(Math.min(iW, iH), scale);
        }
        if (iS <= 0) {
            return false;
        } else if (bitmap == null || bitmapSize != iS) {
            bitmap = IconUtil.INSTANCE.getBitmap(this.id, iS);
            bitmapSize = iS;
            if (bitmap == null) {
                return false;
            }
        }

        out.x = iX;
        out.y = iY;
        out.w = bitmap.getWidth();
        out.h = bitmap.getHeight();

        Alignment.AlignX ax = parent.alignX();
        Alignment.AlignY ay = parent.alignY();
        // Offsets place the bitmap inside the padded area: with width 100 and a 40 px bitmap,
        // CENTER adds 30 and RIGHT adds 60.
        if (ax == Alignment.AlignX.CENTER) {
            // padding center
            out.x += (iW - out.w) / 2;
        } else if (ax == Alignment.AlignX.RIGHT) {
            // padding right
            out.x += (iW - out.w);
            // With alignRelativeToSize the icon is inset by half the gap between the requested
            // size and the bitmap's real width, e.g. requested 40 and actual 36 moves it 2 px
            // inward; the vertical rules below mirror this.
            if (alignRelativeToSize) {
                // whitespace right
                out.x -= (iS - out.w) / 2;
            }
        } else if (ax == Alignment.AlignX.LEFT) {
            // inner left centering
            if (alignRelativeToSize) {
                out.x += (iS - out.w) / 2;
            }
        }
        if (ay == Alignment.AlignY.CENTER) {
            out.y += (iH - out.h) / 2;
        } else if (ay == Alignment.AlignY.BOTTOM) {
            out.y += (iH - out.h);
            if (alignRelativeToSize) {
                out.y -= (iS - out.h) / 2;
            }
        } else if (ay == Alignment.AlignY.TOP) {
            if (alignRelativeToSize) {
                out.y += (iS - out.h) / 2;
            }
        }
        return true;
    }

}
