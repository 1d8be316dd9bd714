/*
 * Draws animated overlay shapes for result boxes, plus a shrinking pulse ring at a given point.
 * setResults and showComparison map boxes into view coordinates through config.toViewRect,
 * retarget Indicator objects, and restart alphaAnimator, whose 0 to 1 value each Indicator.draw
 * uses as progress for its rect, angle and opacity. idleTimer fires one second after the last
 * update and retargets every entry to the whole view with alpha 0, which fades them out. config is
 * read by onDraw, setResults and showComparison, so setDisplayConfig should come before results
 * are passed in.
 */
package io.belvofen.sdk;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcelable;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

class VisualizationView extends View {
    private final String className = VisualizationView.class.getName();
    /**
     * Pulse center comes from pulseAt; ringRadius is written by ringAnimator and read in onDraw.
     */
    private float centerY;
    private float centerX;
    private float ringRadius;
    private Paint borderPaint, textPaint, ringPaint, fillPaint;
    private ValueAnimator ringAnimator;
    private ValueAnimator alphaAnimator;
    private VisualizationMode mode;
    private PreviewView2 config;
    /**
     * Time the last ring shrink ended; onDraw keeps the ring visible for 1000 ms after it.
     */
    private long lastPulseTime = 0;
    private final List<Indicator> entries = new ArrayList<>();
    /**
     * Holds the current alphaAnimator value, which Indicator.draw uses as interpolation progress
     * for position and angle, not only opacity.
     */
    private float alpha = 1f;
    /**
     * Written only by showComparison, which uses it to run at most once per 2000 ms.
     */
    private long lastUpdateTime = 0;
    private CountDownTimer idleTimer;

    VisualizationView(Context context, int borderColor,
                      int textColor,
                      VisualizationMode mode
    ) {
        // setup runs after super so getResources() is usable for the dp conversions.
        super(context);
        setup(borderColor, textColor, mode);
    }

    int getTextColor() {
        return textPaint.getColor();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // All three objects are created in setup, so none is null here; cancelling stops callbacks
        // that would keep invalidating a detached view.
        ringAnimator.cancel();
        alphaAnimator.cancel();
        idleTimer.cancel();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();

        if (entries != null) {
            for (Indicator entry : entries) {
                entry.draw(canvas, borderPaint, mode, alpha, textPaint);
                // Text is drawn at the top-left of the interpolated rect after Indicator.draw has
                // restored the canvas, so it is unrotated, and since drawText's y is the baseline
                // it sits just above the rect.
                if (config.isFrozen()) {
                    canvas.drawText(entry.text, entry.current.left, entry.current.top, textPaint);
                }
            }
        }

        boolean isAnimating = ringAnimator.isRunning();

        // The ring shows while shrinking and for up to one second after; the one-shot timer
        // started in onAnimationEnd invalidates once that second is over so a later frame can drop
        // the ring.
        if (isAnimating || System.currentTimeMillis() - lastPulseTime < 1000) {
            canvas.drawCircle(centerX, centerY, ringRadius, ringPaint);
            if (isAnimating) {
                // The filled disc has radius 50 dp minus ringRadius, so it grows from 0 to 25 dp
                // while the ring shrinks from 50 dp to 25 dp.
                canvas.drawCircle(centerX, centerY, DisplayUtils.dpToPx(this, 50) - ringRadius, fillPaint);
            }

        }

        canvas.restore();
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        Logger2.log(this.className, "onRestoreInstanceState()");
        // The cast needs the Bundle produced by onSaveInstanceState; the superclass state is
        // unwrapped from STATE_SUPER before the paint values are applied.
        Bundle b = (Bundle) state;
        // handle the super save/restore
        super.onRestoreInstanceState(b.getParcelable("STATE_SUPER"));
        // Restore your state
        setBorderColor(b.getInt("STATE_BORDER_COLOR"));
        setBorderThickness(b.getFloat("STATE_BORDER_THICKNESS"));
        setTextColor(b.getInt("STATE_TEXT_COLOR"));
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Logger2.log(this.className, "onSaveInstanceState()");
        // Superclass state and the three paint values go into one Bundle under the keys that
        // onRestoreInstanceState reads.
        Parcelable superState = super.onSaveInstanceState();

        // Save your state
        Bundle b = new Bundle();
        b.putParcelable("STATE_SUPER", superState);
        b.putInt("STATE_BORDER_COLOR", getBorderColor());
        b.putFloat("STATE_BORDER_THICKNESS", getBorderThickness());
        b.putInt("STATE_TEXT_COLOR", getTextColor());
        return b;
    }

    void setTextColor(int textColor) {
        textPaint.setColor(textColor);
        invalidate();
    }

    void setBorderColor(int borderColor) {
        borderPaint.setColor(borderColor);
        // Indicator.draw overwrites this paint's alpha and shadow colour on every frame, so
        // getBorderColor can report a different alpha than the colour set here.
        borderPaint.setShadowLayer(1.0f, 1.0f, 1.0f, Color.argb(255, 68, 68, 68));
        invalidate();
    }

    private void setup(int borderColor, int textColor, VisualizationMode visualizationMode) {
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setDither(true);
        borderPaint.setAlpha(255);
        // The 2 dp default stroke also sets the inset used by showComparison, a third of this
        // width.
        borderPaint.setStrokeWidth(DisplayUtils.dpToPx(this, 2));
        borderPaint.setStyle(Paint.Style.STROKE);
        setBorderColor(borderColor);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);
        textPaint.setTextSize(DisplayUtils.dpToPxInt(this, 12));
        textPaint.setColor(textColor);
        textPaint.setStyle(Paint.Style.FILL);

        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setDither(true);
        ringPaint.setColor(Color.WHITE);
        ringPaint.setAlpha(255);
        ringPaint.setStrokeWidth(DisplayUtils.dpToPx(this, 1));
        ringPaint.setStyle(Paint.Style.STROKE);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setDither(true);
        fillPaint.setColor(Color.WHITE);
        fillPaint.setAlpha(128);
        fillPaint.setStyle(Paint.Style.FILL);

        // Radius animates once from 50 dp down to 25 dp over 200 ms, slowing toward the end.
        ringAnimator = ValueAnimator.ofFloat(DisplayUtils.dpToPx(this, 50), DisplayUtils.dpToPx(this, 25));
        ringAnimator.setDuration(200); // Duration of animation in milliseconds
        ringAnimator.setRepeatCount(0); // No repeat; the ring shrinks once
        ringAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ringRadius = (float) animation.getAnimatedValue();
                invalidate();  // Redraw the view
            }
        });
        ringAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // End time for onDraw's one-second linger window.
                lastPulseTime = System.currentTimeMillis();

                // A new one-shot timer per pulse invalidates after 1000 ms so onDraw runs once
                // more and can stop drawing the ring.
                CountDownTimer t = new CountDownTimer(1000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        invalidate();
                    }
                };

                t.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        ringAnimator.setInterpolator(new DecelerateInterpolator());

        mode = visualizationMode;

        // Gives 0 to 1 progress to every Indicator; callers reset its duration, 100 ms in
        // setResults and 750 ms in showComparison, and idleTimer's fade reuses whichever was set
        // last.
        alphaAnimator = ValueAnimator.ofFloat(0, 1);
        alphaAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        alphaAnimator.setDuration(100);
        alphaAnimator.setRepeatCount(0);
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                alpha = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        long ms = 1000;
        // One-shot 1 s timer restarted by each update; if it finishes without a newer update, the
        // entries fade out.
        idleTimer = new CountDownTimer(ms, ms) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // hide all
                var container = new Rect(0, 0, getWidth(), getHeight());
                for (int i = 0; i < entries.size(); i++) {
                    // Dash length -1 keeps each entry's dashFraction; a 0×0 view makes update a
                    // no-op, so nothing is retargeted.
                    entries.get(i).update(container, 0, 0, "", -1f);
                }
                alphaAnimator.start();
            }
        };
    }

    float getBorderThickness() {
        return borderPaint.getStrokeWidth();
    }

    /**
     * Does nothing without a config; otherwise rebuilds entries only when the count differs,
     * treating 0 as 1, then retargets all entries to the full view with alpha 1 and a solid dash.
     */
    private void setEntryCount(int size) {
        if (config == null) return;

        if (size == 0) {
            size = 1;
        }
        if (entries.size() != size) {
            entries.clear();

            for (int i = 0; i < size; i++) {
                var entry = new Indicator();
                entries.add(entry);
            }
        }

        for (int i = 0; i < entries.size(); i++) {
            var entry = entries.get(i);
            var container = new Rect(0, 0, getWidth(), getHeight());
            entry.update(container, 0, 0, "", 1f);
        }
    }

    void setDisplayConfig(PreviewView2 config) {
        this.config = config;
    }

    void setVisualizationMode(VisualizationMode mode) {
        this.mode = mode;
        invalidate();
    }

    /**
     * Animates one indicator between the first box of each list; returns early if either list is
     * null or empty.
     */
    void showComparison(List<VisualizationResult> currentEntries, List<VisualizationResult> futureEntries) {
        if (currentEntries == null || currentEntries.isEmpty()
            || futureEntries == null || futureEntries.isEmpty()
        ) {
            return;
        }

        // comparison
        if (alphaAnimator.isRunning()) return;
        // A comparison is skipped while a fade runs or within 2000 ms of the previous one, so one
        // plays out undisturbed.
        if (System.currentTimeMillis() - lastUpdateTime < 2000) return;

        // both rectangles (target - old one, start - pending one)
        entries.clear();

        LeserResult currentEntry = futureEntries.get(0);
        // delta insets each side by a third of the stroke; a 2 dp stroke at density 3 is 6 px,
        // giving 2 px per side before toViewRect.
        float delta = getBorderThickness() / 3;
        Rect startRect = config.toViewRect(new Rect(
                (int) (currentEntry.x - currentEntry.width / 2f + delta),
                (int) (currentEntry.y - currentEntry.height / 2f + delta),
                (int) (currentEntry.x + currentEntry.width / 2f - delta),
                (int) (currentEntry.y + currentEntry.height / 2f - delta)
        ));

        LeserResult futureEntry = currentEntries.get(0);
        Indicator entry = new Indicator();
        var target = config.toViewRect(new Rect(
                (int) (futureEntry.x - futureEntry.width / 2f),
                (int) (futureEntry.y - futureEntry.height / 2f),
                (int) (futureEntry.x + futureEntry.width / 2f),
                (int) (futureEntry.y + futureEntry.height / 2f)
        ));
        // The two calls build the tween: the first makes the currentEntries box the target, the
        // second shifts it into start with alpha 1 and sets the inset futureEntries box as the end
        // with alpha 0.7 and dash 0, which hides the dashed edges in EnclosingBrackets mode. An
        // empty rect in either call skips that step.
        entry.update(
                target,
                futureEntry.angle, 1f,
                "",
                1f
        );
        entry.update(startRect, currentEntry.angle, 0.7f
            , "", 0f
        );

        entries.add(entry);

        // setResults puts the duration back to 100 ms.
        alphaAnimator.setDuration(750);
        alphaAnimator.start();
        lastUpdateTime = System.currentTimeMillis();
        // Cancel before start so the idle countdown begins again from a full second.
        idleTimer.cancel();
        idleTimer.start();


    }

    /**
     * With one result every entry moves onto that box; with several, entries grow to the result
     * count and each result greedily takes the nearest entry still unclaimed.
     */
    void setResults(List<VisualizationResult> visualizationEntries) {
        // Entries are created only when the list is empty; a null or empty result list still
        // yields one entry through setEntryCount.
        if (entries == null || entries.isEmpty()) {
            setEntryCount(visualizationEntries == null ? 1 : visualizationEntries.size());
            invalidate();
        }

        if (visualizationEntries == null || visualizationEntries.isEmpty()) {
            return;
        }

        // Every existing entry gets the same box, so several entries merge into one shape.
        if (visualizationEntries.size() == 1) {
            var candidate = visualizationEntries.get(0);
            for (Indicator entry : entries) {
                var entryFrame = config.toViewRect(new Rect(
                        (int) (candidate.x - candidate.width / 2f),
                        (int) (candidate.y - candidate.height / 2f),
                        (int) (candidate.x + candidate.width / 2f),
                        (int) (candidate.y + candidate.height / 2f)
                ));
                entry.update(entryFrame, candidate.angle, 1f, candidate.value, candidate.confidence);
            }
        } else {
            // make entries the same size as results
            if (entries.size() < visualizationEntries.size()) {
                // New entries start at the first entry's target and angle, keeping the default
                // dash of 1, so their next update animates them out of that box.
                var first = entries.get(0);
                for (int i = entries.size(); i < visualizationEntries.size(); i++) {
                    var entry = new Indicator();
                    entry.update(first.target, first.endAngle, 1f, "", -1f);
                    entries.add(entry);
                }
            }

            // Matching runs on a copy so an entry is claimed at most once; unmatched entries keep
            // their previous target, and entries beyond the result count are not removed.
            var entriesCopy = new ArrayList<>(entries);
            for (VisualizationResult candidate : visualizationEntries) {
                var entryFrame = config.toViewRect(new Rect(
                        (int) (candidate.x - candidate.width / 2f),
                        (int) (candidate.y - candidate.height / 2f),
                        (int) (candidate.x + candidate.width / 2f),
                        (int) (candidate.y + candidate.height / 2f)));

                double minDist = Double.MAX_VALUE;
                Indicator nearestEntry = null;

                for (Indicator entry : entriesCopy) {
                    double dist = entry.distanceTo(entryFrame);
                    if (dist < minDist) {
                        minDist = dist;
                        nearestEntry = entry;
                    }
                }

                // Entries were grown to at least the result count, so the copy still has an entry
                // for every result.
                if (nearestEntry != null) {
                    nearestEntry.update(entryFrame, candidate.angle, 1f, candidate.value, candidate.confidence);
                    entriesCopy.remove(nearestEntry);
                }
            }
        }

        // Restarting sets progress back to 0, where each entry's current rect equals its start,
        // the target it had before this update.
        alphaAnimator.setDuration(100);
        alphaAnimator.start();
        idleTimer.cancel();
        idleTimer.start();
    }

    int getBorderColor() {
        return borderPaint.getColor();
    }

    void setBorderThickness(float borderThickness) {
        borderPaint.setStrokeWidth(borderThickness);
        invalidate();
    }

    /**
     * Calling start while the ring runs starts the shrink over from 50 dp at the new point.
     */
    void pulseAt(float x, float y) {
        this.centerX = x;
        this.centerY = y;
        ringAnimator.start();
    }

    /**
     * Holds the tween state of one shape: update moves the previous target, angle and alpha into
     * start and stores the new ones, and draw interpolates between them at the given progress.
     */
    private static class Indicator {
        private final Rect target = new Rect();
        private final Rect start = new Rect();
        private final Rect current = new Rect();

        private float startAngle = 0;
        private float endAngle = 0;

        private float startAlpha = 0;
        private float endAlpha = 0;

        /**
         * Fraction of each dash period drawn solid in EnclosingBrackets mode; 1 gives a solid line
         * and 0 skips the dashed edges.
         */
        private float dashFraction = 1f;

        private String text = "";

        /**
         * Reused buffer for the DashPathEffect intervals.
         */
        private final float[] dashArray = new float[2];

        Indicator() {
        }

        private float interpolateAngle(double progress) {
            return (float) (startAngle + progress * (endAngle - startAngle));
        }

        private void interpolateRect(double progress) {
            // Each edge is rounded separately; halfway from left 10 to left 15 gives 12.5, which
            // rounds to 13.
            current.left = (int) Math.round(start.left + progress * (target.left - start.left));
            current.top = (int) Math.round(start.top + progress * (target.top - start.top));
            current.right = (int) Math.round(start.right + progress * (target.right - start.right));
            current.bottom = (int) Math.round(start.bottom + progress * (target.bottom - start.bottom));
        }

        /**
         * Euclidean distance over the four edge differences: a box shifted 3 px right and 4 px
         * down differs by (3, 4, 3, 4), giving √50 ≈ 7.07.
         */
        double distanceTo(Rect rect) {
            return Math.sqrt(
                    Math.pow(rect.left - target.left, 2) +
                            Math.pow(rect.top - target.top, 2) +
                            Math.pow(rect.right - target.right, 2) +
                            Math.pow(rect.bottom - target.bottom, 2)
            );
        }

        void update(Rect entryFrame, float angle, float _alpha, String _text, float dashLength) {
            // A frame with left ≥ right or top ≥ bottom is ignored, leaving start, target, text
            // and dash unchanged.
            if (entryFrame.isEmpty()) return;

            // Start takes the previous target, not the currently drawn interpolated rect.
            start.set(target);
            startAngle = endAngle;
            startAlpha = endAlpha;

            target.set(entryFrame);
            endAngle = angle;
            endAlpha = _alpha;

            text = _text;
            // A negative dashLength keeps the current dashFraction; callers pass -1 for that.
            if (dashLength >= 0.00f) {
                dashFraction = dashLength;
            }
        }

        private float interpolateAlpha(double progress) {
            return (float) (startAlpha + progress * (endAlpha - startAlpha));
        }

        void draw(Canvas canvas, Paint borderPaint, VisualizationMode mode, double progress, Paint textPaint) {
            if (mode == VisualizationMode.None) {
                return;
            }

            canvas.save();

            interpolateRect(progress);
            float angle = interpolateAngle(progress);
            // Halfway from alpha 1 to 0.7 is 0.85, so 0.85 × 255 = 216.75, truncated to 216.
            int alpha = (int) (interpolateAlpha(progress) * 255.0);
            int color = Color.argb(alpha, 68, 68, 68);
            // These changes stay on the shared paint, so later entries and border draws start from
            // the last alpha and shadow set here.
            borderPaint.setAlpha(alpha);
            borderPaint.setShadowLayer(1.0f, 1.0f, 1.0f, color);

            // Rotation in degrees about the interpolated center; the restore at the end undoes it
            // before onDraw draws text.
            canvas.rotate(angle, current.centerX(), current.centerY());

            if (mode == VisualizationMode.Rectangle) {
                canvas.drawRect(current, borderPaint);
            } else if (mode == VisualizationMode.Line) {
                int cy = current.centerY();
                canvas.drawLine(current.left, cy, current.right, cy, borderPaint);
            } else if (mode == VisualizationMode.Cross) {
                int cx = current.centerX();
                int cy = current.centerY();
                // Arms reach half the shorter side from the center, so the cross fits inside the
                // rect.
                int size = Math.min(current.width(), current.height()) / 2;

                canvas.drawLine(cx, cy - size, cx, cy + size, borderPaint);
                canvas.drawLine(cx - size, cy, cx + size, cy, borderPaint);
            } else if (mode == VisualizationMode.Bracket) {
                int cy = current.centerY();
                // With the default butt caps the corners would be notched, so the bottom line
                // extends half a stroke past both side lines.
                int halfStrokeWidth = (int) (borderPaint.getStrokeWidth() / 2);

                canvas.drawLine(current.left, cy, current.left, current.bottom, borderPaint);

                canvas.drawLine(current.left - halfStrokeWidth, current.bottom,
                        current.right + halfStrokeWidth, current.bottom, borderPaint);

                canvas.drawLine(current.right, current.bottom,
                        current.right, cy, borderPaint);
            } else if (mode == VisualizationMode.EnclosingBrackets) {

                int strokeWidthHalf = (int) (borderPaint.getStrokeWidth() / 2);
                // Brackets sit outside the rect by half the stroke plus 15% of its height: a 100
                // px tall rect with a 6 px stroke gives 3 + 15 = 18 px.
                int offset = strokeWidthHalf + (int) (current.height() * 0.15f);

                int left = current.left - offset;
                int right = current.right + offset;
                int top = current.top - offset;
                int bottom = current.bottom + offset;
                // s is each corner arm's length, 30% of the enlarged box's shorter side, and h =
                // s/8 sets the control points that round each corner.
                float s = Math.min((bottom - top), (right - left)) * 0.3f;
                float h = s / 8;

                var path = new Path();
                path.moveTo(left, top + s);
                path.cubicTo(left, top + h, left + h, top, left + s, top);

                path.moveTo(left, bottom - s);
                path.cubicTo(left, bottom - h, left + h, bottom, left + s, bottom);

                path.moveTo(right, top + s);
                path.cubicTo(right, top + h, right - h, top, right - s, top);

                path.moveTo(right, bottom - s);
                path.cubicTo(right, bottom - h, right - h, bottom, right - s, bottom);

                canvas.drawPath(path, borderPaint);

                if (dashFraction > 0) {
                    var dashPath = new Path();
                    dashPath.moveTo(left + s, top);
                    dashPath.lineTo(right - s, top);

                    dashPath.moveTo(right - s, bottom);
                    dashPath.lineTo(left + s, bottom);

                    dashPath.moveTo(left, top + s);
                    dashPath.lineTo(left, bottom - s);

                    dashPath.moveTo(right, bottom - s);
                    dashPath.lineTo(right, top + s);


                    // The dash period is 2s, split by dashFraction: with s = 30 and dashFraction
                    // 0.5 each edge alternates 30 px on and 30 px off.
                    float len = s * 2;
                    dashArray[0] = len * dashFraction;
                    dashArray[1] = len * (1 - dashFraction);
                    borderPaint.setPathEffect(new DashPathEffect(dashArray, 0));
                    canvas.drawPath(dashPath, borderPaint);
                    // Clearing the effect keeps later shapes drawn with the shared paint solid.
                    borderPaint.setPathEffect(null);
                }
            } else if (mode == VisualizationMode.Circle) {
                int cx = current.centerX();
                int cy = current.centerY();
                // Radius is half the shorter side, so the circle fits inside the rect.
                int radius = Math.min(current.width(), current.height()) / 2;
                canvas.drawCircle(cx, cy, radius, borderPaint);
            } else if (mode == VisualizationMode.Pixoculus) {
                int cx = current.centerX();
                int cy = current.centerY();
                int halfStrokeWidth = (int) (borderPaint.getStrokeWidth() / 2);
                int radius = Math.min(current.width(), current.height()) / 2;
                // Square pupil with a half-side of 15% of the radius, centered on the rect.
                int pupilRadius = (int) (radius * 0.15);
                Rect pupilRectangle = new Rect(cx - pupilRadius,
                        cy - pupilRadius,
                        cx + pupilRadius,
                        cy + pupilRadius
                );

                canvas.drawRect(pupilRectangle, borderPaint);
                // An L of two lines closes the lower-left quadrant, then a 270° arc from the left
                // (-180°) sweeps clockwise through top and right to the bottom.
                canvas.drawLine(cx - radius, cy + radius + halfStrokeWidth, cx - radius, cy, borderPaint);
                canvas.drawLine(cx - radius, cy + radius, cx, cy + radius, borderPaint);

                RectF rect = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
                canvas.drawArc(rect, -180, 270, false, borderPaint);
            }

            canvas.restore();
        }

    }
}
