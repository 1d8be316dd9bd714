/*
 * Fills its bounds with one color looked up from a UIR resource for the current drawable state and
 * cached in color. draw reads it through getColor, which resolves it on first use, and
 * onStateChange refreshes it when the state set changes.
 */
package de.garvovel.base.gui.widget.drawable;

import android.graphics.Canvas;
import android.graphics.Paint;

import de.garvovel.base.gui.layout.res.UIDrawable;
import de.garvovel.base.gui.layout.res.UIR;

public class ColorDrawable extends UIDrawable {

	protected final UIR resource;

	private int color;

	public ColorDrawable(UIR res) {
		resource = res;
	}

	public int getColor() {
		// A cached 0 counts as not yet resolved, so a resource that resolves to 0 is looked up
		// again on every call.
		if (color == 0)
			onStateChange(getState());

		return color;
	}

	/* (non-Javadoc)
	 * @see android.graphics.drawable.Drawable#draw(android.graphics.Canvas)
	 */
	@Override
	public void draw(Canvas canvas) {
		PAINT.setColor(getColor());
		canvas.drawRect(getBounds(), PAINT);
	}

	/* (non-Javadoc)
	 * @see android.graphics.drawable.Drawable#isStateful()
	 */
	@Override
	public boolean isStateful() {
		return resource.type() == UIR.Type.COLOR_LIST;
	}

	/* (non-Javadoc)
	 * @see android.graphics.drawable.Drawable#onStateChange(int[])
	 */
	@Override
	protected boolean onStateChange(int[] stateSet) {
		int c = resource.color(stateSet);
		// Returning true only when the color actually changed tells the framework a redraw is
		// needed.
		if (color != c) {
			color = c;
			return true;
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see de.garvovel.base.gui.layout.res.UIDrawable#copy()
	 */
	@Override
	protected UIDrawable copy() {
		return new ColorDrawable(resource);
	}

	/**
	 * Shared by every instance, so each draw sets the color just before drawing.
	 */
	private static final Paint PAINT = new Paint();

}
