/*
 * Fills its bounds with a resource color; for a color list it picks the pressed or enabled color,
 * and with animation switched on it fades from pressed back to enabled after release.
 * onStateChange records the pressed flag and when it changed, then draw advances the fade by the
 * time since the last frame and keeps redrawing itself until the fade ends.
 */
package de.garvovel.base.gui.widget.drawable;

import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import de.garvovel.base.gui.layout.res.UIColorList;
import de.garvovel.base.gui.layout.res.UIDrawable;
import de.garvovel.base.gui.layout.res.UIR;
import de.garvovel.base.gui.widget.paint.ColorUtil;
import de.garvovel.detail.ui.UIConstants;

public class ItemDrawable extends UIDrawable {

	protected final UIR res;

	private boolean pressed;

	private float scale;

	private long millis;

	public ItemDrawable(UIR res) {
		this.res = res;
	}

	/* (non-Javadoc)
	 * @see android.graphics.drawable.Drawable#draw(android.graphics.Canvas)
	 */
	@Override
	public void draw(Canvas canvas) {
		if (isStateful() == false)
			PAINT.setColor(res.color());
		else if (UIConstants.ANIMATE_ITEM_DRAWABLE) {
			float f;
			if (pressed)
				scale = 1;
			else if (scale > 0) {
				// Each frame removes the elapsed seconds divided by FADE_OUT, so a full fade lasts
				// 0.2 s; for example, 50 ms after release the value drops from 1 to 1 - 0.05/0.2 =
				// 0.75.
				scale = Math.max(scale - getFrameTime() / FADE_OUT, 0);
				if (scale > 0)
					invalidateSelf();
			}
			int mColor = getColor(false);
			int dColor = getColor(true);
			f = INTERPOLATOR.getInterpolation(scale);
			PAINT.setColor(ColorUtil.lerp(mColor, dColor, f));
		}
		else
			PAINT.setColor(getColor(pressed));

		canvas.drawRect(getBounds(), PAINT);
	}

	/* (non-Javadoc)
	 * @see android.graphics.drawable.Drawable#isStateful()
	 */
	@Override
	public boolean isStateful() {
		return res.type() == UIR.Type.COLOR_LIST;
	}

	/* (non-Javadoc)
	 * @see android.graphics.drawable.Drawable#onStateChange(int[])
	 */
	@Override
	protected boolean onStateChange(int[] stateSet) {
		if (isStateful()) {
			boolean p = UIColorList.isPressed(stateSet);
			if (p != pressed) {
				if (UIConstants.ANIMATE_ITEM_DRAWABLE)
					millis = SystemClock.elapsedRealtime();
				pressed = p;
				invalidateSelf();
			}
		}
		// Always false, because the drawable already requests its own redraw above.
		return false;
	}

	/* (non-Javadoc)
	 * @see de.garvovel.base.gui.layout.res.UIDrawable#copy()
	 */
	@Override
	protected UIDrawable copy() {
		return new ItemDrawable(res);
	}

	private int getColor(boolean pressed) {
		return res.color(pressed ? STATE_PRESSED : STATE_ENABLED);
	}

	private float getFrameTime() {
		long now = SystemClock.elapsedRealtime();
		// A zero millis means there is no reference time yet, so that first frame counts as no
		// time elapsed.
		if (millis == 0)
			millis = now;

		float dt = (now - millis) / 1000.0f;
		millis = now;
		return dt;
	}

	private static final float FADE_OUT = 0.2f; // seconds

	private static final int[] STATE_ENABLED = { android.R.attr.state_enabled };

	private static final int[] STATE_PRESSED = { android.R.attr.state_pressed };

	private static final Interpolator INTERPOLATOR = new AccelerateDecelerateInterpolator();

}
