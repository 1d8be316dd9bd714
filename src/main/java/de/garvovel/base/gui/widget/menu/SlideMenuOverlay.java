package de.garvovel.base.gui.widget.menu;

import android.animation.Animator;
import android.graphics.Color;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.layout.UIMath;
import de.garvovel.base.gui.widget.Base;
import de.garvovel.base.gui.widget.animation.AnimatorReceiver;

/**
 * The overlay that is shown for the slide menu.
 */
public class SlideMenuOverlay {

    private final static int SLIDE_IN = 400;
    private final static int SLIDE_OUT = 300;

    private final SlideMenu menu;
    private final FrameLayout view;
    private ViewPropertyAnimator animator;
    private Listener listener;

    public SlideMenuOverlay(SlideMenu menu, Base base, View.OnClickListener l) {
        this.menu = menu;
        this.view = base.frame(UI.MATCH);
        this.view.setBackgroundColor(Color.argb(128, 0, 0, 0));
        this.view.setAlpha(0);
        this.view.setOnClickListener(l);
        // Starts GONE. The first change to VISIBLE fires onOpening() and the change back to GONE
        // fires onClosed().
        this.view.setVisibility(View.GONE);

        base.activity().addView(view);
    }

    /**
     * Sets the listener of the overlay to get callbacks on slide menu changes.
     *
     * @param listener
     *            The listener to set.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Sets the progress to show or hide the overlay.
     *
     * @param progress
     *            The progress to change to.
     */
    public void update(float progress) {
        // A drag update cancels any running fade, so the finger position wins over show() or
        // hide().
        resetAnimator();

        // Ignore update if our view is not set.
        if (view == null)
            return;

        // Adjust the alpha value
        if (progress < 0)
            progress = 0;

        // Only react on changes
        if (view.getAlpha() != progress) {
            // Set the alpha value
            view.setAlpha(progress);

            // Check if we should show the overlay
            if (progress > 0)
                showOverlay();
            // We are hiding the overlay for invisible views
            else if (view.getVisibility() == View.VISIBLE)
                hideOverlay();
            // Notify the listener
            if (listener != null)
                listener.onMenuOverlayUpdated(progress);
        }
    }

    /**
     * Displays the view.
     */
    public void show() {
        resetAnimator();

        // Becomes visible before the fade-in starts, so onOpening() fires at the start of the
        // animation and not at its end.
        showOverlay();

        // The duration is interpolated by the current alpha, between SLIDE_IN and half of it.
        long duration = (long) UIMath.scale(0, 1, SLIDE_IN, SLIDE_IN / 2, view.getAlpha());
        // setListener(null) clears the end listener that hide() set on the view's animator, so it
        // cannot make the overlay GONE after this fade-in.
        animator = view.animate().alpha(1).setDuration(duration).setListener(null);
        animator.start();

        // Notify the listener about the animation, if we have one
        if (listener != null)
            listener.onMenuOverlayAnimate(1, duration);
    }

    /**
     * Hides the view.
     */
    public void hide() {
        resetAnimator();

        long duration = (long) UIMath.scale(0, 1, SLIDE_OUT / 2, SLIDE_OUT, view.getAlpha());
        // The overlay goes GONE only when the fade ends, so onClosed() comes after the animation.
        animator = view.animate().alpha(0).setDuration(duration).setListener(new AnimatorReceiver() {

            @Override
            public void onAnimationEnd(Animator animation) {
                hideOverlay();
            }
        });
        animator.start();

        // Notify the listener about the animation, if we have one
        if (listener != null)
            listener.onMenuOverlayAnimate(0, duration);
    }

    public void setOnTouchListener(View.OnTouchListener l) {
        view.setOnTouchListener(l);
    }

    private void resetAnimator() {
        if (animator != null) {
            animator.setListener(null);
            animator.cancel();
            animator = null;
        }
    }

    private void showOverlay() {
        // The guard makes onOpening() fire once per change to visible, not on every update.
        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
            menu.onOpening();
        }
    }

    private void hideOverlay() {
        // The guard makes onClosed() fire once per change to gone.
        if (view.getVisibility() != View.GONE) {
            view.setVisibility(View.GONE);
            menu.onClosed();
        }
    }

    /** A listener that gets called when the state of the overlay changes. */
    public interface Listener {

        /**
         * The animation was set to the given alpha value and an estimated
         * animation duration.
         *
         * @param alpha
         *            The target alpha value of the overlay.
         * @param duration
         *            The estimated animation duration.
         */
        public void onMenuOverlayAnimate(float alpha, long duration);

        /**
         * The overlay was updated to the given alpha value.
         *
         * @param alpha
         *            The alpha value of the overlay.
         */
        public void onMenuOverlayUpdated(float alpha);
    }
}
