/*
 * Owns one anti-aliased Paint and a target Canvas that its lazily created sub-painters (icon,
 * text, path, shape) all draw with. It keeps foreground and background colours, gravity converted
 * to AlignX and AlignY, and flags for whether a colour filter or the clearing transfer mode is on
 * the paint. A caller sets colour, style and gravity first and then draws through a sub-painter.
 * The canvas comes either from the caller via setCanvas or from an internal bitmap via
 * createCanvas; getInstance hands out one shared instance reset to defaults.
 */
package de.garvovel.base.gui.widget.paint;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Xfermode;
import android.view.Gravity;

import de.garvovel.base.gui.layout.res.UIR;
import de.garvovel.base.gui.layout.type.UIFont;

public class Painter implements Alignment {

    /**
     * Resolves to LEFT and BOTTOM, the combination TextPainter draws without measuring.
     */
    private static final int DEFAULT_GRAVITY = Gravity.START | Gravity.BOTTOM;
    private static final int FOREGROUND_COLOR = 0xFFFFFFFF;
    private static final int BACKGROUND_COLOR = 0;

    /**
     * With CLEAR, anything drawn in background mode erases destination pixels to transparent,
     * whatever the paint colour.
     */
    private static final Xfermode BACKGROUND_MODE = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
    /**
     * Each getInstance call retargets this instance and resets its state, so it serves one
     * caller's drawing at a time.
     */
    private static final Painter INSTANCE = new Painter();

    private final Paint paint;

    private Canvas canvas;
    private Bitmap bitmap;

    private IconPainter icon;
    private TextPainter text;
    private PathPainter path;
    private ShapePainter shape;

    private int gravity;
    private AlignX alignX;
    private AlignY alignY;

    private int foregroundColor = FOREGROUND_COLOR;
    private int backgroundColor = BACKGROUND_COLOR;

    /**
     * Record what the Paint currently carries, so clearColorFilter and clearXFerMode touch the
     * paint only when something was applied.
     */
    private boolean colorFilterSet;
    private boolean xFerModeSet;
    /**
     * True only when canvas was made here by createCanvas, so it may be retargeted to a new
     * bitmap; a caller's canvas is never retargeted.
     */
    private boolean intern;

    /**
     * Last colour resource set through color(UIR); only this lets color(int[]) resolve against a
     * palette.
     */
    private UIR colorID;

    public Painter() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // gravity starts at 0, which differs from DEFAULT_GRAVITY, so this call also computes
        // alignX and alignY.
        restoreDefaults();
    }

    public static Painter getInstance(Canvas canvas) {
        Painter painter = INSTANCE;
        painter.setCanvas(canvas, true);
        return painter;
    }

    public void setCanvas(Canvas canvas) {
        setCanvas(canvas, false);
    }

    public void setCanvas(Canvas canvas, boolean defaults) {
        if (defaults) {
            restoreDefaults();
        }
        // The caller's canvas is now the target, and the next createCanvas builds a fresh canvas
        // instead of retargeting this one.
        intern = false;
        this.canvas = canvas;
        this.bitmap = null;
    }

    public void createCanvas(int square) {
        createCanvas(square, square);
    }

    public void createCanvas(int w, int h) {
        createCanvas(w, h, Bitmap.Config.ARGB_8888);
    }

    /**
     * Defaults are restored before each new bitmap. The own canvas is retargeted with setBitmap,
     * while a caller's canvas is replaced by a new one so it keeps its own bitmap.
     */
    public void createCanvas(int w, int h, Bitmap.Config config) {
        restoreDefaults();
        bitmap = Bitmap.createBitmap(w, h, config);
        if (canvas == null || !intern) {
            canvas = new Canvas(bitmap);
            intern = true;
        } else {
            canvas.setBitmap(bitmap);
        }
    }

    /**
     * Returns colours, gravity, anti-aliasing, filter, transfer mode, shader and fill style to
     * their start values; the icon painter is reset only if it was already created.
     */
    public void restoreDefaults() {
        this.foregroundColor = FOREGROUND_COLOR;
        this.backgroundColor = BACKGROUND_COLOR;
        this.colorID = null;
        if (icon != null) {
            icon.reset();
        }
        gravity(DEFAULT_GRAVITY);
        restoreAntiAlias();
        clearColorFilter();
        clearXFerMode();
        clearShader();
        foreground();
        fill();
    }

    public IconPainter icon() {
        if (icon == null) {
            icon = new IconPainter(this);
        }
        return icon;
    }

    public PathPainter path() {
        if (path == null) {
            path = new PathPainter(this);
        }
        return path;
    }

    public ShapePainter shape() {
        if (shape == null) {
            shape = new ShapePainter(this);
        }
        return shape;
    }

    public TextPainter text() {
        if (text == null) {
            text = new TextPainter(this);
        }
        return text;
    }

    public void stroke(final float width, final Paint.Cap cap) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width);
        paint.setStrokeCap(cap);
    }

    public void stroke(final float width) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width);
    }

    public void fill() {
        paint.setStyle(Paint.Style.FILL);
    }

    /* text methods */

    public int textSize() {
        return (int) paint.getTextSize();
    }

    public void textSize(final int size) {
        paint.setTextSize(size);
    }

    public void font(final UIFont font) {
        paint.setTypeface(font.typeface());
    }

    /* align methods */

    public AlignX alignX() {
        return alignX;
    }

    public AlignY alignY() {
        return alignY;
    }

    /**
     * The cached alignments are recomputed only when the gravity value changes.
     */
    public void gravity(final int gravity) {
        if (this.gravity != gravity) {
            this.gravity = gravity;
            this.alignX = AlignX.get(gravity);
            this.alignY = AlignY.get(gravity);
        }
    }

    public void clear() {
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
    }

    public int color() {
        return paint.getColor();
    }

    /**
     * Does nothing unless the last colour resource was a COLOR_LIST; a later color(int) leaves
     * that resource in place, so it still applies here.
     */
    public void color(final int[] palette) {
        if (colorID != null && colorID.type() == UIR.Type.COLOR_LIST) {
            color(colorID.color(palette));
        }
    }

    /**
     * colorID is stored after color(int), which itself never touches it.
     */
    public void color(final UIR id) {
        color(id.color());
        this.colorID = id;
    }

    /**
     * Leaves background mode, and the new colour becomes the foreground that foreground(), alpha()
     * and the icon filter start from.
     */
    public void color(final int color) {
        clearXFerMode();
        this.foregroundColor = color;
        paint.setColor(color);
    }

    /**
     * Replaces the foreground alpha rather than multiplying it: 0xFFFF0000 with alpha(0.5f)
     * becomes 0x7FFF0000, which stays the foreground afterwards.
     */
    public void alpha(final int alpha) {
        int color = ColorUtil.applyAlpha(foregroundColor, alpha);
        color(color);
    }

    public void alpha(final float alpha) {
        int color = ColorUtil.applyAlpha(foregroundColor, alpha);
        color(color);
    }

    public void foreground() {
        clearXFerMode();
        paint.setColor(foregroundColor);
    }

    public void background(final UIR id) {
        background(id.color());
    }

    public void background(final int color) {
        this.backgroundColor = color;
    }

    /**
     * Switches to CLEAR mode, so the following shapes punch transparent holes until color() or
     * foreground() switches back.
     */
    public void background() {
        applyXFerMode();
        paint.setColor(backgroundColor);
    }

    /* color filter */

    public void applyColorFilter() {
        // The filter multiplies the bitmap by the foreground RGB, and the paint colour becomes
        // white with the foreground alpha, so drawBitmap takes only opacity from it; e.g.
        // foreground 0x80FF0000 draws a white icon red at half opacity.
        clearXFerMode();
        paint.setColorFilter(ColorUtil.filter(foregroundColor));
        paint.setColor(Color.argb(Color.alpha(foregroundColor), 0xFF, 0xFF, 0xFF));
        colorFilterSet = true;
    }

    public void clearColorFilter() {
        if (colorFilterSet) {
            paint.setColorFilter(null);
            // force a set color with mode, to update the paint
            colorFilterSet = false;
            // applyColorFilter replaced the paint colour with white, so foreground() puts the
            // foreground colour back.
            foreground();
        }
    }

    /* Paint mode */

    public void disableAntiAlias() {
        paint.setAntiAlias(false);
    }

    public void restoreAntiAlias() {
        paint.setAntiAlias(true);
    }

    public void clearShader() {
        paint.setShader(null);
    }

    /* getter */

    public Paint paint() {
        return paint;
    }

    public Canvas canvas() {
        return canvas;
    }

    public Bitmap bitmap() {
        return bitmap;
    }

    /* cleanup */

    public void recycle() {
        // Only a bitmap made by createCanvas is held here; after setCanvas there is none to
        // release.
        if (bitmap != null) {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bitmap = null;
        }
    }

    private void applyXFerMode() {
        if (!xFerModeSet) {
            paint.setXfermode(BACKGROUND_MODE);
            xFerModeSet = true;
        }
    }

    private void clearXFerMode() {
        if (xFerModeSet) {
            paint.setXfermode(null);
            xFerModeSet = false;
        }
    }

    /* util methods */

    public void draw(Bitmap bitmap, int x, int y) {
        canvas.drawBitmap(bitmap, x, y, paint);
    }

    public void draw(Bitmap bitmap, float x, float y) {
        // Coordinates are truncated, e.g. 10.7 draws at 10, so bitmaps land on whole pixels.
        canvas.drawBitmap(bitmap, (int) x, (int) y, paint);
    }

    public void draw(Bitmap bitmap, Rect src, Rect dst) {
        canvas.drawBitmap(bitmap, src, dst, paint);
    }

}
