package de.garvovel.base.gui.widget.group;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import de.garvovel.base.gui.layout.type.UIRect;

/**
 * Layout params handed out before a view knows its parent. They are FrameLayout params, so frame
 * layouts and scroll views take them as they are and gravity and margins can be changed at once;
 * weight and list view type are kept here until a LinearLayout or ListView converts them with the
 * generate methods below.
 */
public class BaseLayoutParams extends FrameLayout.LayoutParams {

	public float weight;

	public int viewType;

	public BaseLayoutParams() {
		super(WRAP_CONTENT, WRAP_CONTENT);
	}

	public BaseLayoutParams(int w, int h) {
		super(w, h);
	}

	public static BaseLayoutParams create(int w, int h) {
		return new BaseLayoutParams(w, h);
	}

	/**
	 * l, t, r and b become the margins. NO_GRAVITY becomes the unspecified gravity, so a
	 * LinearLayout still applies its own gravity to the child.
	 */
	public static BaseLayoutParams create(UIRect rect) {
		final BaseLayoutParams params = new BaseLayoutParams(rect.w, rect.h);
		params.setMargins(rect.l, rect.t, rect.r, rect.b);
		params.gravity = rect.gravity != Gravity.NO_GRAVITY ? rect.gravity : UNSPECIFIED_GRAVITY;
		params.weight = rect.weight;
		return params;
	}

	/**
	 * Whether the params already are of the type the group lays out with; otherwise the group
	 * converts them through its generateLayoutParams.
	 */
	public static boolean checkLayoutParams(ViewGroup group, ViewGroup.LayoutParams p) {
		if (group instanceof LinearLayout)
			return p instanceof LinearLayout.LayoutParams;
		if (group instanceof AbsListView)
			return p instanceof AbsListView.LayoutParams;
		if (group instanceof FrameLayout)
			return p instanceof FrameLayout.LayoutParams;
		return p != null;
	}

	public static FrameLayout.LayoutParams generateFrameLayoutParams(ViewGroup.LayoutParams p) {
		if (p instanceof FrameLayout.LayoutParams)
			return new FrameLayout.LayoutParams((FrameLayout.LayoutParams) p);

		final FrameLayout.LayoutParams params = p instanceof ViewGroup.MarginLayoutParams
				? new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams) p)
				: new FrameLayout.LayoutParams(p);
		if (p instanceof LinearLayout.LayoutParams)
			params.gravity = ((LinearLayout.LayoutParams) p).gravity;
		return params;
	}

	public static LinearLayout.LayoutParams generateLinearLayoutParams(ViewGroup.LayoutParams p) {
		if (p instanceof LinearLayout.LayoutParams)
			return new LinearLayout.LayoutParams((LinearLayout.LayoutParams) p);

		final LinearLayout.LayoutParams params = p instanceof ViewGroup.MarginLayoutParams
				? new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) p)
				: new LinearLayout.LayoutParams(p);
		if (p instanceof FrameLayout.LayoutParams)
			params.gravity = ((FrameLayout.LayoutParams) p).gravity;
		if (p instanceof BaseLayoutParams)
			params.weight = ((BaseLayoutParams) p).weight;
		return params;
	}

	public static AbsListView.LayoutParams generateAbsListViewParams(ViewGroup.LayoutParams p) {
		if (p instanceof BaseLayoutParams)
			return new AbsListView.LayoutParams(p.width, p.height, ((BaseLayoutParams) p).viewType);
		return new AbsListView.LayoutParams(p);
	}
}
