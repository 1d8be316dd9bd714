/*
 * Default-method factories that create Android widgets and containers on the activity returned by
 * activity(), configure each through the UI helper with a UIRect (plus a UIText for text widgets),
 * and return the typed view for the caller to attach. An implementer only has to supply
 * activity(). The margin, padding, weight and gravity methods forward straight to UI, so every
 * layout setting goes through that helper.
 */
package de.garvovel.base.gui.widget;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.garvovel.base.gui.activity.BaseActivity;
import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.layout.type.UIRect;
import de.garvovel.base.gui.layout.type.UIText;
import de.garvovel.base.gui.widget.group.BaseFrameLayout;
import de.garvovel.base.gui.widget.group.BaseHorizontalScrollView;
import de.garvovel.base.gui.widget.group.BaseLayoutParams;
import de.garvovel.base.gui.widget.group.BaseLinearLayout;
import de.garvovel.base.gui.widget.group.BaseListView;
import de.garvovel.base.gui.widget.group.BaseScrollView;
import de.garvovel.msm2.gui.layout.type.RES;

public interface Base {

  default TextView text(final UIRect rect, final UIText label) {
    return setup(new TextView(activity()), rect, label);
  }

  /**
   * A resource id of 0 means no initial text, so the view keeps whatever setup applied.
   */
  default TextView text(final UIRect rect, final UIText label, @StringRes int initialText) {
    final TextView text = setup(new TextView(activity()), rect, label);
    if (initialText != 0) {
      text.setText(initialText);
    }
    return text;
  }

  /**
   * Unlike the resource-id overload, this sets the text unconditionally, so a null value is passed
   * straight to setText.
   */
  default TextView text(final UIRect rect, final UIText label, CharSequence initialText) {
    final TextView text = setup(new TextView(activity()), rect, label);
    text.setText(initialText);
    return text;
  }

  default EditText edit(final UIRect rect, final UIText hint) {
    // Zero for both resource ids means neither a default text nor a hint resource is applied,
    // leaving only what the UIText setup provides.
    return edit(rect, hint, 0, 0);
  }

  default EditText edit(final UIRect rect, final UIText hint, int defaultText, int hintText) {
    final EditText editText = new EditText(activity());
    // The default background is cleared before setup, not after, so anything setup puts on the
    // view is kept.
    if (editText.getBackground() != null) {
      editText.setBackground(null);
    }
    // Overload resolution picks the EditText variant of setup here, because it is more specific
    // than the TextView one.
    setup(editText, rect, hint);
    if (defaultText != 0) {
      editText.setText(defaultText);
    }
    if (hintText != 0) {
      editText.setHint(hintText);
    }
    return editText;
  }

  default BaseFrameLayout frame(final UIRect rect) {
    return setup(new BaseFrameLayout(activity()), rect);
  }

  default BaseLinearLayout vertical(final UIRect rect) {
    return linear(rect, LinearLayout.VERTICAL);
  }

  default BaseLinearLayout horizontal(final UIRect rect) {
    return linear(rect, LinearLayout.HORIZONTAL);
  }

  /**
   * vertical and horizontal call this with the LinearLayout orientation constants; the orientation
   * is applied after setup.
   */
  default BaseLinearLayout linear(final UIRect rect, int orientation) {
    final BaseLinearLayout linear = setup(new BaseLinearLayout(activity()), rect);
    linear.setOrientation(orientation);
    return linear;
  }

  default BaseScrollView scroll(final UIRect rect) {
    return setup(new BaseScrollView(activity()), rect);
  }

  default BaseHorizontalScrollView horizontalScroll(final UIRect rect) {
    return setup(new BaseHorizontalScrollView(activity()), rect);
  }

  default SwipeRefreshLayout refresh(final UIRect rect) {
    return setup(new SwipeRefreshLayout(activity()), rect);
  }

  default BaseListView list(final UIRect rect) {
    return setup(new BaseListView(activity()), rect);
  }

  default ImageView image(final UIRect rect) {
    return setup(new ImageView(activity()), rect);
  }

  default ProgressBar progress(final UIRect rect) {
    final ProgressBar progress = setup(new ProgressBar(activity()), rect);
    // The indeterminate drawable is tinted with the accent colour using multiply blending; a bar
    // without such a drawable is returned untinted.
    final Drawable progressStyle = progress.getIndeterminateDrawable();
    if (progressStyle != null) {
      progressStyle.setColorFilter(RES.ACCENT.color(), PorterDuff.Mode.MULTIPLY);
    }
    return progress;
  }

  default View view(final UIRect rect) {
    return setup(new View(activity()), rect);
  }

  /**
   * Width 0 with the given height; both values go unchanged to BaseLayoutParams.create, so their
   * units are whatever that method expects.
   */
  default View verticalSpacer(int height) {
    return spacer(0, height);
  }

  /**
   * Space views skip UI.setup and get their layout params directly from width and height.
   */
  default View spacer(int width, int height) {
    final Space spacer = new Space(activity());
    spacer.setLayoutParams(BaseLayoutParams.create(width, height));
    return spacer;
  }

  default View spacer(float weight) {
    final Space spacer = new Space(activity());
    // Both dimensions are passed as -1 and the weight is set afterwards, so the room this spacer
    // takes is governed by its weight relative to its weighted siblings.
    final BaseLayoutParams params = BaseLayoutParams.create(-1, -1);
    params.weight = weight;
    spacer.setLayoutParams(params);
    return spacer;
  }

  /**
   * These three setup overloads are the only route by which the factories above reach UI, so
   * overriding them in an implementer changes how every created widget is configured.
   */
  default <T extends View> T setup(final T view, final UIRect rect) {
    return UI.setup(view, rect);
  }

  default <T extends EditText> T setup(final T edit, final UIRect rect, final UIText hint) {
    return UI.setup(edit, rect, hint);
  }

  default <T extends TextView> T setup(final T text, final UIRect rect, final UIText label) {
    return UI.setup(text, rect, label);
  }

  default void margin(final View view, int horizontal, int vertical) {
    // Right and bottom are passed as -1, and what that value means is left to UI.margin.
    UI.margin(view, horizontal, vertical, -1, -1);
  }

  default void margin(final View view, int left, int top, int right, int bottom) {
    UI.margin(view, left, top, right, bottom);
  }

  default void padding(final View view, int size) {
    UI.padding(view, size);
  }

  default void padding(final View view, int horizontal, int vertical) {
    UI.padding(view, horizontal, vertical);
  }

  default void padding(final View view, int left, int top, int right, int bottom) {
    UI.padding(view, left, top, right, bottom);
  }

  default void weight(final View view, float weight) {
    UI.weight(view, weight);
  }

  default void gravity(final View view, int gravity) {
    UI.gravity(view, gravity);
  }

  /**
   * The only abstract member; every factory passes its result to the new view's constructor as the
   * Context.
   */
  BaseActivity activity();

}
