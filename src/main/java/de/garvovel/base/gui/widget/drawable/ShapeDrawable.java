/*
 * Draws a Shape within its bounds in the state-dependent color resolved by ColorDrawable, through
 * one Painter shared by all instances.
 */
package de.garvovel.base.gui.widget.drawable;

import android.graphics.Canvas;

import de.garvovel.base.gui.layout.res.UIDrawable;
import de.garvovel.base.gui.layout.res.UIR;
import de.garvovel.base.gui.widget.paint.Painter;
import de.garvovel.base.gui.widget.shape.Shape;

public class ShapeDrawable extends ColorDrawable {

	private final Shape shape;

	public ShapeDrawable(Shape s, UIR res) {
		super(res);
		shape = s;
	}

	/* (non-Javadoc)
	 * @see de.garvovel.base.gui.widget.drawable.ColorDrawable#draw(android.graphics.Canvas)
	 */
	@Override
	public void draw(Canvas canvas) {
		// The shared painter is pointed at this canvas on every draw, since another instance may
		// have last used it with a different canvas.
		PAINTER.setCanvas(canvas);
		PAINTER.color(getColor());
		shape.draw(PAINTER, getBounds());
	}

	/* (non-Javadoc)
	 * @see de.garvovel.base.gui.widget.drawable.ColorDrawable#copy()
	 */
	@Override
	protected UIDrawable copy() {
		return new ShapeDrawable(shape, resource);
	}

	private static final Painter PAINTER = new Painter();

}
