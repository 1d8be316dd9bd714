package de.garvovel.base.gui.widget.animation;

import android.animation.Animator;

/**
 * An animator listener that only has to handle the end of an animation; start, cancel and repeat
 * are ignored.
 */
public abstract class AnimatorReceiver implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
