/*
 * Draws an X from two bar-thick diagonal strokes in a square. Each stroke is a four-point subpath
 * begun with move.
 */
package de.garvovel.base.gui.widget.icon.prefab;

import de.garvovel.base.gui.widget.icon.IconID;
import de.garvovel.base.gui.widget.paint.Painter;
import de.garvovel.base.gui.widget.paint.PathPainter;

public class Cross implements IconID
{
	private final float scaleA, scaleB;


	public Cross(float h, float bar)
	{
		scaleA = h;
		scaleB = bar;
	}

	@Override
	public void setup(Params params)
	{
		int h = params.scale(scaleA);
		int bar = params.scale(scaleB);
		// The side is 2h+2bar; CROSS's 0.35 and 0.15 give 0.7+0.3 = 1 times the scaled size.
		params.setBounds(h + h + bar + bar);
	}

	@Override
	public void draw(Painter painter, Params params)
	{
		int x = params.x;
		int y = params.y;
		int w = params.w;
		int h = params.h;
		int bar = params.scale(scaleB);

		PathPainter path = painter.path();
		path.begin();
		// Each stroke is a parallelogram whose ends sit bar away from the box corners. The first
		// runs top-left to bottom-right, the second bottom-left to top-right.
		path.move(x, y + bar);
		path.line(x + bar, y);
		path.line(x + w, y + h - bar);
		path.line(x + w - bar, y + h);
		path.move(x + bar, y + h);
		path.line(x, y + h - bar);
		path.line(x + w - bar, y);
		path.line(x + w, y + bar);
		path.draw();
	}
}
