package de.garvovel.base.gui.widget.menu;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;

import de.garvovel.base.gui.widget.Base;
import de.garvovel.base.gui.widget.group.BaseFrameLayout;

/**
 * A slide in menu from the left of the screen. It can be controlled by swipe
 * gestures or turning it manually on and off.
 */
public class SlideMenu {

    /** The view that holds the items of the menu. */
    private final LinearLayout content;
    /** The overlay that is shown above everything else. */
    private final SlideMenuOverlay overlay;
    /** Animator and gesture detection of the menu. */
    private final SlideMenuAnimator animator;

    public SlideMenu(Base base, SlideMenuParams params) {
        this.overlay = new SlideMenuOverlay(this, base, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This runs only on a click after construction, so animator is set by then even
                // though it is assigned further down. Tapping the overlay closes the menu.
                animator.hide();
            }
        });

        this.content = base.vertical(params.getContent());
        BaseFrameLayout root = base.frame(params.getLayout());
        // Content is added before the shadow. The shadow is placed at left = contentWidth, on the
        // right edge of the menu.
        root.addView(content);
        // A clickable root consumes touches on the menu, so they do not fall through to the views
        // below it.
        root.setClickable(true);
        // Add bottom padding to root, because we have to place it under system navigation
        base.activity().requestInsets(insets -> {
            // Runs whenever insets arrive and replaces the padding set before, so it is safe to
            // call more than once.
            root.setPadding(0, 0, 0, insets.bottom);
            // Add top padding to content, to place status bar inside of content
            content.setPadding(0, insets.top, 0, 0);
        });

        if (params.hasShadow()) {
            View shadow = base.view(params.getShadow());
            shadow.setBackground(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] {
                    Color.argb(48, 0, 0, 0), 0
            }));
            root.addView(shadow);
        }

        // The overlay was already added to the activity in its own constructor, so the root is
        // added after it.
        base.activity().addView(root);

        // The animator moves the root to -width, so the menu starts off-screen. It is also given
        // the overlay's touches, so dragging on the dimmed area moves the menu too.
        animator = new SlideMenuAnimator(this, root, params);
        overlay.setOnTouchListener(animator);
    }

    /** Toggles it on and off. */
    public void toggle() {
        // Requests made while sliding or while a finger is down are ignored, not queued.
        if (!isAnimating()) {
            if (isVisible())
                hide();
            else
                show();
        }
    }

    /** Turns on the menu with an animation to slide it in from the left. */
    public void show() {
        animator.show();
    }

    /** Turns off the menu with an animation to slide it out to the left. */
    public void hide() {
        animator.hide();
    }

    /** Returns if the menu is interactable and the overlay visible. */
    public boolean isVisible() {
        return animator.isVisible();
    }

    /** Returns if the menu is currently in an animation or during a user gesture. */
    public boolean isAnimating() {
        return animator.isAnimating();
    }

    /**
     * Adds the given view to the slide menu.
     *
     * @param view
     *            The view to add.
     */
    protected void addView(View view) {
        content.addView(view);
    }

    /*
     * Callback methods
     */

    /**
     * Override this to listen when the menu is opening. This is when
     * the overlay gets shown. Can be used to hide a keyboard for example,
     * because this is called on changes to the screen and not during the
     * animation.
     */
    protected void onOpening() {
    }

    /**
     * Override this to listen when the menu is closed. This is when
     * the overlay is hidden. Can be used to show a keyboard for example,
     * because this is called on changes to the screen and not during the
     * animation.
     */
    protected void onClosed() {
    }

    /*
     * Overlay calls
     */

    /**
     * Shows the overlay area above everything else.
     */
    protected void showOverlay() {
        overlay.show();
    }

    /**
     * Hides the overlay area above everything else.
     */
    protected void hideOverlay() {
        overlay.hide();
    }

    /**
     * Updates the overlay area above everything else to the given progress.
     *
     * @param progress
     *            A number between 0 and 1 describing the progress of the
     *            overlay.
     */
    protected void updateOverlay(float progress) {
        overlay.update(progress);
    }
}
