/*
 * Hosts a preview surface and drives it through a three-state machine whose steps subclasses
 * implement. enable, disable and the surface callbacks change the enabled and surfaceReady flags
 * under stateLock and call updateState, which chooses the next state. enterState then runs
 * prepareCamera, startPreview or the stop-and-release hooks and reports results to the
 * PreviewListener. getScale and getPreviewRect size the surface to fill, and often overflow, the
 * view, and the same scale maps points between view and preview coordinates. dispatchDraw paints a
 * notice box and an optional overlay over the surface, and press timing in onTouchEvent toggles
 * the overlay.
 */
package io.belvofen.sdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

/**
 * A View displaying camera preview and processing to API.
 *
 *
 */
@SuppressWarnings({"unused", "WeakerAccess"})
abstract class PreviewView2 extends FrameLayout {

    private static final String TAG = "io.belvofen.sdk.l";
    // Static, so every constructor call overwrites it for all instances. initViews reads it
    // straight after it is set, so each view still picks its own kind of surface at construction.
    protected static boolean useTextureView = true;
    private final Object stateLock = new Object();
    // Shown in the evaluation notice. A null value drops the "expires on" line, and a null or
    // empty value selects the expired wording without a date.
    private final String expiryDate;
    private final boolean evaluation;
    // Current step of the state machine. Only enterState changes it, and only after that step's
    // entry work has succeeded.
    private PreviewState state = PreviewState.STOPPED;
    // Preview flag set by enable and disable, kept apart from the View's own enabled flag;
    // isEnabled combines the two.
    private boolean enabled;
    // Raw source size in pixels before rotation. These defaults apply until a subclass sets the
    // real size, and onLayout sizes the surface only while both values are positive.
    protected int previewWidth = 1280;
    protected int previewHeight = 960;
    protected int rotationDegrees = 0;
    // Guarded by sizeLock and filled on the first getPreviewSize call.
    protected Point scaledSize = null;  // Cached preview size after rotation
    protected final Object sizeLock = new Object();
    protected SurfaceView surfaceView = null;
    protected TextureView textureView = null;
    /**
     * True while the preview surface is available.
     */
    protected boolean surfaceReady;
    protected PreviewListener listener;
    private TextPaint titlePaint;
    private TextPaint subtitlePaint;
    private Paint boxPaint;
    private boolean evaluationExpired = false;
    private boolean frozen = false;
    private String overlayText = null;
    private boolean overlayVisible = false;
    private boolean touching = false;
    private TextProvider textProvider = null;
    // Scratch objects reused on every draw, so dispatchDraw allocates no rectangles or paths per
    // frame.
    private final Rect tmpRect = new Rect();
    private final RectF tmpRectF = new RectF();
    private final Path path = new Path();
    private final ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
    private final SpannableStringBuilder spannable = new SpannableStringBuilder();
    private final Object spanLock = new Object();
    // Dots and dashes collected from presses on the view and compared against a fixed pattern in
    // onTouchEvent.
    private String morseInput = "";
    // Times of the last press and release in seconds, taken from System.nanoTime.
    private double pressStart = 0;
    private double pressEnd = 0;
    private final SurfaceCallbacks callbacks = new SurfaceCallbacks();

    // attrs is read before anything else, so this constructor needs a non-null attribute set.
    public PreviewView2(final Context context, final AttributeSet attrs,
                        final boolean useTextureView,
                        final String expiryDate,
                        final boolean evaluation) {
        super(context, attrs);
        int attributeCount = attrs.getAttributeCount();
        Logger2.debug(TAG, "Attr count: " + attributeCount);
        this.expiryDate = expiryDate;
        this.evaluation = evaluation;
        PreviewView2.useTextureView = useTextureView;
        initViews(context);
    }

    public PreviewView2(final Context context,
                        final boolean useTextureView,
                        final String expiryDate,
                        final boolean evaluation) {
        super(context);
        this.expiryDate = expiryDate;
        this.evaluation = evaluation;
        PreviewView2.useTextureView = useTextureView;
        initViews(context);
    }

    // Adds exactly one child filling the frame, a TextureView or a SurfaceView, and wires the
    // shared callbacks to it. onLayout later moves that child onto the preview rectangle.
    private void initViews(final Context context) {


        setBackgroundColor(Color.BLACK);

        if (PreviewView2.useTextureView) {
            textureView = new TextureView(context);
            textureView.setSurfaceTextureListener(callbacks);
            addView(textureView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        } else {
            surfaceView = new SurfaceView(context);
            addView(surfaceView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Registering on the holder lets surfaceChanged and surfaceDestroyed drive
            // surfaceReady.
            surfaceView.getHolder().addCallback(callbacks);
        }

        // Text sizes are 16 dp for the notice and 12 dp for the overlay, converted to pixels for
        // this view's display.
        final int titleFontSize = DisplayUtils.dpToPxInt(this, 16);
        final int subtitleFontSize = DisplayUtils.dpToPxInt(this, 12);
        titlePaint = new TextPaint();
        titlePaint.setAntiAlias(true);
        titlePaint.setDither(true);
        titlePaint.setTextSize(titleFontSize);
        titlePaint.setColor(Color.BLACK);
        titlePaint.setStyle(Paint.Style.FILL);

        subtitlePaint = new TextPaint();
        subtitlePaint.setAntiAlias(true);
        subtitlePaint.setDither(true);
        subtitlePaint.setTextSize(subtitleFontSize);
        subtitlePaint.setColor(Color.BLACK);
        subtitlePaint.setStyle(Paint.Style.FILL);

        // Half-transparent white fill (alpha 128 of 255) drawn behind both text boxes.
        boxPaint = new Paint();
        boxPaint.setAntiAlias(true);
        boxPaint.setDither(true);
        boxPaint.setColor(Color.WHITE);
        boxPaint.setAlpha(128);
        boxPaint.setStrokeWidth(0f);
        boxPaint.setStyle(Paint.Style.FILL);

    }

    // Only a change of value schedules a redraw. postInvalidate may be called from any thread, and
    // the redraw runs later on the UI thread, so it sees the value assigned below.
    void setEvaluationExpired(final boolean newValue) {
        if (evaluationExpired != newValue) {
            postInvalidate();
        }
        evaluationExpired = newValue;
    }

    /**
     * Sets whether the preview is frozen.
     */
    public void setFrozen(final boolean frozen) {
        this.frozen = frozen;
    }

    // Children are drawn first so the text boxes land on top of the preview surface. The text is
    // rebuilt in the shared spannable on every draw: first the overlay text, then the build notice
    // whenever the view is in evaluation mode or overlay text exists, then the evaluation lines.
    @Override
    protected void dispatchDraw(final Canvas canvas) {
        super.dispatchDraw(canvas);

        spannable.clear();
        final String overlayText = getOverlayText();
        if (overlayText != null) {
            spannable.append(overlayText);
        }

        // The two line breaks separating overlay text from the notice are added only when overlay
        // text came first.
        if (evaluation || spannable.length() > 0) {
            if (spannable.length() > 0) {
                spannable.append("\n\n");
            }
            spannable.append(String.format("belvofen-SDK %s%n© 2015-%s Acme Metering Ltd",
                    "4.2.0", BuildTime.getBuildTime()));

        }
        // In evaluation mode the red span covers only the characters appended between begin and
        // end, so just the expiry sentence turns red.
        if (evaluation) {
            spannable.append("\nFor evaluation purposes only.\n");
            if (evaluationExpired) {
                int begin = spannable.length();
                if (!TextUtils.isEmpty(expiryDate)) {
                    spannable.append(String.format("Evaluation period expired on %s.", expiryDate));
                } else {
                    spannable.append("Evaluation period has expired.");
                }
                int end = spannable.length();
                spannable.setSpan(redSpan, begin, end, 0);
            } else if (expiryDate != null) {
                spannable.append(String.format("Evaluation expires on %s.", expiryDate));
            }
        }

        // The notice box is as wide as the text needs, capped at the view width minus 16 dp on
        // each side, and is centred in the view.
        if (spannable.length() > 0) {
            int margin = DisplayUtils.dpToPxInt(this, 16);
            // A negative inset grows the rectangle, so the white box reaches 8 dp beyond the text
            // on every side.
            int pad = DisplayUtils.dpToPxInt(this, -8);
            final int width = (int) Math.ceil(Math.min(getWidth() - margin * 2, Layout.getDesiredWidth(spannable, titlePaint)));
            final StaticLayout layout = new StaticLayout(spannable, titlePaint, width, Layout.Alignment.ALIGN_CENTER, 1.2f, 0, false);

            this.tmpRect.set(0, 0, layout.getWidth(), layout.getHeight());
            tmpRectF.set(tmpRect);
            tmpRectF.inset(pad, pad);
            path.reset();
            path.addRect(tmpRectF, Path.Direction.CW);
            path.close();

            // Example: a 1080 x 1920 view with a 600 x 300 layout translates by 240 and 810 before
            // drawing.
            final float dx = (getWidth() - layout.getWidth()) / 2.0f;
            final float dy = (getHeight() - layout.getHeight()) / 2.0f;
            canvas.save();
            canvas.translate(dx, dy);
            canvas.drawPath(path, boxPaint);
            layout.draw(canvas);
            canvas.restore();
        }

        // The overlay text is fetched from the provider on each draw while the overlay is visible.
        // Without a provider nothing is drawn, even when the overlay is visible.
        if (isOverlayVisible()) {
            if (textProvider != null) {
                final String text = textProvider.provideText(this);

                int margin = DisplayUtils.dpToPxInt(this, 10);
                int pad = DisplayUtils.dpToPxInt(this, -4);
                final int width = (int) Math.ceil(Math.min(getWidth() - margin * 2, Layout.getDesiredWidth(text, subtitlePaint)));
                // ALIGN_OPPOSITE right-aligns the lines for left-to-right text.
                final StaticLayout layout = new StaticLayout(text, subtitlePaint, width, Layout.Alignment.ALIGN_OPPOSITE, 1.2f, 0, false);

                this.tmpRect.set(0, 0, layout.getWidth(), layout.getHeight());
                tmpRectF.set(tmpRect);
                tmpRectF.inset(pad, pad);
                path.reset();
                path.addRect(tmpRectF, Path.Direction.CW);
                path.close();

                // The box sits against the right edge at a 10 dp margin and three quarters of the
                // way down the free height, using integer division. With a 1920 px view, a 400 px
                // layout and a 30 px margin: dy = 30 + (1920 - 400 - 60) * 3 / 4 = 30 + 1095 =
                // 1125.
                final float dx = getWidth() - layout.getWidth() - margin;
                final float dy = margin + Math.max(0, ((getHeight() - layout.getHeight() - 2*margin) * 3) / 4);
                canvas.save();
                canvas.translate(dx, dy);
                canvas.drawPath(path, boxPaint);
                layout.draw(canvas);
                canvas.restore();
            }
        }

    }

    boolean isOverlayVisible() {
        return overlayVisible;
    }

    /**
     * Returns the rectangle of the preview view inside the PreviewView2 (in
     * view coordinates).
     */
    public Rect getPreviewRect() {
        // The scaled preview is centred in the view and usually overflows it, because getScale
        // fills the view and then multiplies by the display scale. Example: a 1080 x 1920 view and
        // a 1280 x 960 source rotated by 90 degrees (960 x 1280) give scale 1.5 x 1.3 = 1.95. The
        // rectangle is then about 1872 x 2496, placed at about (-396, -288).
        final double scale = getScale();
        Point pvs = getPreviewSize();

        int width = (int) Math.ceil(pvs.x * scale);
        int height = (int) Math.ceil(pvs.y * scale);
        int x = (getWidth() - width) / 2;
        int y = (getHeight() - height) / 2;

        return new Rect(x, y, x + width, y + height);
    }

    /**
     * Returns the size of the preview with the display rotation applied.
     */
    Point getPreviewSize() {
        // The rotated size is computed once under sizeLock, and later calls return the same Point
        // instance unchanged, so callers must not modify it.
        synchronized (sizeLock) {
            if (scaledSize == null) {
                scaledSize = applyRotation(new Point(previewWidth, previewHeight));
            }
            return scaledSize;
        }
    }

    @Override
    public boolean isEnabled() {
        // Reports enabled only when both the View's flag and the preview flag set by enable() are
        // on.
        return super.isEnabled() && enabled;
    }

    /**
     * Returns true if the preview is frozen.
     */
    public boolean isFrozen() {
        return frozen;
    }

    String getOverlayText() {
        return overlayText;
    }

    /**
     * Calculates a scaling factor depending on the screen diagonal: 1.3 for diagonals
     * below 7 inches or unknown diagonals, 1.0 otherwise.
     */
    public double getDisplayScale() {
        final double screenDiag = DisplayUtils.getScreenDiagonalInches(
                DisplayUtils.getWindowManager2(getContext()));
        if (Double.isNaN(screenDiag)) {
            return 1.3;
        } else if (screenDiag < 7) {
            return 1.3;
        } else {
            return 1.0;
        }
    }

    // Replaces FrameLayout's own child layout. The single preview child is placed on the preview
    // rectangle, which may reach past the view's edges. Nothing is laid out while either preview
    // dimension is zero or negative.
    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        Logger2.debug(TAG, "on layout " + left + ", " + top + ", " + right + ", " + bottom + " -> " + previewWidth + ", " + previewHeight);
        if (previewWidth > 0 && previewHeight > 0) {
            Rect previewRect;
            // If the rectangle lookup throws, the child falls back to covering the whole view so
            // the layout pass still completes.
            try {
                previewRect = getPreviewRect();
            } catch (RuntimeException e) {
                Log.e(TAG, "Could not get preview rect");
                previewRect = new Rect(0, 0, getWidth(), getHeight());
            }
            if (surfaceView != null) {
                surfaceView.layout(previewRect.left, previewRect.top, previewRect.right, previewRect.bottom);
            }
            if (textureView != null) {
                textureView.layout(previewRect.left, previewRect.top, previewRect.right, previewRect.bottom);
            }

            // Layout is reported to the listener only while the preview is enabled.
            if (enabled && listener != null) {
                listener.onLayout(this, changed, left, top, right, bottom);
            }
        }
    }

    // Each press and release adds one symbol: a dot when it lasts under 0.2 s, otherwise a dash.
    // When the collected symbols equal the fixed pattern, the overlay is toggled. A match does not
    // clear the input; only a pause does.
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        final int action = event.getActionMasked();
        // ACTION_DOWN is consumed so the view keeps receiving the rest of the gesture.
        if (action == MotionEvent.ACTION_DOWN) {
            touching = true;
            pressStart = System.nanoTime() / 1e9;

            final double lastPause = pressStart - pressEnd;
            // Both bounds must be exceeded, so the input is cleared only after a pause longer than
            // 1.4 s. Example: after a release at 10.0 s, a press at 11.0 s keeps the symbols,
            // while a press at 11.5 s clears them.
            if (lastPause > 0.6000000000000001 && lastPause > 1.4000000000000001) {
                morseInput = "";
            }
            return true;
        } else if (action == MotionEvent.ACTION_UP) {
            touching = false;
            pressEnd = System.nanoTime() / 1e9;
            final double pulseLength = pressEnd - pressStart;
            if (pulseLength < 0.2) {
                morseInput = morseInput + ".";
            } else {
                morseInput = morseInput + "-";
            }
            Logger2.info(TAG, "Morse: " + morseInput);
            String code = ".--...-..-";
            if (code.equals(morseInput)) {
                setOverlayVisible(!isOverlayVisible());
            }

            return true;
        } else if (action == MotionEvent.ACTION_CANCEL) {
            // A cancelled gesture only ends the touching state and adds no symbol.
            touching = false;
        }
        return super.onTouchEvent(event);
    }


    /**
     * Returns true while the view is being touched.
     */
    boolean isTouching() {
        return touching;
    }

    /**
     * Enables preview.
     */
    public void enable() {
        // Holding stateLock serialises this with disable and the surface callbacks, which all run
        // updateState.
        synchronized (stateLock) {
            enabled = true;
            updateState();
        }

    }

    /**
     * Disables preview.
     */
    public void disable() {
        synchronized (stateLock) {
            enabled = false;
            updateState();
        }
    }


    // Maps a raw preview point into view coordinates by scaling it and offsetting it by the
    // preview rectangle's top-left corner; the given Point is modified and returned. Example: with
    // scale 1.95 and origin (-396, -288), preview point (100, 200) becomes (-396 + 195, -288 +
    // 390) = (-201, 102).
    public Point toViewPoint(final Point point) {
        Rect rect = getPreviewRect();
        double scale = getScale();
        int cx = (int) Math.round(point.x * scale);
        int cy = (int) Math.round(point.y * scale);
        point.x = rect.left + cx;
        point.y = rect.top + cy;
        return point;
    }

    /**
     * Sets a text shown centered in a box above the SDK notice.
     */
    void setText(final String overlayText) {
        // A null current text always counts as a change, so setting null twice still posts a
        // redraw. Equal text is skipped.
        final String oldText = this.overlayText;
        if (oldText == null || !oldText.equals(overlayText)) {
            this.overlayText = overlayText;
            postInvalidate();
        }
    }

    /**
     * Converts a given coordinates within view coordinates to coordinates on
     * raw preview.
     */
    public Point toPreviewPoint(final Point point) {
        // Inverse of toViewPoint up to rounding; the given Point is modified and returned.
        double scale = getScale();
        final Rect rect = getPreviewRect();
        // Scales within 0.0001 of zero are pushed out to ±0.0001, so the divisions below never
        // divide by zero.
        if (scale < 0 && scale > -0.0001) {
            scale = -0.0001;
        } else if (scale >= 0 && scale < 0.0001) {
            scale = 0.0001;
        }
        final int x = (int) Math.round((point.x - rect.left) / scale);
        final int y = (int) Math.round((point.y - rect.top) / scale);
        point.x = x;
        point.y = y;
        return point;
    }

    // Fresh Points are passed to toViewPoint, so inputRect itself stays unchanged. Each corner is
    // mapped on its own.
    public Rect toViewRect(final Rect inputRect) {
        final Point topLeft = toViewPoint(new Point(inputRect.left, inputRect.top));

        final Point bottomRight = toViewPoint(new Point(inputRect.right, inputRect.bottom));

        return new Rect(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y);
    }

    /**
     * Returns the scale of the raw preview in relation to this view.
     * 1.0 = identical, 0,5 = half size, 2 = double size.
     */
    public double getScale() {
        // Takes the larger of the width and height ratios, so the preview covers the whole view
        // and its other side is cropped, then enlarges by the display scale. Example: a 1080 x
        // 1920 view and a 960 x 1280 preview give ratios 1.125 and 1.5. The result is 1.5 times
        // 1.3 on a small screen.
        final int w = getWidth();
        final int h = getHeight();
        final Point pvs = getPreviewSize();
        final double scaleW = ((double)w) / pvs.x;
        final double scaleH = ((double)h) / pvs.y;
        final double scale = scaleW > scaleH ? scaleW : scaleH;
        return scale * getDisplayScale();
    }

    /**
     * Toggles the overlay output.
     *
     * @param overlayVisible If true the text from the text provider is drawn in a box.
     */
    void setOverlayVisible(final boolean overlayVisible) {
        // Posts a redraw so the overlay appears or disappears on the next frame.
        this.overlayVisible = overlayVisible;
        postInvalidate();
    }


    /**
     * Swaps x and y of the point if the display rotation is 90 or 270 degrees.
     */
    public Point applyRotation(final Point p) {
        // The Point is changed in place, and at any other rotation it is returned untouched.
        // Example: at 90 degrees, (1280, 960) becomes (960, 1280).
        final int r = this.getDisplayRotation();
        final boolean swap = r == 90 || r == 270;
        final int tmp = p.x;
        p.x = swap ? p.y : p.x;
        p.y = swap ? tmp : p.y;
        return p;
    }

    void setTextProvider(final TextProvider provider) {
        textProvider = provider;
    }

    // Transitions run from STOPPED to CAMERA_READY to PROCESSING, and back to STOPPED directly
    // from either later state.
    private enum PreviewState {

        /**
         * No preview is displayed and no processing is running.
         */
        STOPPED,

        /**
         * Camera has been prepared but no processing is running.
         */
        CAMERA_READY,

        /**
         * Processing is running.
         */
        PROCESSING
    }

    // Opens the source. Any result other than OK keeps the view in STOPPED and is passed to the
    // listener's onError.
    protected abstract CameraState prepareCamera() ;

    // Returning false keeps the view in CAMERA_READY and reports CANNOT_START_PREVIEW.
    protected abstract boolean  startPreview();

    // Hook run after startPreview succeeds, before the state becomes PROCESSING.
    protected void onProcessingStart() {

    }

    // Hook run first on entering STOPPED, before stopPreview and releaseCamera.
    protected void onStopped() {

    }

    protected abstract void stopPreview();

    // Called right after stopPreview whenever STOPPED is entered, from CAMERA_READY as well as
    // from PROCESSING, so it runs even when no preview was started.
    protected abstract void releaseCamera();

    // Moves at most one step per call, based on the current state, the enabled flag, surfaceReady
    // and visibility. Entering CAMERA_READY calls this again, so with a ready, visible surface a
    // single enable() goes from STOPPED through CAMERA_READY into PROCESSING. The callers in this
    // class hold stateLock.
    protected void updateState() {

        final PreviewState oldState = state;

        final PreviewState newState;
        switch (state) {
            case STOPPED:
                if (enabled) {
                    newState = PreviewState.CAMERA_READY;
                } else {
                    newState = state;
                }
                break;
            case CAMERA_READY:
                if (!enabled) {
                    newState = PreviewState.STOPPED;
                } else if (surfaceReady && getVisibility() == VISIBLE) {
                    newState = PreviewState.PROCESSING;
                } else {
                    newState = state;
                }
                break;
            case PROCESSING:
                // Losing the flag, the surface or visibility in PROCESSING goes straight to
                // STOPPED, which releases the source. If the view is still enabled when the
                // surface returns, the next surface callback rebuilds it through CAMERA_READY.
                if (!enabled || !surfaceReady || getVisibility() != VISIBLE) {
                    newState = PreviewState.STOPPED;
                } else {
                    newState = state;
                }
                break;
            default:
                final String msg = "Invalid state transition: " + oldState + "-> " + state;
                Log.e(TAG, msg);
                newState = oldState;
        }

        // A failed entry leaves the state unchanged, so the next call retries the same step.
        if (oldState != newState) {
            enterState(newState);
        }

    }

    private void enterState(PreviewState newState) {

        switch (newState) {
            case STOPPED:
                enterStopped();
                state = newState;
                // Stop notifications go out only while still enabled, so a stop caused by
                // disable() is not reported.
                if (enabled && listener != null) {
                    listener.onStopped(this);
                }
                break;
            case CAMERA_READY:
                if (enterCameraReady()) {
                    state = newState;
                    if (enabled && listener != null) {
                        listener.onCameraReady(this);
                    }
                    // Re-evaluating here lets the view continue into PROCESSING at once when the
                    // surface is already available.
                    updateState();
                }
                break;
            case PROCESSING:
                if (enterProcessing()) {
                    state = newState;
                    if (listener != null) {
                        listener.onProcessing(this);
                    }
                }
                break;
            default:
                final String msg = "Cannot enter unknown state: " + newState;
                Log.e(TAG, msg);
                break;
        }

    }

    private boolean enterCameraReady() {
        Logger2.debug(TAG, "onEnterCameraReadyState");

            final CameraState cameraState = prepareCamera();
            if (cameraState != CameraState.OK) {
                if (enabled && listener != null) {
                    listener.onError(this, cameraState);
                }


                return false;
            }

        return true;

    }

    private boolean enterProcessing() {
        Logger2.debug(TAG, "onEnterProcessingState");

        if (!startPreview()) {
            if (enabled && listener != null) {
                listener.onError(this, CameraState.CANNOT_START_PREVIEW);
            }
            return false;
        }
        onProcessingStart();
        return true;

    }


    // The subclass hook runs first, and the preview is stopped before the source it draws from is
    // released.
    private void enterStopped() {
        Logger2.debug(TAG, "onEnterStoppedState");
        onStopped();
        stopPreview();
        releaseCamera();
    }

    /**
     * Sets a listener for preview events.
     *
     */
    void setListener(PreviewListener listener) {
        this.listener = listener;
    }

    /**
     * Checks if autofocus is supported.
     */
    public abstract boolean isAutoFocusSupported();



    abstract boolean isZoomSupported();

    /**
     * Checks if snapshots are supported.
     */
    abstract boolean isSnapshotSupported();

    /**
     * Checks if toggling the torch is supported.
     */
    public abstract boolean isTorchSupported();

    /**
     * Turns a torch on or off.
     *
     * @param torch true if torch should turn on.
     * @return true if successful
     */
    public abstract boolean setTorch(boolean torch);

    /**
     * Returns the currently used rotation of the camera display in degrees.
     */
    public abstract int getDisplayRotation();



    /**
     * Sets focus areas on the preview.
     */
    abstract boolean applyFocusAreas(final List<RectF> boxes);


    // One listener serves both surface kinds. Each availability change updates surfaceReady under
    // stateLock and re-runs the state machine.
    private class SurfaceCallbacks implements TextureView.SurfaceTextureListener, SurfaceHolder.Callback {
        @Override
        public void onSurfaceTextureAvailable(final SurfaceTexture surface, final int width, final int height) {
            Logger2.debug(TAG, "surfaceTextureAvailable");
            synchronized (stateLock) {
                surfaceReady = true;
                updateState();
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(final SurfaceTexture surface) {
            Logger2.debug(TAG, "surfaceTextureDestroyed");
            synchronized (stateLock) {
                surfaceReady = false;
                updateState();
            }
            // Returning true tells the TextureView to release the SurfaceTexture itself after this
            // callback.
            return true;
        }

        @Override
        public void onSurfaceTextureSizeChanged(final SurfaceTexture surface, final int width, final int height) {
            Logger2.debug(TAG, "surfaceTextureSizeChanged");
        }

        @Override
        public void onSurfaceTextureUpdated(final SurfaceTexture surface) {

        }

        @Override
        public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
            Logger2.debug(TAG, "surfaceChanged to " + width + "x" + height);
            synchronized (stateLock) {
                // For a SurfaceView, readiness comes from surfaceChanged rather than
                // surfaceCreated; Android calls surfaceChanged at least once after creation, with
                // the surface's size.
                surfaceReady = true;
                updateState();
            }
        }

        @Override
        public void surfaceCreated(final SurfaceHolder holder) {
            Logger2.debug(TAG, "surfaceCreated");
        }

        @Override
        public void surfaceDestroyed(final SurfaceHolder holder) {
            Logger2.debug(TAG, "surfaceDestroyed");
            synchronized (stateLock) {
                surfaceReady = false;
                updateState();
            }
        }
    }

}
