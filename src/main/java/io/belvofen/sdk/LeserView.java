/*
 * Shows a camera, video or still-image preview in a frame layout, passes each preview frame to a
 * native leser, draws its visual output on overlay layers and hands its results to listeners. The
 * constructor picks the preview source from its arguments or layout attributes. It creates the
 * leser only when the native libraries loaded, then stacks the preview, a default overlay layer
 * and a centered placeholder. The preview listener drives each frame. It processes the region of
 * interest, groups visualization results by config name for the per-config layers on the main
 * thread, and passes non-empty results to handleResults unless a result dialog is open.
 * addLeserConfig registers a layer, capture animation and image flag under each config name, and
 * layout changes recompute the region of interest from the view insets.
 */
package io.belvofen.sdk;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * <h2>LeserView</h2>
 * View that shows the camera preview and reports leser results.
 * <para>
 * The license can be set from a layout XML file like so:
 * <pre>
 * {@code
 * app:licenseString="@raw/license" }</pre>
 * To handle results, assign a listener with <b>setLeserViewListener()</b>.
 */
public final class LeserView extends FrameLayout {
    /**
     * Static, so every LeserView in the process reads and writes the same map; a config name added
     * in one view also decides the capture animation chosen in another.
     */
    private static final Map<String, CaptureAnimation> captureAnimations =
            new HashMap<>();

    private static final String logTag = LeserView.class.getName();

    /**
     * Static and set only by isArchitectureSupported(); while false, frames arriving without a
     * leser write a warning text onto the preview.
     */
    private static boolean architectureChecked = false;
    /**
     * Evaluated once when the class loads. When false, no leser is built, running never becomes
     * true, and sendSignal records a pending empty result instead.
     */
    private static final boolean nativeSupported = NativeLibraryHelper.loadNativeLibraries();
    /**
     * Chosen once in initialize; most methods use it without a null check, so it must exist before
     * createViews and before any public call.
     */
    private PreviewView2 cameraView;
    private VisualizationView overlayLayer;
    private CameraViewListener cameraViewListener;
    private LeserViewListener leserViewListener;
    /**
     * Stays null when native libraries are missing or the Leser constructor threw; onFrame then
     * takes its no-leser branch.
     */
    private Leser leser;
    /**
     * Last requested torch state, reapplied when the camera becomes ready and kept across
     * instance-state save and restore.
     */
    private boolean torchOn = false;
    /**
     * Per config name: whether results of that config come with the result bitmap.
     */
    private final Map<String, Boolean> returnsImageByName = new HashMap<>();
    /**
     * Overlay layers per config name.
     */
    private final Map<String, VisualizationView> overlayLayersByName = new HashMap<>();
    /**
     * Statistics cached in onFrame at most about every two seconds and shown by the text provider
     * set in createViews.
     */
    private int frameCount = 0;
    private double lastFpsTimestamp = 0.0;
    private double fpsEstimate = 0.0;
    private double lastProcessingTime = 0.0;
    /**
     * Started in onProcessing and stopped in onStopped; its seconds pace the statistics refresh
     * and go into every result Metadata.
     */
    private final FrameClock frameClock = new FrameClock();
    /**
     * True only between onProcessing and onStopped, and only with native support; gates frame
     * processing, overlay fetching and result delivery.
     */
    private boolean running = false;
    /**
     * Set while results are handled; frames arriving meanwhile skip result delivery.
     */
    private final AtomicBoolean capturing = new AtomicBoolean(false);
    /*
     * Insets of the ROI from the view edges, in view coordinates.
     */
    private Rect roiInsets = new Rect();
    /*
     * ROI of the leser in video coordinates.
     */
    private Rect regionOfInterest = null;
    private Rect lastRoi;
    /**
     * Set by sendSignal when the native libraries are missing and consumed by the next frame,
     * which answers it with one empty result.
     */
    private boolean noLeserSignal = false;
    /**
     * The four strips of the preview around the ROI, in preview coordinates, built by
     * updateInsetRects and shaded by dispatchDraw.
     */
    private Rect topInset;
    private Rect leftInset;
    private Rect rightInset;
    private Rect bottomInset;
    private Paint strokePaint;
    private Paint fillPaint;
    /**
     * Receives the preview's lifecycle and frame callbacks; UI work inside goes through
     * runOnMainThread so it reaches the main looper whatever thread calls in.
     */
    private final PreviewListener previewListener = new PreviewListener() {
        @Override
        public void onCameraReady(PreviewView2 rootView) {
            Logger2.debug(logTag, "onCameraReady(CameraView)");
            // Sends the stored torch state to the newly ready camera, so a state set or restored
            // earlier reaches the device.
            setTorchOn(torchOn);
            // enqueueAnyway is true, so the listener is called on a later main-loop pass even when
            // this callback already runs on the main thread.
            runOnMainThread(() -> {
                if (cameraViewListener != null) {
                    cameraViewListener.onCameraReady(LeserView.this);
                }
            }, true);
        }

        // Turns processing on for each frame that follows, but only when native libraries loaded;
        // without them frames are shown but never processed.
        @Override
        public void onProcessing(PreviewView2 rootView) {
            Logger2.debug(logTag, "onStart(CameraView)");
            running = nativeSupported;
            frameClock.start();
        }

        // Records the state, stops video on a lost connection, informs the listener, then shows a
        // blocking dialog unless the state was queried.
        @Override
        public void onError(PreviewView2 rootView, CameraState state) {
            setCameraState(state);
            if (state == CameraState.CONNECTION_LOST) {
                stopVideo();
            }
            if (null != cameraViewListener) {
                cameraViewListener.onCameraError(LeserView.this);
            }
            // setCameraState just cleared stateQueried, so the dialog is suppressed only if the
            // listener called getCameraState() inside onCameraError above.
            if (!stateQueried) {
                final String errorMsg;
                if (state == CameraState.CONNECTION_LOST) {
                    errorMsg = "Camera connection was lost";
                } else {
                    errorMsg = "Could not access device camera. It appears that your device does not have a camera or it is locked.";
                }
                // Non-cancelable; OK dismisses it and finishes the hosting activity when the
                // context is an Activity.
                new AlertDialog.Builder(LeserView.this.getContext()).setCancelable(false).setMessage(errorMsg).setPositiveButton("OK", (dialogInterface, i) -> {
                    if (dialogInterface != null) {
                        dialogInterface.dismiss();
                    }
                    if (LeserView.this.getContext() instanceof Activity) {
                        ((Activity) LeserView.this.getContext()).finish();
                    }
                }).show();
            }
        }

        @Override
        public void onLayout(PreviewView2 rootView, boolean changed, int left, int top, int right, int bottom) {
            runOnMainThread(() -> {
                if (null != cameraViewListener) {
                    cameraViewListener.onLayoutChanged(LeserView.this, changed, left, top, right, bottom);
                }
            }, false);
            updateRegionOfInterest();
        }

        @Override
        public void onPointChanged(PreviewView2 rootView, float x, float y) {
            Logger2.debug(logTag, "onManualFocusStart()");
            // getOverlayLayer creates the layer on first use, so this returns a layer or throws
            // InternalError when there is no context.
            VisualizationView overlayLayer = getOverlayLayer();
            overlayLayer.pulseAt(x, y);
        }

        // Called for every preview frame. It processes the frame, routes visual output to the
        // layers and delivers results. Focus areas come from the overlays, or from the ROI when
        // there are none.
        @Override
        public void onFrame(PreviewView2 cameraView, YuvFrame frame) {
            // Without a leser only the pending-signal path below can produce a result; every other
            // frame returns here.
            if (leser == null) {
                // The warning is written only if the app never called isArchitectureSupported().
                if (!architectureChecked) {
                    cameraView.setText("Lesing is not possible.\n" +
                            "\nNative library could not be loaded!\n" +
                            "Maybe the processor architecture of your device is not supported:\n" +
                            "Please make sure to check\n" +
                            "isArchitectureSupported() method!");
                }
                // Without a native leser, a pending signal is answered with an empty result.
                if (noLeserSignal) {
                    // Cleared before reporting so one signal yields exactly one empty result; the
                    // frame count in Metadata is 0 because no leser counts frames.
                    noLeserSignal = false;
                    animateCapture(CaptureAnimation.FLASH);
                    if (leserViewListener != null) {
                        leserViewListener.onLeserResult(LeserView.this, Collections.<LeserResult>emptyList(), frame.toBitmap(),
                                new Metadata(torchOn, cameraView.getDisplayScale(), frameClock.getSeconds(), 0));
                    }
                }
                return;
            }
            if (!regionOfInterest.equals(lastRoi)) {
                lastRoi = regionOfInterest;
            }
            // Stays empty while not running, so the default layer then receives an empty list and
            // the focus falls back to the ROI.
            final List<VisualizationResult> overlays = new ArrayList<>();
            if (running) {
                // process first
                final int[] roi = {regionOfInterest.left, regionOfInterest.top, regionOfInterest.width(), regionOfInterest.height()};
                try {
                    leser.processFrame(frame, roi);
                    cameraView.setEvaluationExpired(leser.hasExpiredLicense());
                } catch (LicenseExpiredException rle) {
                    // A license or camera failure only sets the preview text; overlays are still
                    // fetched for this frame.
                    cameraView.setEvaluationExpired(true);
                    cameraView.setText(rle.getMessage());
                } catch (CameraException e) {
                    cameraView.setText(e.getMessage());
                }
                // query  overlays
                overlays.addAll(leser.fetchOverlays());
            }
            // Refreshes when more than two clock seconds passed since the last refresh: with the
            // last refresh at 4.0, a frame at 5.9 skips and one at 6.1 refreshes. This also runs
            // while not running, as long as a leser exists.
            if (frameClock.getSeconds() - lastFpsTimestamp > 2.0) {
                // cache values
                lastFpsTimestamp = frameClock.getSeconds();
                fpsEstimate = leser.getAverageFps();
                frameCount = leser.getFrameCount();
                lastProcessingTime = leser.getLastProcessingTime();

                // print values
                Logger2.debug(logTag, "TIMING:  C++  FPS estimate: " + leser.getAverageFps());
                Logger2.debug(logTag, "TIMING:  C++  frame count: " + leser.getFrameCount());
                Logger2.debug(logTag, "TIMING:  C++  last processing time: " + leser.getLastProcessingTime());
                Logger2.debug(logTag, "TIMING:  C++  seconds since start: " + leser.getElapsedSeconds());
                Logger2.debug(logTag, "TIMING:  C++  is license valid: " + leser.hasValidLicense());
            }
            lastRoi = regionOfInterest;
            // Assign results to different overlay layers by Reading configuration name.
            final Map<String, List<VisualizationResult>> resultsByName = new HashMap<>();
            final Map<String, Boolean> showsOverlaysByName = new HashMap<>();
            for (VisualizationResult result : leser.fetchVisualizationResults()) {
                // One result with bubbleAnimation switches that config's whole layer to
                // showComparison for this frame.
                if (result.bubbleAnimation) {
                    showsOverlaysByName.put(result.originatingLeserName, Boolean.TRUE);
                }
                // Each config name gets its own list, kept in fetch order.
                List<VisualizationResult> resultsAtPosition = resultsByName.get(result.originatingLeserName);
                if (resultsAtPosition == null) {
                    resultsAtPosition = new LinkedList<>();
                }
                resultsAtPosition.add(result);
                resultsByName.put(result.originatingLeserName, resultsAtPosition);
            }
            // Both maps are built fresh for each frame, so a posted runnable sees only this
            // frame's data even if later frames arrive first.
            runOnMainThread(() -> {
                // present the overlays assigned to the layers, if any
                for (String readingConfigurationName : resultsByName.keySet()) {
                    VisualizationView overlay = getLayerForConfig(readingConfigurationName);
                    // Results whose config name has no layer, because it was never added through
                    // addLeserConfig, are dropped.
                    if (overlay != null) {
                        if (Boolean.TRUE.equals(showsOverlaysByName.get(readingConfigurationName))) {
                            overlay.showComparison(resultsByName.get(readingConfigurationName), overlays);
                        } else {
                            overlay.setResults(resultsByName.get(readingConfigurationName));
                        }
                    }
                }
                VisualizationView layer = getOverlayLayer();
                if (layer != null) {
                    layer.setResults(overlays);
                }
            }, false);
            // While an earlier frame's results are being handled, this frame still updates the
            // layers but delivers no results and sets no focus.
            if (capturing.get()) {
                return;
            }
            if (running) {
                // deliverResults ignores empty lists and any results that arrive while a result
                // dialog is open.
                deliverResults(leser.fetchResults());
            }
            // Focus on the found overlays, or on the center of the ROI.
            if (cameraView.isZoomSupported() && !cameraView.isSnapshotSupported()) {
                final List<RectF> focusAreas = new ArrayList<>();
                for (VisualizationResult overlay : overlays) {
                    final float x = overlay.x;
                    final float y = overlay.y;
                    final float halfWidth = overlay.width / 2f;
                    final float halfHeight = overlay.height / 2f;
                    // Overlay x and y are treated as centers: an overlay at (200, 120) sized 80 by
                    // 40 gives RectF(160, 100, 240, 140).
                    focusAreas.add(new RectF(x - halfWidth, y - halfHeight, x + halfWidth, y + halfHeight));
                }
                // if there were no overlays, just take the ROI.
                if (focusAreas.isEmpty()) {
                    // The central half of the ROI in each direction: ROI (0, 0, 640, 480) gives
                    // RectF(160, 120, 480, 360).
                    focusAreas.add(new RectF(
                            regionOfInterest.centerX() - regionOfInterest.width() / 4f,
                            regionOfInterest.centerY() - regionOfInterest.height() / 4f,
                            regionOfInterest.centerX() + regionOfInterest.width() / 4f,
                            regionOfInterest.centerY() + regionOfInterest.height() / 4f));
                }
                if (!cameraView.applyFocusAreas(focusAreas)) {
                    Log.i(logTag, "Could not configure focus area");
                }
            }
        }

        @Override
        public void onStopped(PreviewView2 rootView) {
            // Frames may still arrive after this; they skip processing and delivery until
            // onProcessing runs again.
            running = false;
            frameClock.stop();
        }
    };
    /**
     * True once getCameraState() was called since the last setCameraState; suppresses the error
     * dialog in onError.
     */
    private boolean stateQueried;
    private CameraState cameraState;
    /**
     * Centered 128dp square shown in place of the camera after stopVideo in multi-window mode and
     * hidden again by startVideo.
     */
    private LinearLayout placeholderView;

    /**
     * Live camera preview with the license given directly.
     */
    public LeserView(Context context, String licenseString) {
        super(context);
        setup();
        initialize(null, licenseString, null, null);
    }

    /**
     * Layout constructor: license from the licenseString attribute, and a video preview instead of
     * the camera when videoAssetName is set.
     */
    public LeserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
        initialize(attrs, null, null, null);
    }

    /**
     * Plays the named video asset instead of the camera.
     */
    public LeserView(Context context, String licenseKey, String assetName) {
        super(context);
        setup();
        initialize(null, licenseKey, assetName, null);
    }

    /**
     * Decodes the given drawable resource and processes that still image instead of the camera.
     */
    public LeserView(Context context, String licenseKey, int localImageResource) {
        super(context);
        setup();
        initialize(null, licenseKey, null, localImageResource);
    }

    private void setup() {
    }

    /**
     * Passed to each preview constructor; empty when no leser exists.
     */
    private String getExpiryDate() {
        if (null != leser) {
            return leser.getExpirationDate();
        }
        return "";
    }

    /**
     * Get associated VisualizationView instance. Use with caution.
     *
     * @return The visualization view associated with this view.
     */
    private VisualizationView getOverlayLayer() {
        // Created on first call, which happens in createViews during construction, so later calls
        // reuse the same layer.
        if (null == overlayLayer) {
            Context context = getContext();
            if (null != context) {
                overlayLayer = new VisualizationView(context, Color.WHITE, Color.WHITE, VisualizationMode.EnclosingBrackets);
            } else {
                throw new InternalError("The LeserView is not yet attached to an activity.");
            }
        }
        return overlayLayer;
    }

    /**
     * Get the 'Region of Interest' for reading of the CameraView.
     *
     * @return A Rect object in video coordinates describing the current Region of Interest.
     */
    private Rect getRegionOfInterest() {
        return regionOfInterest;
    }

    /**
     * Insets of the ROI in view coordinates; changed only by instance-state restore and applied by
     * the next updateRegionOfInterest.
     */
    private Rect getRegionOfInterestInsets() {
        return roiInsets;
    }

    /**
     * Checks if the device architecture is supported by the <b>CameraView</b>.
     *
     * @return true if supported, false otherwise.
     */
    public static boolean isArchitectureSupported() {
        // Besides answering, this suppresses the warning text that frames without a leser would
        // otherwise show.
        architectureChecked = true;
        return nativeSupported;
    }

    /**
     * Store the camera state; the error dialog is shown again until the state is queried.
     */
    private void setCameraState(CameraState _cameraState) {
        stateQueried = false;
        this.cameraState = _cameraState;
    }

    /**
     * Get the current State of the CameraController.
     * Reading this property sets a flag so we do not show an error dialog in the onError() of the Listener.
     *
     * @return State
     */
    public CameraState getCameraState() {
        stateQueried = true;
        return cameraState;
    }

    /**
     * The preview overlay visibility toggled here is also one of the conditions for handleResults
     * to show its result dialog.
     */
    boolean getHbd() {
        return cameraView.isOverlayVisible();
    }

    void setHbd(boolean activate) {
        cameraView.setOverlayVisible(activate);
    }

    void setShowDebugInfos(boolean show) {
        // Freezing the preview also makes dispatchDraw shade the area outside the ROI and outline
        // the ROI.
        cameraView.setFrozen(show);
    }

    /**
     * Checks if the Camera supports request to turn on the flashlight.
     *
     * @return boolean
     */
    public boolean hasTorch() {
        return cameraView.isTorchSupported();
    }

    /**
     * @return boolean (true means torch is on)
     */
    public boolean isTorchOn() {
        return torchOn;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Both listeners are dropped on detach, so they must be set again if the view is attached
        // anew; results in between go to no one.
        cameraViewListener = null;
        leserViewListener = null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Centers a 128dp square: if the conversion gives 384 px in a 1080 px wide view, x is
        // (1080 - 384) / 2 = 348.
        final int widthSize = DisplayUtils.dpToPxInt(LeserView.this, 128);
        final int width = right - left;
        final int heightSize = DisplayUtils.dpToPxInt(LeserView.this, 128);
        final int height = bottom - top;
        final int x = (width - widthSize) / 2;
        final int y = (height - heightSize) / 2;
        // Positions the placeholder by hand after the FrameLayout pass, replacing the
        // gravity-based placement.
        placeholderView.layout(x, y, widthSize + x, heightSize + y);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // States that are not Bundles were not written by onSaveInstanceState below and go to the
        // superclass unchanged.
        if (!(state instanceof Bundle)) {
            super.onRestoreInstanceState(state);
            return;
        }
        Bundle bundle = (Bundle) state;
        super.onRestoreInstanceState(bundle.getParcelable("STATE_SUPER"));
        // Applies the saved torch state to the preview at once.
        setTorchOn(bundle.getBoolean("STATE_TORCH"));
        // The overlay layer is created during construction, so its saved state is normally applied
        // here.
        if (bundle.containsKey("STATE_OVERLAY_LAYER") && (null != overlayLayer)) {
            overlayLayer.onRestoreInstanceState(bundle.getParcelable("STATE_OVERLAY_LAYER"));
        }
        if (bundle.containsKey("STATE_ROI_INSETS")) {
            // The restored insets take effect at the next layout or size change, when
            // updateRegionOfInterest runs.
            roiInsets = bundle.getParcelable("STATE_ROI_INSETS");
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        Bundle bundle = new Bundle();
        // Keys must match those read in onRestoreInstanceState.
        bundle.putParcelable("STATE_SUPER", superState);
        bundle.putBoolean("STATE_TORCH", torchOn);
        if (null != overlayLayer) {
            bundle.putParcelable("STATE_OVERLAY_LAYER", overlayLayer.onSaveInstanceState());
        }
        if (null != roiInsets) {
            bundle.putParcelable("STATE_ROI_INSETS", roiInsets);
        }
        return bundle;
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // The preview always fills this view; the ROI is recomputed only when the context is an
        // Activity.
        cameraView.layout(0, 0, width, height);
        if (!(getContext() instanceof Activity)) {
            return;
        }
        updateRegionOfInterest();
    }

    /**
     * Add a Reading configuration and create or update its overlay layer.
     *
     * @param readConfig The leser configuration.
     * @return The result of adding the configuration to the leser.
     */
    public boolean addLeserConfig(LeserConfig readConfig) {
        // Without a leser nothing is registered: no layer, animation or image flag, and the result
        // is false.
        boolean added = false;
        if (null == leser) {
            return false;
        }
        try {
            // On a CameraException the message goes to the preview text and added stays false, yet
            // the layer and maps below are still updated.
            added = leser.addConfig(readConfig);
        } catch (CameraException e) {
            cameraView.setText(e.getMessage());
        }
        // Layers are keyed by config name, so adding a config again under the same name restyles
        // its existing layer instead of stacking a new one.
        final String configName = readConfig.name();
        final VisualizationView layer = overlayLayersByName.get(configName);
        if (null == layer) {
            final VisualizationView newLayer = new VisualizationView(getContext(), readConfig.getVisualizationColor(),
                    readConfig.getVisualizationColor(), readConfig.getVisualizationMode());
            newLayer.setDisplayConfig(cameraView);
            // Added after the preview and the default overlay, so it draws above both.
            addView(newLayer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            overlayLayersByName.put(configName, newLayer);
        } else {
            layer.setBorderColor(readConfig.getVisualizationColor());
            layer.setTextColor(readConfig.getVisualizationColor());
            layer.setVisualizationMode(readConfig.getVisualizationMode());
        }
        captureAnimations.put(configName, readConfig.getCaptureAnimation());
        // Read by handleResults to decide whether to fetch the result bitmap.
        returnsImageByName.put(configName, readConfig.returnsResultImage());
        return added;
    }

    /**
     * Remove the Reading configuration from the list.
     *
     * @param readConfig The leser configuration.
     */
    public void removeLeserConfig(LeserConfig readConfig) {
        if (null != leser) {
            leser.removeConfig(readConfig);
            final String configName = readConfig.name();
            final VisualizationView layer = overlayLayersByName.remove(configName);
            if (null != layer) {
                removeView(layer);
            }
            captureAnimations.remove(readConfig.name());
        }
    }

    /**
     * Send a Signal.
     *
     * @param signal SignalBase subtype.
     */
    public boolean sendSignal(SignalsBase signal) {
        // Returns the leser's answer. Without native support it records a pending empty result for
        // the next frame; if native support exists but the leser failed to build, nothing is
        // recorded. In both cases it returns false.
        if (null != leser) {
            return leser.dispatchSignal(signal);
        } else if (!nativeSupported) {
            noLeserSignal = true;
        }
        return false;
    }

    public void setCameraViewListener(CameraViewListener listener) {
        cameraViewListener = listener;
    }

    /**
     * Register a listener for leser results.
     *
     * @param listener The listener.
     */
    public void setLeserViewListener(LeserViewListener listener) {
        leserViewListener = listener;
    }

    /**
     * Turn on/off the Torch.
     *
     * @param on torch on if true.
     */
    public void setTorchOn(final boolean on) {
        // Stored before reaching the preview, so isTorchOn and the saved state reflect the
        // request.
        torchOn = on;
        cameraView.setTorch(on);
    }

    /**
     * Start the camera and reading.
     */
    public void startVideo() {
        Logger2.debug(logTag, "startVideo: Enabling camera view");
        // The placeholder is hidden before the preview is enabled so it does not cover the live
        // image.
        if (null != placeholderView) {
            placeholderView.setVisibility(GONE);
        }
        cameraView.enable();
        postInvalidate();
    }

    /**
     * Stop the camera view.
     */
    public void stopVideo() {
        Logger2.debug(logTag, "stopVideo: Disabling camera view");
        cameraView.disable();
        try {
            // In multi window mode, show the placeholder while the camera is off.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && null != getContext() && getContext() instanceof Activity && ((Activity) getContext()).isInMultiWindowMode()) {
                if (null != placeholderView) {
                    placeholderView.setVisibility(VISIBLE);
                }
            }
        } catch (final SecurityException se) {
            // ignored
        }
        postInvalidate();
    }

    /**
     * Four strips around the ROI: with preview 640 by 480 and ROI (100, 50, 540, 430), top is (0,
     * 0, 640, 50), left (0, 50, 100, 430), right (540, 50, 640, 430) and bottom (0, 430, 640,
     * 480).
     */
    private void updateInsetRects() {
        if (null != regionOfInterest) {
            final Point previewSize = cameraView.getPreviewSize();
            topInset = new Rect(0, 0, previewSize.x, regionOfInterest.top);
            leftInset = new Rect(0, regionOfInterest.top, regionOfInterest.left, regionOfInterest.bottom);
            rightInset = new Rect(regionOfInterest.right, regionOfInterest.top, previewSize.x, regionOfInterest.bottom);
            bottomInset = new Rect(0, regionOfInterest.bottom, previewSize.x, previewSize.y);
        }
    }

    /**
     * Passed to the preview constructors; false when no leser exists.
     */
    private boolean checkLeserSupport() {
        if (null != leser) {
            return leser.hasEvaluationLicense();
        }
        return false;
    }

    private boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * The leser is built first because every preview constructor takes its expiry date and
     * evaluation flag, and createViews needs the finished preview.
     */
    private void initialize(AttributeSet attrs, String licenseKey, String localVideoAssetName, Integer localImageResource) {
        if (null != attrs) {
            // get layout parameters
            final TypedArray a = getContext().
                    getTheme().
                    obtainStyledAttributes(attrs, R.styleable.LeserView, 0, 0);
            // -1 marks an absent licenseString attribute.
            final int licStringId = a.getResourceId(R.styleable.LeserView_licenseString, -1);
            if (licStringId != -1) {
                licenseKey = RawResourceReader.readRawResource(a.getResources(), licStringId);
            }
            a.recycle();
        }
        // A missing license is logged and replaced so the Leser constructor still receives a
        // string.
        if (null == licenseKey) {
            Log.e(logTag, "License was empty or could not be read.");
            licenseKey = "";
        }
        if (nativeSupported) {
            try {
                // Any construction failure is only logged; leser stays null and frames then take
                // the no-leser path.
                leser = new Leser(this.getContext(), licenseKey);
            } catch (Exception e) {
                Log.e(logTag, e.getMessage());
            }
        }
        // A video asset takes precedence over an image resource; these branches come only from the
        // constructors that pass no attributes.
        if (null != localVideoAssetName || null != localImageResource) {
            if (null != localVideoAssetName) {
                cameraView = new VideoPreview(this.getContext(), localVideoAssetName, getExpiryDate(), checkLeserSupport());
            } else {
                cameraView = new ImageLeser(this.getContext(), getExpiryDate(), checkLeserSupport());
                ((ImageLeser) cameraView).setImage(BitmapFactory.decodeResource(getResources(), localImageResource));
            }
        } else {
            if (null == attrs) {
                cameraView = new CameraLeser(this.getContext(), getExpiryDate(), checkLeserSupport());
            } else {
                final TypedArray a = getContext().
                        getTheme().
                        obtainStyledAttributes(attrs, R.styleable.LeserView, 0, 0);
                try {
                    // Use a video preview if a video asset is given.
                    final String assetName = a.getString(R.styleable.LeserView_videoAssetName);
                    if (null != assetName) {
                        cameraView = new VideoPreview(this.getContext(), attrs, getExpiryDate(), checkLeserSupport());
                    }
                } finally {
                    a.recycle();
                }
                // Falls back to the live camera when the layout names no video asset.
                if (null == cameraView) {
                    cameraView = new CameraLeser(this.getContext(), attrs, getExpiryDate(), checkLeserSupport());
                }
            }
        }

        createViews();

        // Both paints are used only by dispatchDraw; the fill color's alpha of 0x80 makes the
        // shaded strips about half opaque.
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setColor(Color.rgb(0xA3, 0xCC, 0x00));
        strokePaint.setStrokeWidth(DisplayUtils.dpToPx(LeserView.this, 3f));
        strokePaint.setStyle(Paint.Style.STROKE);
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setDither(true);
        fillPaint.setStrokeWidth(0f);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.argb(0x80, 0xc1, 0xdd, 0x4e));
        // The torch starts off.
        torchOn = false;
    }

    /**
     * Returns null for names never added through addLeserConfig.
     */
    private VisualizationView getLayerForConfig(String configName) {
        return overlayLayersByName.get(configName);
    }

    /**
     * Animate the capture, then post the results to the listener,
     * or show them in a dialog first.
     *
     * @param results All possible results of the scan.
     */
    private void handleResults(final List<LeserResult> results) {
        // The bitmap is fetched once if any result's config asked for it and is shared by all
        // results in the callback.
        boolean wantsBitmap = false;
        for (final LeserResult result : results) {
            if (Boolean.TRUE.equals(returnsImageByName.get(result.name))) {
                wantsBitmap = true;
                break;
            }
        }
        final Bitmap resultBitmap = wantsBitmap ? leser.getResultBitmap() : null;
        // The first result whose config has an animation other than NONE decides: configs [A:
        // NONE, B: FLASH] give FLASH.
        CaptureAnimation anim = CaptureAnimation.NONE;
        for (final LeserResult result : results) {
            final CaptureAnimation candidate = captureAnimations.get(result.name);
            if (null != candidate && candidate != CaptureAnimation.NONE) {
                anim = candidate;
                break;
            }
        }
        final CaptureAnimation captureAnimation = anim;
        animateCapture(captureAnimation);
        // Captured now, so a delivery delayed by the dialog still carries the values from capture
        // time.
        final Metadata meta = new Metadata(
                isTorchOn(),
                cameraView.getDisplayScale(),
                frameClock.getSeconds(),
                leser.getFrameCount()
        );
        // The dialog needs no open dialog, a visible preview overlay (setHbd) and a touch in
        // progress; the listener then fires only on OK.
        if (null == resultDialog && cameraView.isOverlayVisible() && cameraView.isTouching()) {
            List<String> msgLines = new ArrayList<>();
            msgLines.add("Results:");
            for (final LeserResult result : results) {
                // Each value is quoted on its own line below the heading.
                msgLines.add(String.format(Locale.US, "'%s'", result.value));
            }
            final String message = TextUtils.join("\n", msgLines);
            runOnMainThread(() -> {
                // ResultDialog.onStop clears this field again, which lets deliverResults pass
                // results once more.
                resultDialog = new ResultDialog(getContext());
                resultDialog.setIcon(android.R.drawable.ic_dialog_alert);
                resultDialog.setTitle("Capture performed");
                resultDialog.setMessage(message);
                resultDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", (dialog, which) ->
                        runOnMainThread(() -> {
                            if (null != leserViewListener) {
                                leserViewListener.onLeserResult(LeserView.this, results, resultBitmap, meta);
                            }
                        }, false)
                );
                resultDialog.show();
            }, false);
        } else {
            runOnMainThread(() -> {
                if (null != leserViewListener) {
                    leserViewListener.onLeserResult(LeserView.this, results, resultBitmap, meta);
                } else {
                    Log.w(logTag, "Listener is null, not invoking onScanReadings callback");
                }
            }, false);
        }
    }

    /**
     * Runs inline only on the main thread with enqueueAnyway false; otherwise it posts to the main
     * looper, which always defers the work.
     */
    private void runOnMainThread(final Runnable runnable, boolean enqueueAnyway) {
        if (isMainThread() && !enqueueAnyway) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /**
     * Every animation other than NONE plays the same flash: the default overlay's background fades
     * from semi-transparent white to transparent over 750 ms with deceleration.
     */
    public void animateCapture(CaptureAnimation cap) {
        if (cap == CaptureAnimation.NONE) return;
        runOnMainThread(() -> {
            final ObjectAnimator flashAnimation = ObjectAnimator.ofObject(
                    getOverlayLayer(),
                    "backgroundColor",
                    new ArgbEvaluator(),
                    0x8fffffff,
                    0x00000000);
            flashAnimation.setDuration(750);
            flashAnimation.setInterpolator(new DecelerateInterpolator());
            flashAnimation.start();
        }, false);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn only while the preview is frozen and the ROI is set and non-empty; each strip is
        // mapped from preview to view coordinates.
        if (cameraView.isFrozen() && regionOfInterest != null && !regionOfInterest.isEmpty()) {
            canvas.drawRect(cameraView.toViewRect(topInset), fillPaint);
            canvas.drawRect(cameraView.toViewRect(leftInset), fillPaint);
            canvas.drawRect(cameraView.toViewRect(rightInset), fillPaint);
            canvas.drawRect(cameraView.toViewRect(bottomInset), fillPaint);
            canvas.drawRect(cameraView.toViewRect(regionOfInterest), strokePaint);
        }
    }

    private void createViews() {
        // The preview is added first, so the overlay layer and the placeholder draw above it.
        Logger2.debug(logTag, "onCreateView()");
        // add the Video preview, it always matches the parent's dimensions.
        addView(cameraView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Receive the camera events.
        cameraView.setListener(previewListener);
        // add the overlay layer, it always matches the parent's dimensions.
        getOverlayLayer().setDisplayConfig(cameraView);
        addView(getOverlayLayer(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The limit figure is 1000 / lastProcessingTime, so 25 ms per frame shows 40.0 fps; before
        // any timing is cached it divides by zero and shows Infinity.
        cameraView.setTextProvider(cameraView -> String.format(
                Locale.US,
                "v%s (%d)%n%.1f fps (actual)%n%.1f fps (limit/Thread)%n%.1f ms/frame%n%d frames processed%nZoom: %.1f",
                "4.2.0",
                7096,
                fpsEstimate,
                1000.0 / lastProcessingTime,
                lastProcessingTime,
                frameCount,
                cameraView.getDisplayScale()));
        // Two gray 48dp bars with a transparent 32dp gap, each 128dp tall, fill the 128dp square
        // exactly: 48 + 32 + 48 = 128.
        final int barWidthDp = 32;
        final int edgeWidthDp = 48;
        final int boxSizeDp = 128;

        final int barWidth = DisplayUtils.dpToPxInt(LeserView.this, barWidthDp);
        final int edgeWidth = DisplayUtils.dpToPxInt(LeserView.this, edgeWidthDp);
        final int boxSize = DisplayUtils.dpToPxInt(LeserView.this, boxSizeDp);
        // Alpha 255 * 4 / 5 is 204 in integer arithmetic.
        final int neutralGray = Color.argb(255 * 4 / 5, 0xdd, 0xdd, 0xdd);
        placeholderView = new LinearLayout(getContext());

        final View leftBar = new View(getContext());
        leftBar.setBackgroundColor(neutralGray);
        leftBar.setMinimumWidth(edgeWidth);
        leftBar.setMinimumHeight(boxSize);
        placeholderView.addView(leftBar, new LinearLayout.LayoutParams(
                edgeWidth, boxSize
        ));

        final View middleBar = new View(getContext());
        middleBar.setBackgroundColor(Color.argb(0, 0, 0, 0));
        middleBar.setMinimumWidth(barWidth);
        middleBar.setMinimumHeight(boxSize);
        placeholderView.addView(middleBar, new LinearLayout.LayoutParams(
                barWidth, boxSize
        ));

        final View rightBar = new View(getContext());
        rightBar.setBackgroundColor(neutralGray);
        rightBar.setMinimumWidth(edgeWidth);
        rightBar.setMinimumHeight(boxSize);
        placeholderView.addView(rightBar, new LinearLayout.LayoutParams(
                edgeWidth, boxSize
        ));
        // FrameLayout params with center gravity; onLayout then sets the exact position anyway.
        addView(placeholderView, new LayoutParams(boxSize, boxSize, Gravity.CENTER));
    }

    /**
     * Starts from the full preview, maps the inset corners of this view into preview coordinates
     * and intersects. With a 1080 by 1920 view and top and bottom insets of 200, the corners (0,
     * 200) and (1080, 1720) are mapped. When nothing overlaps, Rect.intersect leaves the rect
     * unchanged, so the ROI stays the full preview.
     */
    private void updateRegionOfInterest() {
        final Point previewSize = cameraView.getPreviewSize();
        regionOfInterest = new Rect(0, 0, previewSize.x, previewSize.y);
        final Point videoRoiTopLeft = cameraView.toPreviewPoint(new Point(roiInsets.left, roiInsets.top));
        final Point videoRoiBottomRight = cameraView.toPreviewPoint(new Point(getWidth() - roiInsets.right, getHeight() - roiInsets.bottom));
        final Rect viewRectInVideoCoordinates = new Rect(videoRoiTopLeft.x, videoRoiTopLeft.y, videoRoiBottomRight.x, videoRoiBottomRight.y);
        if (!regionOfInterest.intersect(viewRectInVideoCoordinates)) {
            Log.w(logTag, "Video rect " + regionOfInterest + " and viewRectInVideoCoordinates " + viewRectInVideoCoordinates + " did not intersect. Using full video size for ROI.");
        }
        // cache ROI insets
        updateInsetRects();
        // Redraws so the shaded strips follow the new ROI.
        postInvalidate();
    }

    private void deliverResults(final List<LeserResult> results) {
        // Results arriving while the dialog is open are dropped, not queued.
        if (null != resultDialog) {
            return;
        }
        if (!results.isEmpty()) {
            // Set and cleared on the calling thread around handleResults; since the listener work
            // is usually posted, the flag is often cleared before the listener runs.
            capturing.set(true);
            // Frames arriving while this flag is set skip result handling.
            handleResults(results);
            capturing.set(false);
        }
    }

    /**
     * Non-null from when the dialog is created until it stops; deliverResults and handleResults
     * both check it.
     */
    private ResultDialog resultDialog = null;

    /**
     * Clears resultDialog when stopped, so results can be delivered and a new dialog shown again.
     */
    private class ResultDialog extends AlertDialog {

        ResultDialog(Context context) {
            super(context);
        }

        @Override
        protected void onStop() {
            super.onStop();
            resultDialog = null;
        }
    }
}
