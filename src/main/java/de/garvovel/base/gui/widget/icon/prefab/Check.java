/*
 * Draws a check mark as one closed six-point outline. setup sizes the bounds from the three
 * scales, and draw traces the outline relative to params.x and params.y.
 */
package de.garvovel.base.gui.widget.icon.prefab;

import de.garvovel.base.gui.widget.icon.IconID;
import de.garvovel.base.gui.widget.paint.Painter;
import de.garvovel.base.gui.widget.paint.PathPainter;

public class Check implements IconID
{
	private final float scaleA, scaleB, scaleC;


	public Check(float w, float h, float bar)
	{
		scaleA = w;
		scaleB = h;
		scaleC = bar;
	}

	@Override
	public void setup(Params params)
	{
		int w = params.scale(scaleA);
		int h = params.scale(scaleB);
		int bar = params.scale(scaleC);
		// With CHECK's 0.15, 0.45 and 0.85, the width is 1.3 and the height 1.0 times the scaled
		// size, so the mark is wider than tall.
		params.setBounds(h + bar, w + bar);
	}

	@Override
	public void draw(Painter painter, Params params)
	{
		int w = params.scale(scaleA);
		int h = params.scale(scaleB);

		PathPainter path = painter.path();
		path.begin();
		// The vertices run from the left tip up by w, then down to the inner crotch at x=h, up to
		// the top-right end, and across an end cap w wide. The last vertex is the bottom point;
		// the closing edge forms the short arm's underside.
		path.line(params.x, params.y + params.h - h);
		path.line(params.x + w, params.y + params.h - h - w);
		path.line(params.x + h, params.y + params.h - w - w);
		path.line(params.x + params.w - w, params.y);
		path.line(params.x + params.w, params.y + w);
		path.line(params.x + h, params.y + params.h);
		path.draw();
	}
}
