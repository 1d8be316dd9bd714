/*
 * Unchanging look of a window: layout-param width and height, corner radius, shadow, dim amount
 * and whether content is clipped to the rounded outline. BaseWindow reads it to build its decor
 * background and padding, outline, size and dim.
 */
package de.garvovel.base.gui.widget.dialog;

import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewOutlineProvider;

import de.garvovel.base.gui.layout.res.UIR;
import de.garvovel.base.gui.widget.drawable.WindowDrawable;
import de.garvovel.base.gui.widget.shape.Frame;
import de.garvovel.base.gui.widget.shape.Shadow;
import de.garvovel.msm2.gui.layout.type.RES;

public class WindowStyle {
	public final Shadow shadow;
	public final Frame frame;
	public final int width, height;
	public final float dim;
	public final boolean outline;

	public WindowStyle(int width, int height, int radius, int shadowWidth, int shadowAt, float dim, boolean outline) {
		this.shadow = new Shadow(radius, shadowWidth, shadowAt);
		this.frame = new Frame(radius);
		this.dim = dim;
		this.width = width;
		this.height = height;
		this.outline = outline;
	}

	public Drawable drawable() {
		return drawable(RES.WHITE);
	}

	public Drawable drawable(UIR bg) {
		return new WindowDrawable(shadow, frame, bg);
	}

	public int shadowRadius() {
		// Shadow thickness around the content, used by BaseWindow for decor padding, width and
		// anchor offsets.
		return shadow.maxRadius - shadow.minRadius;
	}

	/**
	 * Returns null for a radius of 0 or less, so BaseWindow skips clipping for square frames.
	 */
	public ViewOutlineProvider createOutlineProvider() {
		final int radius = frame.radius;
		if (radius > 0) {
			return new ViewOutlineProvider() {
				@Override
				public void getOutline(View view, Outline outline) {
					outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
				}
			};
		}
		return null;
	}
}
