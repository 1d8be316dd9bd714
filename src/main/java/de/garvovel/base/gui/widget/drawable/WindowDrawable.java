/*
 * Draws a window background as a shadow over the full bounds, then a frame in the given color
 * inset inside it. The same UIBox is reset and then shrunk on each draw, so the shadow and frame
 * boxes are recomputed every time.
 */
package de.garvovel.base.gui.widget.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import de.garvovel.base.gui.layout.res.UIR;
import de.garvovel.base.gui.layout.type.UIBox;
import de.garvovel.base.gui.widget.paint.Painter;
import de.garvovel.base.gui.widget.shape.Frame;
import de.garvovel.base.gui.widget.shape.Shadow;

public class WindowDrawable extends Drawable {

	private final Shadow shadow;

	private final Frame frame;

	private final UIBox box = new UIBox();

	private final UIR color;

	public WindowDrawable(Shadow s, Frame f, UIR color) {
		shadow = s;
		frame = f;
		this.color = color;
	}

	/* (non-Javadoc)
	 * @see android.graphics.drawable.Drawable#draw(android.graphics.Canvas)
	 */
	@Override
	public void draw(Canvas canvas) {
		int w = getBounds().width();
		int h = getBounds().height();

		PAINTER.setCanvas(canvas);
		// The box starts at the canvas origin, so only the size of the bounds matters, not their
		// position.
		box.set(0, 0, w, h);
		shadow.draw(PAINTER, box);

		box.inset(getPadding());
		PAINTER.color(color);
		frame.draw(PAINTER, box);
	}

	private int getPadding() {
		// The inset equals the shadow's spread; for example, maxRadius 12 and minRadius 4 leave a
		// margin of 8 around the frame.
		return shadow.maxRadius - shadow.minRadius;
	}

	/* (non-Javadoc)
	 * @see android.graphics.drawable.Drawable#setAlpha(int)
	 */
	@Override
	public void setAlpha(int alpha) {
	}

	/* (non-Javadoc)
	 * @see android.graphics.drawable.Drawable#setColorFilter(android.graphics.ColorFilter)
	 */
	@Override
	public void setColorFilter(ColorFilter colorFilter) {
	}

	/* (non-Javadoc)
	 * @see android.graphics.drawable.Drawable#getOpacity()
	 */
	@Override
	public int getOpacity() {
		// The shadow is partly transparent.
		return PixelFormat.TRANSLUCENT;
	}

	private static final Painter PAINTER = new Painter();

}
