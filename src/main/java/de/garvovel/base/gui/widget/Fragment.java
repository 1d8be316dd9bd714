/*
 * A Layer that carries an ID and tracks a paused or resumed state driven by visibility: each show
 * notifies the WindowListener and then resumes, and each hide notifies it and then pauses. ID
 * builds fragments by reflection from the class it names, handing over the parent and, if the
 * constructor takes it, the ID itself.
 */
package de.garvovel.base.gui.widget;

import de.garvovel.base.sys.util.Logger;

import java.lang.reflect.Constructor;

public abstract class Fragment extends Layer {

  public interface WindowListener {

    void onShow(Fragment fragment, boolean animated);

    void onHide(Fragment fragment, boolean animated);

  }

  public interface ID {

    Class<? extends Fragment> cls();

    default Fragment instantiate(Parent parent) {
      try {
        // Only the first declared constructor is used: with one parameter it receives the parent,
        // otherwise the parent and this ID. Any failure is logged and null is returned.
        final Constructor constructor = cls().getDeclaredConstructors()[0];
        final Class[] types = constructor.getParameterTypes();
        if (types.length == 1) {
          return (Fragment) constructor.newInstance(parent);
        } else {
          return (Fragment) constructor.newInstance(parent, this);
        }
      } catch (Exception e) {
        Logger.error(Fragment.class, "unable to create fragment ["+this+"]: "+e.getMessage());
      }
      return null;
    }
  }

  private final ID id;
  private WindowListener windowListener;
  private boolean resumed;

  public Fragment(Parent parent, ID id) {
    super(parent);
    this.id = id;
  }

  public ID id() {
    return id;
  }

  public final void setWindowListener(WindowListener windowListener) {
    this.windowListener = windowListener;
  }

  /**
   * The resumed flag starts false and makes pause and resume idempotent, so onPause and onResume
   * run only on a real state change, even when show or hide is reported twice.
   */
  public final void pause() {
    if (resumed) {
      resumed = false;
      onPause();
    }
  }

  public final void resume() {
    if (!resumed) {
      resumed = true;
      onResume();
    }
  }

  @Override
  protected void onShow(boolean animated) {
    super.onShow(animated);
    if (windowListener != null) {
      windowListener.onShow(this, animated);
    }
    // Resuming comes after the listener call, so the listener sees the fragment before onResume
    // runs.
    resume();
  }

  @Override
  protected void onHide(boolean animated) {
    super.onHide(animated);
    if (windowListener != null) {
      windowListener.onHide(this, animated);
    }
    pause();
  }

  protected void onPause() {}

  protected void onResume() {}
}
