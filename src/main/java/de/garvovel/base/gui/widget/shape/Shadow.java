/*
 * Draws a soft shadow around a box's edges from a bitmap built on the first draw. The bitmap is 2
 * times maxRadius square and black. Its alpha stays at maxAlpha within minRadius of the centre and
 * falls off cubically to zero at maxRadius. Its quadrants are copied to the box corners, and a
 * two-pixel slice through its middle is stretched along each side, leaving the box interior
 * undrawn.
 */
package de.garvovel.base.gui.widget.shape;

import android.graphics.Bitmap;
import android.graphics.Rect;

import de.garvovel.base.gui.widget.paint.Painter;

public class Shadow implements Shape {

//* VARS ----------------------------------------------------------------------------------------------------------------

    public final int maxRadius;
    public final int minRadius;
    public final int maxAlpha;

    private final Rect src = new Rect();
    private final Rect dst = new Rect();

    private Bitmap bitmap;

//* PUBLIC --------------------------------------------------------------------------------------------------------------

    public Shadow(int minRadius, int maxRadius, int maxAlpha) {
        this.minRadius = minRadius;
        this.maxRadius = maxRadius;
        this.maxAlpha = maxAlpha;
    }

//* BASE ----------------------------------------------------------------------------------------------------------------

    @Override
    public void draw(Painter painter, int x, int y, int w, int h) {
        setup();

        // This equals maxRadius, since the bitmap is twice that wide; the side lengths w - 2
        // radius and h - 2 radius go negative for a box smaller than the bitmap.
        int radius = bitmap.getWidth() / 2;
        int handleXY = radius;
        int sizeXY = radius + radius;
        // corners
        draw(painter, 0, 0, radius, radius, x, y, radius, radius); // top left
        int startX = x + w - radius;
        draw(painter, handleXY, 0, radius, radius, startX, y, radius, radius); // top right
        int startY = y + h - radius;
        draw(painter, 0, handleXY, radius, radius, x, startY, radius, radius); // bottom left
        draw(painter, handleXY, handleXY, radius, radius, startX, startY, radius, radius); // bottom right
        // sides
        draw(painter, radius - 1, 0, 2, radius, x + radius, y, w - sizeXY, radius); // top
        draw(painter, radius - 1, handleXY, 2, radius, x + radius, startY, w - sizeXY, radius); // bottom
        draw(painter, 0, radius - 1, radius, 2, x, y + radius, radius, h - sizeXY); //left
        draw(painter, handleXY, radius - 1, radius, 2, startX, y + radius, radius, h - sizeXY); // right
    }

    private void draw(Painter painter, int srcX, int srcY, int srcW, int srcH, int dstX, int dstY, int dstW, int dstH) {
        src.set(srcX, srcY, srcX + srcW, srcY + srcH);
        dst.set(dstX, dstY, dstX + dstW, dstY + dstH);
        painter.draw(bitmap, src, dst);
    }

    private void setup() {
        if (bitmap == null) {
            int max = maxRadius * 2;
            int last = max - 1;
            int[] pixels = new int[max * max];

            int alpha;
            float x;
            float y;
            float d;

            for (int i = 0; i < maxRadius; i++) {
                for (int j = 0; j < maxRadius; j++) {

                    // Pixel (j, i) is measured from the bitmap centre, so each quadrant is darkest
                    // at its inner corner and transparent at its outer corner.
                    x = maxRadius - j;
                    y = maxRadius - i;
                    d = (float) Math.sqrt(x * x + y * y);
                    alpha = getAlpha(d, minRadius, maxRadius, maxAlpha);

                    if (alpha > 0) {
                        // The colour bits stay zero, so the shadow is black with the computed
                        // alpha.
                        int kolor = alpha << 24;
                        int kolor0 = j + i * max; // TL
                        int kolor1 = last - j + i * max; // TR
                        int kolor2 = j + (last - i) * max; // BL
                        int kolor3 = last - j + (last - i) * max; // BR
                        pixels[kolor0] = kolor;
                        pixels[kolor1] = kolor;
                        pixels[kolor2] = kolor;
                        pixels[kolor3] = kolor;
                    }
                }
            }

            bitmap = Bitmap.createBitmap(pixels, max, max, Bitmap.Config.ARGB_8888);
        }
    }

    /**
     * With r0 4, r1 12 and maxAlpha 80, d 8 gives d0 4, f 0.5 and alpha 0.125 times 80, which is
     * 10.
     */
    private static int getAlpha(float d, float r0, float r1, int maxAlpha) {
        if (d <= r0) {
            return maxAlpha;
        }
        if (d >= r1) {
            return 0;
        }
        float d0 = d - r0;
        float r = r1 - r0;
        float f = 1 - d0 / r;
        return (int) (f * f * f * maxAlpha);
    }
}
