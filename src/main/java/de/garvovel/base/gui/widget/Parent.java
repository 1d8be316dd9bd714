/*
 * A widget factory that also owns a container: a view is added only if it has no parent yet,
 * removed only if this container is its parent, and null views or a null layout are ignored.
 */
package de.garvovel.base.gui.widget;

import android.view.View;
import android.view.ViewGroup;

public interface Parent extends Base {

  ViewGroup layout();

  default void addView(final View view) {
    final ViewGroup layout = layout();
    if (layout != null && view != null && view.getParent() == null) {
      layout.addView(view);
    }
  }

  default void removeView(final View view) {
    final ViewGroup layout = layout();
    if (layout != null && view != null && view.getParent() == layout) {
      layout.removeView(view);
    }
  }

}
