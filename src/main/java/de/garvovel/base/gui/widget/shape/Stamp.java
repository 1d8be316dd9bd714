/*
 * Draws a white frame whose outer edge is square and whose inner edge is rounded. The first draw
 * builds a 2r square bitmap that is filled white, then has a circle of radius r - stroke cleared
 * from its middle. Each draw copies the four bitmap quadrants to the corners and fills
 * stroke-thick strips along the edges between them.
 */
package de.garvovel.base.gui.widget.shape;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;

import de.garvovel.base.gui.widget.paint.ColorUtil;
import de.garvovel.base.gui.widget.paint.Painter;

public class Stamp implements Shape {

//* VARS ----------------------------------------------------------------------------------------------------------------

    private static final Xfermode BACKGROUND_MODE = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
    /**
     * These statics are shared by every Stamp, so each draw resets the colour, filter and transfer
     * mode it relies on.
     */
    private static final Paint PAINT = new Paint(Paint.ANTI_ALIAS_FLAG);
    private static final RectF RECT_F = new RectF();
    private static final Rect SRC = new Rect();
    private static final Rect DST = new Rect();

    public final int radius;
    public final int stroke;

    private Bitmap bitmap;

//* PUBLIC --------------------------------------------------------------------------------------------------------------

    public Stamp(int radius, int stroke) {
        this.radius = radius;
        this.stroke = stroke;
    }

//* BASE ----------------------------------------------------------------------------------------------------------------

    @Override
    public void draw(Painter painter, int x, int y, int w, int h) {
        setup();
        PAINT.setColorFilter(ColorUtil.filter(-1));
        PAINT.setColor(Color.WHITE);
        // setup leaves the CLEAR mode on the shared paint; resetting it here, after setup, keeps
        // the corners from erasing the canvas.
        PAINT.setXfermode(null);
        int corner = bitmap.getWidth() / 2;
        // corners
        Canvas canvas = painter.canvas();
        corner(canvas, bitmap, true,  true,  x, y);
        corner(canvas, bitmap, false, true,  x + w - corner, y);
        corner(canvas, bitmap, true,  false, x, y + h - corner);
        corner(canvas, bitmap, false, false, x + w - corner, y + h - corner);
        // borders
        PAINT.setColor(Color.WHITE);
        // The edge strips are drawn in plain white, without the filter used for the corners.
        PAINT.setColorFilter(null);
        int s = stroke;
        rect(canvas, x + corner, y, w - corner - corner, s);
        rect(canvas, x + corner, y + h - s, w - corner - corner, s);
        rect(canvas, x, y + corner, s, h - corner - corner);
        rect(canvas, x + w - s, y + corner, s, h - corner - corner);
    }

    private void setup() {
        if (bitmap == null) {
            int r = radius;
            int s = stroke;
            int br = r * 2;
            bitmap = Bitmap.createBitmap(br, br, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);
            PAINT.setColor(Color.WHITE);
            canvas.drawRect(0, 0, br, br, PAINT);
            PAINT.setColor(Color.TRANSPARENT);
            // CLEAR erases whatever the following shape covers, making it transparent in the
            // bitmap.
            PAINT.setXfermode(BACKGROUND_MODE);
            // Inset by the stroke on every side, the cleared shape is 2(r - s) wide with corner
            // radius r - s, so its straight parts have zero length and it is a full circle; radius
            // 10 and stroke 2 clear a circle of radius 8 centred at (10, 10).
            rounded(canvas, s, s, br - s - s, br - s - s, r - s);
        }
    }

//* CORNER --------------------------------------------------------------------------------------------------------------

    private static void corner(Canvas canvas, Bitmap bitmap, boolean left, boolean top, int x0, int y0) {
        int corner = bitmap.getWidth() / 2;
        // left and top choose the quadrant, which is copied at its own size, radius by radius.
        int srcX = left ? 0 : corner;
        int srcY = top  ? 0 : corner;
        SRC.set(srcX, srcY, srcX + corner, srcY + corner);
        DST.set(x0,   y0,   x0 + corner,   y0 + corner);
        canvas.drawBitmap(bitmap, SRC, DST, PAINT);
    }

//* UTIL ----------------------------------------------------------------------------------------------------------------

    private static void rect(Canvas canvas, int x, int y, int w, int h) {
        canvas.drawRect(x, y, x + w, y + h, PAINT);
    }

    private static void rounded(Canvas canvas, int x, int y, int w, int h, int radius) {
        // Straight bands are drawn first, then four quarter pies fill the corners; together they
        // cover a rounded rectangle.
        int radius2 = radius * 2;
        // horizontal
        rect(canvas, x + radius, y,              w - radius2, radius);
        rect(canvas, x + radius, y + h - radius, w - radius2, radius);
        // vertical
        rect(canvas, x, y + radius,              w,           h - radius2);
        // corners
        int x0 = x;
        int x1 = x + w - radius2;
        int y0 = y;
        int y1 = y + h - radius2;

        // Canvas angles run clockwise from the positive x axis, so 180 sweeping 90 covers the
        // upper-left quarter of the oval.
        corner(canvas, x0, y0, radius2, radius2, 180); // TL
        corner(canvas, x1, y0, radius2, radius2, 270); // TR
        corner(canvas, x0, y1, radius2, radius2, 90);  // BL
        corner(canvas, x1, y1, radius2, radius2, 0);   // BR
    }

    private static void corner(Canvas canvas, int x, int y, int w, int h, float startAngle) {
        RECT_F.set(x, y, x + w, y + h);
        // useCenter true makes a filled pie wedge rather than a bare arc.
        canvas.drawArc(RECT_F, startAngle, 90, true, PAINT);
    }
}
