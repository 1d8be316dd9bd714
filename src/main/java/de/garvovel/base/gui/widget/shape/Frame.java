/*
 * Draws a rounded rectangle outline, or a filled rounded rectangle when the stroke is not
 * positive. The first draw renders a 2r by 2r bitmap whose quadrants are anti-aliased quarter
 * rings, white with only alpha varying. Every draw copies those quadrants to the rectangle's
 * corners and fills the straight edges with plain rectangles through the shape painter.
 */
package de.garvovel.base.gui.widget.shape;

import android.graphics.Bitmap;
import android.graphics.Rect;

import de.garvovel.base.gui.widget.paint.Painter;
import de.garvovel.base.gui.widget.paint.ShapePainter;

public class Frame implements Shape {

//* VARS ----------------------------------------------------------------------------------------------------------------

    public final int radius;
    public final int stroke;

    private final Rect src = new Rect();
    private final Rect dst = new Rect();

    private Bitmap bitmap;
    private int cornerRadius;
    private int borderWidth;

//* PUBLIC --------------------------------------------------------------------------------------------------------------

    public Frame(int radius, int stroke) {
        this.radius = radius;
        this.stroke = stroke;
    }

    public Frame(int radius) {
        this(radius, 0);
    }

//* BASE ----------------------------------------------------------------------------------------------------------------

    @Override
    public void draw(Painter painter, int x, int y, int w, int h) {
        setup();
        int cr = cornerRadius;
        int bw = borderWidth;

        // Corners are drawn between applyColorFilter and clearColorFilter; the edge rectangles
        // come after the filter is cleared.
        painter.applyColorFilter();
        ShapePainter shapePainter = painter.shape();
        int centerX = x + cr;
        int centerY = y + cr;

        // 4 corners
        corner(painter, x, y, centerX, centerY, 0, 0);
        int centerRight = x + w - cr;
        corner(painter, centerRight, y, x + w, centerY, 1, 0);
        int centerBottom = y + h - cr;
        corner(painter, x, centerBottom, centerX, y + h, 0, 1);
        corner(painter, centerRight, centerBottom, x + w, y + h, 1, 1);

        painter.clearColorFilter();

        // Top and bottom edges span between the corners; for x 0, w 100, radius 10 and stroke 2
        // they run from 10 to 90 and are 2 thick.
        shapePainter.rect(centerX, y, w - cr - cr, bw);
        shapePainter.rect(centerX, y + h - bw, w - cr - cr, bw);
        // Equal widths mean a filled shape, so one band across the full width between the corner
        // rows replaces the two side strips.
        if (borderWidth != cornerRadius) {
            shapePainter.rect(x, centerY, bw, h - cr - cr);
            shapePainter.rect(x + w - bw, centerY, bw, h - cr - cr);
        } else {
            shapePainter.rect(x, centerY, w, h - cr * 2);
        }
    }

    private void corner(Painter painter, int x0, int y0, int x1, int y1, int cornerX, int cornerY) {
        // cornerX and cornerY, each 0 or 1, pick the bitmap quadrant; 1 and 0 select the top-right
        // quarter.
        int ox = cornerX * radius;
        int oy = cornerY * radius;
        int ow = radius;
        int oh = radius;
        src.set(ox, oy, ox + ow, oy + oh);
        dst.set(x0, y0, x1, y1);
        painter.draw(bitmap, src, dst);
    }

//* CORNER --------------------------------------------------------------------------------------------------------------

    private void setup() {
        if (bitmap == null) {
            cornerRadius = radius;
            borderWidth = cornerRadius; // default for invalid stroke
            // A stroke of zero or less makes the border as wide as the radius, which gives a
            // filled shape.
            if (stroke > 0) { // correct for valid stroke
              borderWidth = stroke;
            }

            int r = cornerRadius;
            int s = borderWidth;
            int ri = cornerRadius - borderWidth;
            int rs = cornerRadius * 2;
            int[] pixels = new int[rs * rs];
            int max = r * 2 - 1;

            // Only the top-left quadrant is computed; each value is mirrored into the other three
            // using max, which is 2r - 1.
            for (int i = 0; i < r; i++) {
                for (int j = 0; j < r; j++) {

                    float x = r - j;
                    float y = r - i;
                    float rxy = (float) Math.sqrt(x * x + y * y);
                    float a = getAlpha(rxy, ri,r);

                    if (a > 0) {
                        int alpha = (int) (a * 255);
                        int kolor = alpha << 24 | 0x00FFFFFF;
                        pixels[j + i * rs] = kolor; // TL
                        pixels[max - j + i * rs] = kolor; // TR
                        pixels[j + (max - i) * rs] = kolor; // BL
                        pixels[max - j + (max - i) * rs] = kolor; // BR
                    }
                }
            }

            bitmap = Bitmap.createBitmap(pixels, rs, rs, Bitmap.Config.ARGB_8888);
        }
    }

    /**
     * Returns coverage for distance d: 1 inside the ring, 0 in the hole and beyond it, with a
     * one-pixel linear fade at each edge. With ri 8 and r 10, d 9 gives 1, 8.4 gives 0.4, 7 gives
     * 0 and 10.5 gives 0.5.
     */
    private float getAlpha(float d, float ri, float r) {
        if (d > r) {
            if (d < r + 1) {
                return 1 - (d - r);
            }
            return 0;

        } else {
            if (d < ri + 1) {
                return (d > ri) ? d - ri : 0;
            }
        }
        return 1;
    }
}
