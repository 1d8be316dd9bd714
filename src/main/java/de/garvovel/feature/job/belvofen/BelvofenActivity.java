/*
 * Shows a live camera reader screen and lists each accepted barcode or meter reading in a
 * scrolling console below it. onCreate reads a license from a raw resource and closes the screen
 * at once if it is empty. Otherwise it builds a top bar, the reader view fed with the configs from
 * BelvofenContext, the console and an abort/apply bar. Each reader callback goes through
 * BelvofenController, which fills fields and appends console text in the shared context. The
 * activity only redraws the console when that text grew. Both buttons end in finishScanning, and
 * APPLY appears only once the first entry is shown.
 */
package de.garvovel.feature.job.belvofen;

import android.graphics.Color;
import android.view.View;
import android.view.ViewParent;
import android.widget.ScrollView;
import android.widget.TextView;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.layout.type.UIRect;
import de.garvovel.base.gui.widget.dialog.DialogAction;
import de.garvovel.base.gui.widget.group.BaseLinearLayout;
import de.garvovel.base.gui.widget.group.BaseScrollView;
import de.garvovel.base.gui.widget.icon.IconView;
import de.garvovel.base.sys.util.Logger;
import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.R;
import de.garvovel.msm2.gui.activity.abs.MSMActivity;
import de.garvovel.msm2.gui.activity.abs.MSMActivityType;
import de.garvovel.msm2.gui.layout.type.RES;
import de.garvovel.msm2.gui.layout.type.SID;
import de.garvovel.msm2.gui.layout.type.TID;
import de.garvovel.msm2.gui.widget.top.TopBar;
import de.garvovel.msm2.gui.widget.top.TopBarSetup;
import de.garvovel.msm2.util.file.FileUtil;

import io.belvofen.sdk.CameraViewListener;
import io.belvofen.sdk.LeserView;
import io.belvofen.sdk.barcodeleser.BarcodeLeserConfig;
import io.belvofen.sdk.meterleser.MeterLeserConfig;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Camera screen that runs the reader with the configuration prepared in BelvofenContext and shows
 * accepted results in a console.
 */
public class BelvofenActivity extends MSMActivity {

    /**
     * Buttons are laid out in this order, so abort sits on the left and apply on the right.
     */
    private static final DialogAction[] ACTIONS = {DialogAction.ABORT, DialogAction.APPLY};

    /**
     * Set by the camera-ready callback and never cleared; until then torch clicks do nothing.
     */
    private boolean ready;
    private LeserView leser;
    private TextView console;
    private TextView apply;

    @Override
    public MSMActivityType getType() {
        return MSMActivityType.BELVOFEN_4;
    }

    @Override
    protected boolean allowBackPress() {
        // Reports the stored success flag to the UI controller every time this screen is left this
        // way, then allows the back press.
        BelvofenController.INSTANCE.onFinishedScanning();
        return true;
    }

    @Override
    public void onTopBarButtonClick(final IconView button, final TopBar.Action action) {
        if (action == TopBar.Action.SUN)
            toggleTorch();
        else
            super.onTopBarButtonClick(button, action);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Video runs only while the screen is resumed; enableVideo does nothing if the reader view
        // was never created.
        enableVideo(true);
    }

    @Override
    public void onPause() {
        super.onPause();

        enableVideo(false);
    }

    @Override
    public void onTopResumedActivityChanged(final boolean isTopResumedActivity) {
        // Stops video when another activity takes the top resumed spot, and restarts it when this
        // one gets it back, before the base class handles the change.
        enableVideo(isTopResumedActivity);

        super.onTopResumedActivityChanged(isTopResumedActivity);
    }

    @Override
    protected void onCreate() {
        final String license = readBelvofenLicense();

        // Without a license no reader view is built, so leser stays null and the video and torch
        // helpers skip their work.
        if (Util.isEmpty(license)) {
            finish();

            return;
        }

        setupVerticalLayout(root -> {
            new TopBar(root, TopBarSetup.BELVOFEN, this, false);

            final int margin = UI.scale(16);
            final UIRect rect = new UIRect(margin, margin, -1, 0, margin, 0);

            // The console and navigation bar get fixed scaled heights, and the reader view takes
            // weight 1.
            rect.weight = 1;

            // Kept in a field so that lifecycle, torch and finish code can reach the same view.
            root.addView(leser = createLeserView(license, rect));
            root.addView(createConsole(margin));
            root.addView(createNavigationBar());
        });
    }

    protected void finishScanning(final boolean success) {
        // Turns the torch off before leaving so the light does not stay on after the screen
        // closes.
        if (leser != null && leser.isTorchOn())
            leser.setTorchOn(false);

        if (success)
            BelvofenContext.INSTANCE.setSuccessful();

        // Leaves through onBackPressed, so closing by button takes the same path as the back key.
        onBackPressed();
    }

    private void toggleTorch() {
        // The reader may not accept torch changes before its camera is ready.
        if (ready)
            leser.setTorchOn(!leser.isTorchOn());
    }

    private LeserView createLeserView(final String license, final UIRect rect) {
        final LeserView result = new LeserView(this, license);

        UI.setup(result, rect);

        final BelvofenContext context = BelvofenContext.INSTANCE;
        BarcodeLeserConfig barcodeConfig = null;
        MeterLeserConfig readingConfig = null;
        try {
            barcodeConfig = context.getBarcodeConfig();
            readingConfig = context.getReadingConfig();
        } catch (LinkageError e) {
            // The configs are native objects: without the native engine the view shows that reading is not possible.
        }

        // A null config means that mode is disabled in the context or the native engine is
        // missing; only non-null configs are added.
        if (barcodeConfig != null)
            result.addLeserConfig(barcodeConfig);

        if (readingConfig != null)
            result.addLeserConfig(readingConfig);

        result.setCameraViewListener(new CameraViewListener() {

            @Override
            public void onCameraReady(final LeserView instance) {
                ready = true;
            }

            @Override
            public void onCameraError(final LeserView instance) {

            }

            @Override
            public void onLayoutChanged(final LeserView instance, final boolean changed, final int left, final int top, final int right, final int bottom) {

            }
        });

        result.setLeserViewListener((view, data, bitmap, metadata) -> {
            // The console text in the context only grows between setups, so a longer length after
            // the controller runs means a new entry was appended.
            final int textLength = BelvofenContext.INSTANCE.getConsoleTextLength();

            BelvofenController.INSTANCE.onLeserResult(data, bitmap);

            // Unchanged length means nothing new was accepted, such as a barcode still waiting for
            // confirmations, so the view is left alone.
            if (textLength != BelvofenContext.INSTANCE.getConsoleTextLength())
                updateConsole();
        });

        return result;
    }

    private View createConsole(final int margin) {
        console = text(UI.MATCH, TID.BELVOFEN_INFO);
        console.setText(BelvofenContext.INSTANCE.getConsoleText());

        // The horizontal padding is twice the vertical, e.g. 32 and 16 when the scaled margin is
        // 16.
        console.setPadding(margin * 2, margin, margin * 2, margin);

        final int height = UI.scale(540);
        final BaseScrollView scroll = scroll(new UIRect(margin, margin, -1, height, margin, margin));
        scroll.setBackgroundColor(Color.rgb(36, 43, 51));
        scroll.setOverScrollMode(BaseScrollView.OVER_SCROLL_NEVER);
        scroll.setVerticalScrollBarEnabled(false);
        scroll.addView(console);

        return scroll;
    }

    private View createNavigationBar() {
        final int height = UI.scale(175);
        final BaseLinearLayout root = horizontal(new UIRect(-1, height));

        UI.background(root, RES.BAR_BACKGROUND);

        // Root padding of halfEven plus a button margin of halfEven gives an even gap at both
        // edges and between the two buttons. For example, even = 28 gives 14 + 14 = 28 everywhere.
        final int even = UI.even(28);
        final int halfEven = even / 2;

        root.setPadding(halfEven, even, halfEven, even);

        final UIRect rect = new UIRect(-1);

        rect.weight = 1;
        rect.l = halfEven;
        rect.r = halfEven;

        for (DialogAction action : ACTIONS) {
            TextView button = text(rect, TID.NAV_BUTTON, action.text);

            button.setBackground(SID.NAV_BUTTON.drawable(RES.NEUTRAL_BUTTON));
            button.setTag(action);
            // The tag identifies the action: apply finishes with success, and abort finishes
            // without it.
            button.setOnClickListener(src -> finishScanning(src.getTag() == DialogAction.APPLY));

            if (action == DialogAction.APPLY) {
                // INVISIBLE rather than GONE keeps apply's layout space, so abort stays on the
                // left half until apply is shown.
                button.setVisibility(View.INVISIBLE);

                apply = button;
            }

            root.addView(button);
        }

        return root;
    }

    private void updateConsole() {
        console.setText(BelvofenContext.INSTANCE.getConsoleText());
        // The first console entry reveals apply; later updates leave it as it is.
        if (apply.getVisibility() != View.VISIBLE)
            apply.setVisibility(View.VISIBLE);

        ViewParent parent = console.getParent();

        if (parent instanceof ScrollView) {
            final ScrollView view = (ScrollView) parent;

            // Posted so the scroll runs after the new text has been laid out, otherwise it would
            // stop short of the last entry.
            view.post(() -> view.fullScroll(View.FOCUS_DOWN));
        }
    }

    private void enableVideo(final boolean enable) {
        if (leser != null) {
            if (enable)
                leser.startVideo();
            else
                leser.stopVideo();
        }
    }

    /**
     * Returns null on any read error, after logging it, and the finally block closes the stream on
     * both paths.
     */
    private String readBelvofenLicense() {
        InputStream is = null;

        try {
            is = getResources().openRawResource(R.raw.pixometerlicense);

            return FileUtil.readString(new BufferedReader(new InputStreamReader(is)));
        }
        catch (Exception ex) {
            Logger.error(this, "unable to load belvofen license: " + ex.getMessage());
        }
        finally {
            FileUtil.close(is);
        }

        return null;
    }
}
