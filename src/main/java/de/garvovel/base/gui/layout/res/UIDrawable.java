package de.garvovel.base.gui.layout.res;

import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * UIDrawable is a Drawable that is also an UIR.
 * Meant to be an UIR specific Drawable.
 */

public abstract class UIDrawable extends Drawable implements UIR {

    /**
     * Every instance shares this paint, so each draw must set the paint fields it needs instead of
     * relying on what an earlier draw left.
     */
    protected static final Paint PAINT = new Paint(Paint.ANTI_ALIAS_FLAG);

    private boolean used;

    /**
     * Create a new instance of this drawable, used once this instance has been handed out.
     *
     * @return the copy
     */
    protected abstract UIDrawable copy();

    @Override
    public final Type type() {
        return Type.DRAWABLE;
    }

    @Override
    public final UIDrawable drawable() {
        // The first caller gets this instance and every later caller gets a fresh copy. One
        // Drawable, with its own bounds and callback, then backs only one view.
        if (this.used) {
            final UIDrawable drawable = this.copy();
            drawable.used = true;
            return drawable;
        } else {
            this.used = true;
            return this;
        }
    }

    @Override
    public final int color() {
        return 0;
    }

    @Override
    public final UIColorList colors() {
        return null;
    }

    @Override
    public void setAlpha(int i) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    /**
     * Alpha and color filter are ignored and opaque is reported, so subclasses that draw
     * transparent pixels should override this.
     */
    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }
}
