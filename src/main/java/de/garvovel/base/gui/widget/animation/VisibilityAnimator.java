/*
 * Fades a view in and out with ViewPropertyAnimator, keeps a four-value state for it and reports
 * each state change to a listener. show and hide first check the current state, cancel any running
 * fade, then either jump straight to the end state or start a fade whose duration is scaled by how
 * far alpha still has to travel. onAnimationEnd turns FADING_IN or FADING_OUT into VISIBLE or
 * HIDDEN. The state is worked out from the view on first use, and entering HIDDEN applies the
 * mode: invisible, gone or removed from the parent.
 */
package de.garvovel.base.gui.widget.animation;

import android.animation.Animator;
import android.view.View;
import android.view.ViewPropertyAnimator;

import de.garvovel.base.gui.widget.Parent;

public class VisibilityAnimator implements Animator.AnimatorListener {

    public interface Listener {
        void onVisibilityChanged(State state, boolean animating);
    }

    public enum State {
        VISIBLE, FADING_IN, HIDDEN, FADING_OUT
    }

    public enum Mode {
        INVISIBLE, GONE, DETACH
    }

    private static final long DEFAULT_DELAY = 0;
    private static final long DEFAULT_TIME = 150;

    private final Listener listener;
    private final Parent parent;
    private final View view;
    /**
     * Fixed at the defaults, so the no-argument and boolean overloads always fade over 150 ms with
     * no delay.
     */
    private final long time = DEFAULT_TIME;
    private final long delay = DEFAULT_DELAY;
    /**
     * Null until getState first reads it. After that it is cached, so visibility changes made to
     * the view from outside are not seen.
     */
    private State state;
    private Mode mode;

    private ViewPropertyAnimator animator;

    public VisibilityAnimator(Listener listener, Parent parent, View view) {
        this.listener = listener;
        this.parent = parent;
        this.view = view;
    }

    private Mode getMode() {
        // A null mode behaves as GONE.
        return mode == null ? Mode.GONE : mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public boolean hidden() {
        return getState() == State.HIDDEN;
    }

    public boolean visible() {
        return getState() == State.VISIBLE;
    }

    public boolean activated() {
        // Unlike visible(), this also counts a fade-in that is still running as shown.
        return getState() == State.VISIBLE || getState() == State.FADING_IN;
    }

    public void show() {
        show(delay, time);
    }

    public void show(boolean animated) {
        show(delay, animated ? time : 0);
    }

    public void show(long delay, long time) {
        State state = getState();
        if (state == State.VISIBLE || state == State.FADING_IN)
            return; // already shown

        cancelAnimator();

        // Either a delay or a duration counts as animated. For example, delay 300 with time 0
        // still goes through FADING_IN.
        boolean animated = delay > 0 || time > 0;

        // Re-attaches a view that was removed in DETACH mode. Alpha is set to 0 so the fade starts
        // from fully transparent.
        if (parent != null && view.getParent() == null) {
            parent.addView(view);
            if (animated) view.setAlpha(0f);
        }

        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
            if (animated) view.setAlpha(0f);
        }

        if (animated) {
            setState(State.FADING_IN, true);
            // Scales the duration by the alpha still to cover. A fade-out interrupted at alpha 0.4
            // with time 150 fades back in over 150 * 0.6 = 90 ms.
            long remaining = (long) (time * (1.0f - view.getAlpha()));
            animator = view.animate()
                    .alpha(1f)
                    .setStartDelay(delay)
                    .setDuration(remaining)
                    .setListener(this);
            animator.start();
        } else {
            view.setAlpha(1f);
            setState(State.VISIBLE, false);
        }

    }

    public void hide() {
        hide(delay, time);
    }

    public void hide(boolean animated) {
        hide(delay, animated ? time : 0);
    }

    public void hide(long delay, long time) {
        State state = getState();
        if (state == State.HIDDEN || state == State.FADING_OUT)
            return; // already hidden

        cancelAnimator();

        // With no delay and no time, alpha drops at once and setState(HIDDEN) applies the mode in
        // the same call.
        if (delay <= 0 && time <= 0) {
            view.setAlpha(0f);
            setState(State.HIDDEN, false);
        } else {
            setState(State.FADING_OUT, true);
            // Duration is proportional to the current alpha. At alpha 1 it takes the full 150 ms,
            // and at alpha 0.25 it takes 37 ms, since 37.5 is truncated.
            long remaining = (long) (time * view.getAlpha());
            animator = view.animate()
                    .alpha(0f)
                    .setStartDelay(delay)
                    .setDuration(remaining)
                    .setListener(this);
            animator.start();
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        animator = null;

        // Only the two fading states advance. The listener is told with animating true, because
        // the change came from a finished fade.
        if (state == State.FADING_IN) {
            setState(State.VISIBLE, true);
        } else if (state == State.FADING_OUT) {
            setState(State.HIDDEN, true);
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    private State getState() {
        if (state == null) {
            // The view is inferred as visible only if it is attached, VISIBLE and not fully
            // transparent. Anything else starts as HIDDEN.
            if (view.getParent() != null && view.getVisibility() == View.VISIBLE && view.getAlpha() > 0f) {
                state = State.VISIBLE;
            } else {
                state = State.HIDDEN;
            }
        }
        return state;
    }

    private void setState(State state, boolean animating) {
        // Same-state calls return early, so the listener is not notified twice and the hide mode
        // is not applied again.
        if (this.state == state)
            return;

        this.state = state;

        if (this.state == State.HIDDEN) {
            switch (getMode()) {
                case INVISIBLE:
                    view.setVisibility(View.INVISIBLE);
                    break;
                case GONE:
                    view.setVisibility(View.GONE);
                    break;
                case DETACH:
                    parent.removeView(view);
                    break;
            }
        }

        if (listener != null && this.state != null) {
            listener.onVisibilityChanged(this.state, animating);
        }
    }

    private void cancelAnimator() {
        if (animator != null) {
            // The listener is detached before cancel. Otherwise the cancelled animation's end
            // callback would move the new FADING state to its opposite end state.
            animator.setListener(null);
            animator.cancel();
            animator = null;
        }
    }

}
