/*
 * Draws a magnifying glass. A handle is drawn first, then a foreground circle of radius rO at (rO,
 * rO) with a background circle of radius rI on top, which leaves a ring.
 */
package de.garvovel.base.gui.widget.icon.prefab;

import de.garvovel.base.gui.widget.icon.IconID;
import de.garvovel.base.gui.widget.paint.Painter;
import de.garvovel.base.gui.widget.paint.PathPainter;

public class Search implements IconID
{
	@Override
	public void setup(Params params)
	{
		params.applySize();
	}

	@Override
	public void draw(Painter painter, Params params)
	{
		final int rO = params.round(0.4f);
		final int rI = params.round(0.25f);
		final int bar = params.round(0.075f);
		final int arm = rO / 2;
		// 0.707 approximates sin(45°), offsetting the handle edges diagonally
		final int armO = Math.round(0.707f * bar);

		PathPainter path = painter.path();
		path.begin();
		// The handle is a bar-wide band along the 45 degree diagonal from (arm, arm), ending in a
		// half circle of radius bar at the bottom-right corner.
		path.line(arm + armO, arm - armO);
		path.arc(params.w - bar, params.h - bar, bar, -45, 180);
		path.line(arm - armO, arm + armO);
		path.draw();
		// Painted after the handle, so the lens covers the handle's inner end.
		painter.shape().circle(rO, rO, rO);
		painter.background();
		painter.shape().circle(rO, rO, rI);
	}
}
