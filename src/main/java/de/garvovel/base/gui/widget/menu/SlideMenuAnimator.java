package de.garvovel.base.gui.widget.menu;

import android.animation.Animator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.layout.UIMath;
import de.garvovel.base.gui.widget.animation.AnimatorReceiver;

/**
 * Animates the slide menu content and views on turning on and off and after a
 * swipe gesture on the view.
 */
public class SlideMenuAnimator implements View.OnTouchListener {

    private static final long SLIDE_IN = 300;
    private static final long SLIDE_OUT = 300;
    private static final DecelerateInterpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator();

    /**
     * Always true, so the HIDDEN check in onTouch never returns false.
     */
    private final boolean allowSlideToOpen = true;

    private final SlideMenu menu;
    private final View view;
    private final float width;
    /** The current state of the menu. */
    private State state;

    private float viewX;
    private float rawX;
    private long time;
    private float speed;

    private float lastX;
    /** The max distance for tab to close. */
    private final float maxTabToCloseDistance;
    /** Should menu be instantly closed on up event. */
    private boolean allowTabToClose;

    protected SlideMenuAnimator(SlideMenu menu, View view, SlideMenuParams params) {
        this.menu = menu;
        this.view = view;
        this.width = params.getAnimationWidth();
        this.state = State.HIDDEN;

        view.setOnTouchListener(this);
        view.setX(-width);

        // Movement limit before a touch no longer counts as a tap that closes the menu.
        maxTabToCloseDistance = UI.scale(20); // 20dp for tab threshold
    }

    /** Returns if the menu is currently visible an interactable. */
    public boolean isVisible() {
        return this.state == State.VISIBLE;
    }

    /** Returns if the menu is currently animating or is during a touch gesture. */
    public boolean isAnimating() {
        return state == State.SLIDE_IN || state == State.SLIDE_OUT || state == State.TOUCH;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touches are consumed but have no effect while a show or hide animation runs.
        if (state == State.SLIDE_IN || state == State.SLIDE_OUT)
            return true;
        int action = event.getAction();
        // Start a touch interaction from scratch
        if (state == State.HIDDEN || state == State.VISIBLE) {
            if (state == State.HIDDEN && !allowSlideToOpen)
                return false; // when sliding to open is disabled
            // A gesture whose first event here is not DOWN is anchored at this event, so move
            // deltas are measured from it and not from old values.
            if (action != MotionEvent.ACTION_DOWN)
                start(event);
        }
        // Every accepted event puts the menu in TOUCH. Only show() or hide() from actionUp() leave
        // this state.
        state = State.TOUCH;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                start(event);
                break;
            case MotionEvent.ACTION_MOVE:
                actionMove(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                actionUp();
                break;
        }
        return true;
    }

    /**
     * Displays the menu with an up to {@link #SLIDE_IN} milliseconds animation
     * where it slides to the right from off the screen.
     *
     * <p>
     * This has no effect if the menu is already or is currently turning on.
     * </p>
     *
     * @return <code>true</code> when the animation is started.
     */
    public boolean show() {
        return show(0);
    }

    /**
     * Displays the menu with an animation of at most the given milliseconds
     * where it slides to the right from off the screen.
     *
     * <p>
     * This has no effect if the menu is already or is currently turning on.
     * </p>
     *
     * @return <code>true</code> when the animation is started.
     */
    public boolean show(long duration) {
        // TOUCH is allowed so that the end of a drag can animate the menu open.
        if (state != State.HIDDEN && state != State.TOUCH)
            return false;
        state = State.SLIDE_IN;

        menu.showOverlay();

        // Only a positive duration, passed from a fling in actionUp(), gets the decelerating
        // interpolator.
        boolean fixedDuration = duration > 0;
        // The default duration depends on where the view is now, between SLIDE_IN and half of it.
        long longDuration = (long) UIMath.scale(view.getX(), -width, 0, SLIDE_IN, SLIDE_IN / 2);
        // Calculate animation duration if it is not already set.
        duration = duration == 0 || duration > longDuration ? longDuration : duration;
        ViewPropertyAnimator anim = view.animate().x(0).setDuration(duration).setListener(
                new AnimatorReceiver() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // VISIBLE is set only when the slide ends, so toggle() stays blocked until
                        // then.
                        state = State.VISIBLE;
                    }
                });
        if (fixedDuration)
            anim.setInterpolator(DECELERATE_INTERPOLATOR);
        anim.start();
        return true;
    }

    /**
     * Hides the menu with an up to {@link #SLIDE_OUT} milliseconds animation
     * where it slides to the left off the screen.
     *
     * <p>
     * This has no effect if the menu is not visible or if it is currently hidden.
     * </p>
     *
     * @return <code>true</code> when the animation is started.
     */
    public boolean hide() {
        if (state != State.VISIBLE && state != State.TOUCH)
            return false;
        state = State.SLIDE_OUT;

        // The duration depends on the current x, between SLIDE_OUT and half of it.
        long duration = (long) UIMath.scale(view.getX(), 0, -width, SLIDE_OUT, SLIDE_OUT / 2);
        view.animate().x(-width).setDuration(duration).setListener(new AnimatorReceiver() {

            @Override
            public void onAnimationEnd(Animator animation) {
                state = State.HIDDEN;
            }
        }).start();
        // The overlay fades out at the same time as the menu slides out.
        menu.hideOverlay();
        return true;
    }

    private void start(MotionEvent event) {
        rawX = event.getRawX();
        viewX = view.getX();
        time = System.currentTimeMillis();
        lastX = rawX;
        speed = 0;
        // Only allow tab to close the menu directly when it is fully opened
        allowTabToClose = viewX == 0 && lastX > width;
    }

    private void actionMove(MotionEvent event) {
        // Get the distance and x position
        float rawX = event.getRawX();
        if (allowTabToClose) {
            float delta = Math.abs(rawX - this.rawX);
            if (delta >= maxTabToCloseDistance)
                allowTabToClose = false;
        }
        // The view follows the finger from where it was at start, clamped to [-width, 0].
        float x = viewX + rawX - this.rawX;
        x = UIMath.clamp(x, -width, 0);
        if (this.view.getX() != x) {
            this.view.setX(x);
            // Update the overlay.
            float s = scale(x, -width, 0);
            menu.updateOverlay(s);
        }
        // When the menu reaches an edge, the drag starts again from the
        // current position to be more reactive to the user touches.
        if (x >= 0 || x <= -width) {
            viewX = x;
            this.rawX = rawX;
        }
        updateSpeed(rawX);
    }

    private void actionUp() {
        // If it was a tab, or the user has swiped hard enough to the left,
        // we just hide it.
        if (allowTabToClose || speed < -width * 2)
            hide();
        // Open the menu if the menu is more open than closed or this is moved
        // towards the right.
        else if (view.getX() >= -width / 2 || speed > width) {
            // Calculate the additional time that needs to get opened.
            if (speed > 0) {
                // Time to cover the remaining distance at the fling speed, capped at 150 ms.
                // Example: x -100 at 1000 px/s gives 100 ms.
                long duration = (long) Math.min(-view.getX() / speed * 1000, 150);
                show(duration);
            } else
                show();
        }
        // Otherwise hide the menu
        else
            hide();
    }

    private void updateSpeed(float rawX) {
        float seconds;
        long now = System.currentTimeMillis();
        seconds = getTimeDifferenceForAnimation(time, now);
        // Calculate the speed
        if (seconds > 0)
            this.speed = (rawX - this.lastX) / seconds;
        else
            this.speed = 0;

        time = now;
        lastX = rawX;
    }

    private float getTimeDifferenceForAnimation(long pastTime, long now) {
        long diff = now - pastTime;
        // Limit the time difference to two frames at 60 fps
        if (diff > 2 * 1000 / 60)
            return 2f / 60;
        return diff / 1000f;
    }

    /**
     * Fraction of v between start and end. It needs start != end, so width must not be zero.
     */
    private float scale(float v, float start, float end) {
        return (v - start) / (end - start);
    }

    /** The current state of the menu. */
    private enum State {
        /** The menu is hidden. */
        HIDDEN,
        /** The menu is sliding in. */
        SLIDE_IN,
        /** The menu is visible. */
        VISIBLE,
        /** The menu is sliding out. */
        SLIDE_OUT,
        /** The user is using touch events to move the menu. */
        TOUCH
    }
}
