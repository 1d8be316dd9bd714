/*
 * A piece of UI that owns one ViewGroup, built through its parent's factories, and shows or hides
 * it through a VisibilityAnimator. The first show calls getAnimator, which runs onCreate if no
 * layout exists yet and then wraps the layout in an animator. The animator reports states back
 * through onVisibilityChanged, which dispatches them to the onShow, onVisible, onHide and onHidden
 * hooks. A mode set before the animator exists is stored and applied when it is created.
 */
package de.garvovel.base.gui.widget;

import android.view.View;
import android.view.ViewGroup;

import de.garvovel.base.gui.activity.BaseActivity;
import de.garvovel.base.gui.layout.type.UIRect;
import de.garvovel.base.gui.widget.animation.VisibilityAnimator;
import de.garvovel.base.sys.util.Loggable;

public class Layer extends Loggable implements Parent, VisibilityAnimator.Listener {

  public enum Type {
    FRAME,
    HORIZONTAL,
    VERTICAL,
    LIST,
    SCROLL
  }

  public final BaseActivity activity;
  public final Parent parent;

  private VisibilityAnimator.Mode mode;
  private VisibilityAnimator animator;
  private ViewGroup layout;

  public Layer(Parent parent) {
    this.parent = parent;
    activity = parent.activity();
  }

  /**
   * The layout is built immediately here, so getAnimator will not call onCreate later for this
   * layer.
   */
  public Layer(Parent parent, Type type, UIRect rect) {
    this.parent = parent;
    activity = parent.activity();
    setLayout(type, rect);
  }

  @Override
  public final BaseActivity activity() {
    return activity;
  }

  /**
   * Stored as well as forwarded, so an animator created later still receives the mode.
   */
  public final void setMode(VisibilityAnimator.Mode mode) {
    this.mode = mode;
    if (animator != null) {
      animator.setMode(mode);
    }
  }

  public final boolean activated() {
    // The layout is checked first, so a layer without a layout reports false without running
    // onCreate; with a layout, this call may create the animator.
    return layout != null && getAnimator() != null && getAnimator().activated();
  }

  public void attach() {
    show(false);
  }

  public void detach() {
    hide(false);
  }

  public final void show() {
    show(true);
  }

  public final void show(boolean animated) {
    // Showing goes through getAnimator, which creates the layout and animator on first use,
    // whereas hide reads the field directly, so hiding a layer that was never shown does nothing.
    if (getAnimator() != null) {
      animator.show(animated);
    }
  }

  public final void hide() {
    hide(true);
  }

  public final void hide(boolean animated) {
    if (animator != null) {
      animator.hide(animated);
    }
  }

  public void update() {}

  @Override
  public final ViewGroup layout() {
    return layout;
  }

  @Override
  public final void addView(View view) {
    // Views that already have a parent are skipped, because ViewGroup.addView throws for a view
    // attached elsewhere.
    if (layout != null && view != null && view.getParent() == null) {
      layout.addView(view);
    }
  }

  @Override
  public final void removeView(View view) {
    // Only views that are direct children of this layout are removed; anything else is ignored.
    if (layout != null && view != null && view.getParent() == layout) {
      layout.removeView(view);
    }
  }

  @Override
  public final void onVisibilityChanged(VisibilityAnimator.State state, boolean animated) {
    if (state == VisibilityAnimator.State.VISIBLE) {
      onVisible(animated);
    } else if (state == VisibilityAnimator.State.HIDDEN) {
      onHidden(animated);
    }
    // Since && binds tighter than ||, an animated show reporting FADING_IN then VISIBLE calls
    // onShow then onVisible, while an instant VISIBLE calls onVisible then onShow, so onShow runs
    // once per show either way; hiding mirrors this.
    if (state == VisibilityAnimator.State.FADING_IN || state == VisibilityAnimator.State.VISIBLE && !animated) {
      onShow(animated);
    } else if (state == VisibilityAnimator.State.FADING_OUT || state == VisibilityAnimator.State.HIDDEN && !animated) {
      onHide(animated);
    }
  }

  protected final boolean hasLayout() {
    return layout != null;
  }

  protected final void setLayout(Type type, UIRect rect) {
    // Only the first call with a non-null type and rect creates a layout, and later calls are
    // ignored. The container comes from the parent's factory, so it uses the parent's activity and
    // setup.
    if (layout == null && type != null && rect != null) {
      switch (type) {
        case FRAME:
          this.layout = parent.frame(rect);
          break;
        case HORIZONTAL:
          this.layout = parent.horizontal(rect);
          break;
        case VERTICAL:
          this.layout = parent.vertical(rect);
          break;
        case LIST:
          this.layout = parent.list(rect);
          break;
        case SCROLL:
          this.layout = parent.scroll(rect);
          break;
      }
    }
  }

  private VisibilityAnimator getAnimator() {
    if (animator == null) {
      if (layout == null) {
        onCreate();
      }
      if (layout != null) {
        animator = new VisibilityAnimator(this, parent, layout);
        if (mode != null) {
          animator.setMode(mode);
        }
      } else {
        // The animator stays null, so show does nothing, and the next call tries onCreate again.
        error("layer does not define a layout");
      }
    }
    return animator;
  }

  protected void onCreate() {}

  protected void onVisible(boolean animated) {}

  protected void onShow(boolean animated) {}

  protected void onHidden(boolean animated) {}

  protected void onHide(boolean animated) {}
}
