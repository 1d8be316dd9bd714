/*
 * Renders icons into bitmaps on demand, using one shared painter and Params, and caches each
 * result per icon and size in IconCache. If setAlpha sets a value below 255, getBitmap returns a
 * faded copy instead of the cached bitmap.
 */
package de.garvovel.base.gui.widget.icon;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import de.garvovel.base.gui.widget.paint.Painter;

public class IconUtil {

    public static final IconUtil INSTANCE = new IconUtil();
    private final Painter painter;
    private final IconID.Params params;
    private final Paint paint;

    public IconUtil() {
        painter = new Painter();
        params = new IconID.Params();
        paint = new Paint();
    }

    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    /**
     * w and h are reset to zero before setup, so leftover bounds from a previous icon cannot pass
     * the check. An icon whose setup leaves them at zero yields null, is not cached, and is tried
     * again on every call.
     */
    public Bitmap getBitmap(IconID icon, int size) {
        if (icon == null || size <= 0) {
            return null;
        }
        Bitmap bitmap = IconCache.INSTANCE.get(icon, size);
        if (bitmap == null) {
            params.size = size;
            params.w = 0;
            params.h = 0;
            icon.setup(params);
            if (params.w > 0 && params.h > 0) {
                painter.createCanvas(params.w, params.h);
                icon.draw(painter, params);
                bitmap = painter.bitmap();
                IconCache.INSTANCE.put(icon, size, bitmap);
            }
        }
        // A new faded bitmap is made on every call and never cached; the cached original stays
        // unchanged. Alpha 128 draws each pixel at about half opacity.
        if (bitmap != null && paint.getAlpha() < 255) {
            Bitmap faded = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            new Canvas(faded).drawBitmap(bitmap, 0, 0, paint);
            bitmap = faded;
        }
        return bitmap;
    }
}
