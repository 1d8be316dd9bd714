/*
 * Base for the app's dialogs and popups: a transparent-themed Dialog whose dim, shadowed
 * background, rounded outline and screen position come from a WindowStyle plus per-show settings.
 * Callers set anchor, gravity, width and dim, then call show(). On the first show,
 * onCreate(Bundle) builds the subclass content through onCreate(Base) and then applies style and
 * position. Later shows re-apply position only. Show and dismiss callbacks reach the activity's
 * window registry before the subclass hooks run.
 */
package de.garvovel.base.gui.widget.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.graphics.Insets;

import de.garvovel.base.gui.activity.BaseActivity;
import de.garvovel.base.gui.control.Controller;
import de.garvovel.base.gui.widget.Base;
import de.garvovel.base.gui.widget.Parent;
import de.garvovel.base.gui.widget.paint.Alignment;
import de.garvovel.msm2.R;

public abstract class BaseWindow extends Dialog implements Alignment, DialogInterface.OnShowListener,
		DialogInterface.OnDismissListener {
	/**
	 * Scratch array for getLocationOnScreen, shared by every instance and overwritten on each
	 * read, so its values are copied out immediately.
	 */
	private static final int[] LOCATION = new int[2];
	/**
	 * Dim amount used when the style has no dim but useDim(true) was set.
	 */
	private static final float OVERRIDE_DIM = 0.4f;
	public final BaseActivity activity;
	public final Parent parent;
	public final WindowStyle style;
	private View anchor, contentView;
	private boolean coverAnchor, disableScale, useDim;
	private int gravity, width;

	public BaseWindow(Parent parent, WindowStyle style) {
		// The transparent theme lets the decor background drawn from the style show instead of a
		// themed frame.
		super(parent.activity(), R.style.transparent_window_theme);
		this.parent = parent;
		this.activity = parent.activity();
		this.style = style;
		// The dialog listens to itself so the final onShow/onDismiss overrides can notify the
		// window registry.
		setOnShowListener(this);
		setOnDismissListener(this);
	}

	public BaseActivity activity() {
		return parent.activity();
	}

	protected abstract void onCreate(Base base);

	protected void onShow() {
	}

	protected void onDismiss() {
	}

	/**
	 * Clears placement settings so a reused window has no anchor, gravity 0 and the style width;
	 * useDim keeps its value.
	 */
	public void resetParameters() {
		disableScale = false;
		coverAnchor = false;
		anchor = null;
		gravity = 0;
		width = 0;
	}

	public void setAnchor(View anchor) {
		this.anchor = anchor;
	}

	public void setGravity(int gravity) {
		this.gravity = gravity;
	}

	public void useDim(boolean dim) {
		this.useDim = dim;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void hideKeyboard() {
		Controller.hideKeyboard(getWindow());
	}

	@Override
	public void show() {
		// contentView exists only after onCreate ran, so on the first show positioning is left to
		// onCreate; later shows pick up changed anchor, gravity or width here.
		if (contentView != null)
			applyPosition();

		Window window = getWindow();
		if (window != null)
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		super.show();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		// Remembered so show() can tell the content exists and onCreate can put the outline on it.
		this.contentView = view;
	}

	@Override
	public final void onShow(DialogInterface dialog) {
		activity().windows.onShow(this);
		onShow();
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		activity().windows.onDismiss(this);
		onDismiss();
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hide Title
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		onCreate(parent);

		Window window = getWindow();
		if (window != null) {
			// Dim
			float dim = style.dim;
			// Example: style dim 0 with useDim true gives 0.4; style dim 0.6 is used whatever
			// useDim says.
			if (dim <= 0f & useDim)
				dim = OVERRIDE_DIM;
			if (dim > 0f) {
				// Add dim
				window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				window.setDimAmount(dim);
			} else {
				window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				window.setDimAmount(0f);
			}

			// Window background
			int shadow = style.shadowRadius();
			// The decor view is padded by the shadow thickness on every side, so the drawable's
			// shadow lies outside the content.
			Drawable drawable = style.drawable();
			window.getDecorView().setBackground(drawable);
			window.getDecorView().setPadding(shadow, shadow, shadow, shadow);
			if (style.outline) {
				ViewOutlineProvider outlineProvider = style.createOutlineProvider();
				if (outlineProvider != null) {
					// Clipping keeps content corners inside the rounded frame; this needs
					// onCreate(Base) to have set a content view.
					contentView.setClipToOutline(true);
					contentView.setOutlineProvider(outlineProvider);
				}
			}
		}

		applyPosition();
	}

	/**
	 * Reuses the window's params when given. An explicit width is widened by the shadow on both
	 * sides, e.g. 300 with shadow 8 gives 316. Margins, weights and offsets are zeroed so an
	 * earlier anchored placement does not linger.
	 */
	protected WindowManager.LayoutParams onSetupParams(WindowManager.LayoutParams params) {
		if (params == null)
			params = new WindowManager.LayoutParams();

		if (this.width > 0) {
			params.width = this.width + (style.shadowRadius() * 2);
		} else
			params.width = style.width;
		params.height = style.height;
		params.gravity = Gravity.NO_GRAVITY;

		// Example: a 2000-high layout with insets 80 top and 120 bottom gives height 1800.
		if (params.height == ViewGroup.LayoutParams.MATCH_PARENT) {
			// Fill the activity layout without the system bars
			params.height = activity.layout().getHeight();
			Insets insets = activity.getSystemBarInsets();
			if (insets != null) {
				params.height -= insets.top;
				params.height -= insets.bottom;
			}
		}

		params.horizontalMargin = 0;
		params.horizontalWeight = 0;
		params.verticalMargin = 0;
		params.verticalWeight = 0;
		params.x = 0;
		params.y = 0;
		return params;
	}

	/**
	 * Without an anchor the window uses the set gravity and the dialog animation. With an anchor
	 * it is centered horizontally over the anchor and placed below or above it by the Y alignment
	 * of gravity.
	 */
	private void applyPosition() {
		Window window = getWindow();
		if (window == null)
			return;

		// Apply changes
		WindowManager.LayoutParams params = onSetupParams(window.getAttributes());
		params.gravity = gravity;

		int animation;
		if (anchor != null) {
			int shadow = style.shadowRadius();
			// Get anchor top, left, width and height
			anchor.getLocationOnScreen(LOCATION);
			int left = LOCATION[0];
			int top = LOCATION[1];
			int width = anchor.getWidth();
			int height = anchor.getHeight();
			// Relative to the activity layout
			View view = parent.activity().layout();
			view.getLocationOnScreen(LOCATION);
			// Subtracts the layout's screen position, making anchor coordinates relative to the
			// activity layout.
			top -= LOCATION[1];
			left -= LOCATION[0];
			// Horizontal centering uses x = left + (anchorWidth - windowWidth) / 2, e.g. left 100,
			// anchor 200 wide, window 300 gives x = 50.
			int layoutHeight = view.getHeight();

			// Center horizontally on the anchor
			params.x = left + (((width - params.width) / 2));
			// Top
			if (AlignY.get(gravity) == AlignY.TOP) {
				// Align Top
				params.gravity = Gravity.TOP | Gravity.START;
				// The window top meets the anchor's bottom edge, raised by the shadow so the
				// visible frame touches it. Example: top 400, height 50, shadow 8 gives y 442, or
				// 392 with coverAnchor.
				params.y = top + height - shadow;
				if (coverAnchor)
					params.y -= height;
				animation = R.style.popup_animation_grow_from_top;
			} else {
				// Align Bottom
				params.gravity = Gravity.BOTTOM | Gravity.START;
				// y counts up from the layout bottom, so the window bottom meets the anchor top.
				// Example: layout 2000, top 400, shadow 8 gives 1592; coverAnchor adds the anchor
				// height.
				params.y = layoutHeight - top - shadow;
				if (coverAnchor)
					params.y += height;
				animation = R.style.popup_animation_grow_from_bottom;
			}
		} else {
			animation = R.style.dialog_animation;
		}

		// disableScale replaces the grow animation chosen above with popup_animation.
		if (disableScale)
			window.setWindowAnimations(R.style.popup_animation);
		else
			window.setWindowAnimations(animation);

		window.setAttributes(params);
	}

	public boolean dismissOnPause() {
		return true;
	}

	public boolean isReusable() {
		return false;
	}
}
