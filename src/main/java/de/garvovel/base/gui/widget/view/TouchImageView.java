package de.garvovel.base.gui.widget.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that shows its image fitted and centred, zoomed with two fingers up to MAX_SCALE
 * and dragged with one or more. The image never shrinks below the fitted size and never leaves a
 * gap at an edge while it is larger than the view.
 */
public class TouchImageView extends ImageView {

    private static final float MAX_SCALE = 5.0f;

    private final Matrix matrix = new Matrix();
    private final RectF rect = new RectF();
    private final ScaleGestureDetector scaleDetector;

    /**
     * The zoom relative to the fitted size, 1 when fitted.
     */
    private float scale = 1.0f;
    private float lastX;
    private float lastY;

    public TouchImageView(final Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(final ScaleGestureDetector detector) {
                final float next = Math.max(1.0f, Math.min(scale * detector.getScaleFactor(), MAX_SCALE));
                final float factor = next / scale;
                scale = next;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                update();
                return true;
            }
        });
    }

    @Override
    public void setImageBitmap(final Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        fit();
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldW, final int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        fit();
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        scaleDetector.onTouchEvent(event);

        // The drag follows the centre of all fingers; a finger lifting leaves the count, so the
        // centre does not jump.
        final int action = event.getActionMasked();
        final int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float x = 0;
        float y = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skip) {
                x += event.getX(i);
                y += event.getY(i);
                count++;
            }
        }
        if (count == 0) {
            return true;
        }
        x /= count;
        y /= count;

        if (action == MotionEvent.ACTION_MOVE) {
            matrix.postTranslate(x - lastX, y - lastY);
            update();
        }
        lastX = x;
        lastY = y;
        return true;
    }

    /**
     * Resets the zoom and fits the image into the view, centred.
     */
    private void fit() {
        final Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        scale = 1.0f;
        rect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.setRectToRect(rect, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        setImageMatrix(matrix);
    }

    /**
     * Keeps the image centred on an axis where it is smaller than the view and its edges outside
     * the view where it is larger, then shows the new matrix.
     */
    private void update() {
        final Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        rect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(rect);
        matrix.postTranslate(offset(rect.left, rect.right, getWidth()), offset(rect.top, rect.bottom, getHeight()));
        setImageMatrix(matrix);
    }

    private static float offset(final float start, final float end, final int size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        return end < size ? size - end : 0;
    }
}
