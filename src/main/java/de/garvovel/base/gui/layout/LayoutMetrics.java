package de.garvovel.base.gui.layout;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.WindowManager;

import de.garvovel.base.sys.util.Loggable;

/**
 * Measures the window size and derives the scale used to shrink layouts on
 * large displays with an aspect ratio below 16/9.
 */
public class LayoutMetrics extends Loggable {

    private int minDisplaySize;
    private int maxDisplaySize;

    private final Point size = new Point();

    private final Point last = new Point();

    /**
     * Scale applied to layouts, below 1 for large displays narrower than 16/9.
     */
    private float scale;

    /**
     * Measures the current window and returns whether its size changed since
     * the last call.
     */
    public boolean setup(final Context context) {
        // From API 30 the current window bounds are used; older versions use the display's real
        // size.
        final WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            final Rect bounds = manager.getCurrentWindowMetrics().getBounds();
            this.size.set(bounds.width(), bounds.height());
        } else {
            manager.getDefaultDisplay().getRealSize(this.size);
        }
        // Min and max do not depend on rotation, so turning the device leaves the scaled values
        // unchanged.
        this.minDisplaySize = UIMath.min(this.size.x, this.size.y);
        this.maxDisplaySize = UIMath.max(this.size.x, this.size.y);
        // Compared before last is overwritten. last starts at 0,0, so the first call always
        // reports a change.
        final boolean notify = this.last.x != this.size.x || this.last.y != this.size.y;
        this.last.set(this.size.x, this.size.y);
        // the scale relative to a 16/9 aspect ratio
        this.scale = 1f;
        // Only large displays are shrunk. 1200x1920 gives aspect 1.6 and scale 1.6 / 1.778 = 0.9.
        // 1080x1920 is exactly 16/9 and keeps 1.
        if (this.minDisplaySize >= 1080 && this.maxDisplaySize >= 1920) {
            final float aspect = (float) this.maxDisplaySize / (float) this.minDisplaySize;
            if (aspect < (float) 16f / (float) 9f) {
                this.scale = aspect / ((float) 16f / (float) 9f);
            }
        }
        return notify;
    }

    public int getMinDisplaySize() {
        return this.minDisplaySize;
    }

    public float getScale() {
        return this.scale;
    }

    public boolean isWVGA() {
        // 480x800 gives 384000 and counts as WVGA; 720x1280 gives 921600 and does not.
        return this.minDisplaySize * this.maxDisplaySize <= UIConstants.WVGA_PIXELS;
    }

}
