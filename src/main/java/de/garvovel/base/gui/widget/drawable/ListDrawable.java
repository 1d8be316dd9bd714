/*
 * Draws a list row: the item background from ItemDrawable, then optionally an accent dot near the
 * right edge, a separator line along the bottom, and an icon centred in a fixed-width strip at the
 * right. The setters only store values and do not request a redraw themselves.
 */
package de.garvovel.base.gui.widget.drawable;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.layout.UIMath;
import de.garvovel.base.gui.layout.res.UIDrawable;
import de.garvovel.base.gui.layout.res.UIR;
import de.garvovel.base.gui.widget.icon.IconID;
import de.garvovel.base.gui.widget.paint.Painter;
import de.garvovel.msm2.gui.layout.type.RES;
import de.garvovel.msm2.gui.layout.type.VID;

public class ListDrawable extends ItemDrawable {

	private boolean separate;

	private boolean highlighted;

	private IconID icon;

	/**
	 * Icon size factor, separate from the private fade value of the same name in ItemDrawable; 0
	 * keeps the default icon size.
	 */
	private float scale;

	public ListDrawable(UIR resource) {
		super(resource);
	}

	public void setSeparate(boolean s) {
		separate = s;
	}

	public void setHighlighted(boolean h) {
		highlighted = h;
	}

	public void setIcon(IconID iconID, float scalef) {
		icon = iconID;
		scale = scalef;
	}

	/* (non-Javadoc)
	 * @see de.garvovel.base.gui.widget.drawable.ItemDrawable#draw(android.graphics.Canvas)
	 */
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		// Positions are taken from the canvas origin using only the bounds' width and height, not
		// their left or top.
		int right = getBounds().width();
		int height = getBounds().height();

		if (highlighted) {
			int size = UI.scale(14);
			int cx = right - UIMath.scale(size, 4.0f);

			PAINT.setStyle(Paint.Style.FILL);
			PAINT.setColor(RES.ACCENT.color());

			// size is the circle's radius, so the dot is centred vertically and is twice that
			// across.
			canvas.drawCircle(cx, height / 2f, size, PAINT);
		}

		if (separate) {
			PAINT.setColor(RES.LIST_LINE.color());
			canvas.drawRect(0, height - VID.LINE_HEIGHT, right, height, PAINT);
		}

		if (icon != null) {
			int size = UI.even(36);
			int width = UI.scale(160);
			if (scale != 0)
				size = UIMath.scale(size, scale);

			Painter painter = Painter.getInstance(canvas);
			painter.gravity(Gravity.CENTER);
			painter.color(RES.TEXT_LITE);

			painter.icon().id(icon);
			painter.icon().size(size);
			painter.icon().draw(right - width, 0, width, height);
		}
	}

	/* (non-Javadoc)
	 * @see de.garvovel.base.gui.widget.drawable.ItemDrawable#copy()
	 */
	@Override
	protected UIDrawable copy() {
		return new ListDrawable(res);
	}

}
