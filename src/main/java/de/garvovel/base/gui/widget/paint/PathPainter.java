/*
 * Builds an android Path and draws it onto the parent Painter's canvas with the shared paint, so
 * stroke or fill style and colour come from the parent. Calls follow begin, then move, line, arc
 * or cubic, then draw. The start flag makes the first line call after begin, move() or close act
 * as a moveTo instead of adding a segment. The frame helpers build rounded rectangles and rounded
 * borders from quarter arcs.
 */
package de.garvovel.base.gui.widget.paint;

import android.graphics.Path;
import android.graphics.RectF;

import de.garvovel.base.gui.layout.type.UIBox;

public class PathPainter {

    private final Painter parent;
    private final RectF rect = new RectF();
    private final Path path = new Path();

    /**
     * When true, the next line(x, y) only sets the start point.
     */
    private boolean start;

    public PathPainter(final Painter parent) {
        this.parent = parent;
    }

    /* begin and move */

    public void begin() {
        // Clears all earlier geometry; without it draw would repaint the previous figures too.
        path.reset();
        start = true;
    }

    public void move() {
        start = true;
    }

    public void move(final int x, final int y) {
        move((float) x, (float) y);
    }

    public void move(final float x, final float y) {
        start = false;
        path.moveTo(x, y);
    }

    /* basics and linear draw */

    public void line(final int x, final int y) {
        line((float) x, (float) y);
    }

    public void line(final float x, final float y) {
        if (start) {
            start = false;
            path.moveTo(x, y);
        } else {
            path.lineTo(x, y);
        }
    }

    /**
     * Adds a separate segment regardless of start, which it neither reads nor changes.
     */
    public void line(final int startX, final int startY, final int stopX, final int stopY) {
        path.moveTo(startX, startY);
        path.lineTo(stopX, stopY);
    }

    public void cubic(final float x1, final float y1, final float x2, final float y2, final float x3, final float y3) {
        path.cubicTo(x1, y1, x2, y2, x3, y3);
    }

    public void close() {
        path.close();
        start = true;
    }

    /**
     * Can be called repeatedly; the path is kept until begin() or a helper that calls it.
     */
    public void draw() {
        parent.canvas().drawPath(path, parent.paint());
    }

    /* util methods */

    public void circle(int cx, int cy, int r) {
        // Discards whatever path was being built, since it starts with begin().
        begin();
        path.addCircle(cx, cy, r, Path.Direction.CW);
        draw();
    }

    /**
     * Angles are in degrees, with 0 at three o'clock and a positive sweep running clockwise on
     * screen. arcTo with false joins the arc to the current point with a straight line, which is
     * how the frame helpers connect corners.
     */
    public void arc(final float cx, final float cy, final float r, final float start, final float sweep) {
        path.arcTo(cx - r, cy - r, cx + r, cy + r, start, sweep, false);
    }

    public void oval(final float x, final float y, final float w, final float h, final float start, final float sweep) {
        rect.set(x, y, x + w, y + h);
        path.arcTo(rect, start, sweep);
    }

    public void frame(final UIBox rect, final int radius) {
        frame(rect.x, rect.y, rect.w, rect.h, radius);
    }

    /**
     * Arc centres sit radius inside each edge, e.g. x 0, w 100, radius 10 gives corner centres at
     * x 10 and 90, and the straight joins between arcs form the sides. A radius of zero or less
     * draws a plain rectangle instead.
     */
    public void frame(final int x, final int y, final int w, final int h, final int radius) {
        if (radius > 0) {
            begin();
            float right = x + radius;
            float left = x + w - radius;
            float top = y + radius;
            float bottom = y + h - radius;
            // top left
            arc(right, top, radius, 180f, 90f);
            // top right
            arc(left, top, radius, 270f, 90f);
            // bottom right
            arc(left, bottom, radius, 0f, 90f);
            // bottom left
            arc(right, bottom, radius, 90f, 90f);
            draw();
        } else {
            parent.shape().rect(x, y, w, h);
        }
    }

    public void frame(final UIBox rect, final int radius, final int border) {
        frame(rect.x, rect.y, rect.w, rect.h, radius, border);
    }

    /**
     * The border is drawn as three pieces. A top band and a bottom band are each outlined by the
     * outer arcs one way and the inner arcs of radius minus border back the other way, then
     * straight side bars are added.
     */
    public void frame(final int x, final int y, final int w, final int h, final int radius, final int border) {
        begin();
        float right = x + radius;
        float left = x + w - radius;
        float top = y + radius;
        float bottom = y + h - radius;
        float iRadius = radius - border;
        // top left outside
        arc(right, top, radius, 180f, 90f);
        // top right outside
        arc(left, top, radius, 270f, 90f);
        // top right inside
        arc(left, top, iRadius, 0f, -90f);
        // top left inside
        arc(right, top, iRadius, 270f, -90f);
        draw();
        // second contour
        begin();
        // bottom right outside
        arc(left, bottom, radius, 0f, 90f);
        // bottom left outside
        arc(right, bottom, radius, 90f, 90f);
        // bottom left inside
        arc(right, bottom, iRadius, 180f, -90f);
        // bottom right inside
        arc(left, bottom, iRadius, 90f, -90f);
        draw();
        // Side bars cover only the height between the corner bands, e.g. h 100 and radius 10 gives
        // bars 80 tall starting at y + 10; when the corners meet, no bars are drawn.
        int h1 = h - radius * 2;
        if (h1 > 0) {
            // left and right line
            parent.shape().rect(x, y + radius, border, h1);
            parent.shape().rect(x + w - border, y + radius, border, h1);
        }
    }

}
