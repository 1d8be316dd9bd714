/*
 * Draws a refresh symbol: a ring split by a horizontal background band into two arcs, each ending
 * in a triangular arrowhead at the band. Switching back to foreground before the path paints the
 * heads over the cut.
 */
package de.garvovel.base.gui.widget.icon.prefab;

import de.garvovel.base.gui.widget.icon.IconID;
import de.garvovel.base.gui.widget.paint.Painter;
import de.garvovel.base.gui.widget.paint.PathPainter;

public class Refresh implements IconID
{
	@Override
	public void setup(Params params)
	{
		params.applySize();
	}

	@Override
	public void draw(Painter painter, Params params)
	{
		final int radius = params.scale(0.5f);
		final int diam = params.round(0.2f);
		final int arrowO = params.round(0.4f);
		final int handle = params.even(0.12f);

		final int cX = params.cx();
		final int cY = params.cy();

		painter.shape().circle(cX, cY, radius);
		painter.background();
		painter.shape().circle(cX, cY, radius - diam);
		// The band spans the full diameter, is handle high and is centred on cY, splitting the
		// ring into upper and lower halves.
		painter.shape().rect(cX - radius, cY - handle / 2, radius * 2, handle);
		painter.foreground();

		final PathPainter path = painter.path();
		path.begin();
		// The upper head is a right triangle with legs arrowO at the right end just above the
		// band. The lower head is its mirror through the centre, at the left just below.
		path.move(cX + radius - arrowO, cY - handle / 2);
		path.line(cX + radius, cY - handle / 2 - arrowO);
		path.line(cX + radius, cY - handle / 2);
		path.move(cX - radius + arrowO, cY + handle / 2);
		path.line(cX - radius, cY + handle / 2 + arrowO);
		path.line(cX - radius, cY + handle / 2);
		path.draw();
	}
}
