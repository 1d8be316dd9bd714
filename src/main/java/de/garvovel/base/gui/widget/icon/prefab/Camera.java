/*
 * Draws a camera: a body with rounded corners whose top edge rises into a flash housing shaped by
 * cosine curves, and a ring lens cut into the body. draw builds the body as one path of four
 * corner arcs plus two curved runs from drawCurved. It then paints a background circle and a
 * smaller foreground circle below the housing height.
 */
package de.garvovel.base.gui.widget.icon.prefab;

import de.garvovel.base.gui.widget.icon.IconID;
import de.garvovel.base.gui.widget.paint.Painter;
import de.garvovel.base.gui.widget.paint.PathPainter;

public class Camera implements IconID
{
	private static final float PI = 3.1415927f;


	@Override
	public void setup(Params params)
	{
		// Width is an even value from the 1.2222222 factor, so the body is wider than it is tall.
		params.setBounds(params.even(1.2222222f), params.size);
	}

	@Override
	public void draw(Painter painter, Params params)
	{
		int cx = params.cx();
		int eH = params.even(0.7f);
		int flashH = params.round(0.16f);
		int flashW = params.round(0.22f);
		int corner = params.round(0.14f);

		PathPainter path = painter.path();
		path.begin();
		// Corner arcs centred at corner+flashH reach up exactly to the housing line at flashH.
		float y = corner + flashH;
		path.arc(params.w - corner, y, corner, -90, 90);
		path.arc(params.w - corner, params.h - corner, corner, 0, 90);
		path.arc(corner, params.h - corner, corner, 90, 90);
		path.arc(corner, y, corner, 180, 90);
		// The left run starts at phase PI, where cos is -1, and climbs from flashH to 0. The right
		// run starts at phase 2*PI and falls back to flashH. The path joins their tops along y=0.
		drawCurved(path, cx - eH / 2f, 0, flashW, flashH, PI);
		drawCurved(path, cx + eH / 2f - flashW, 0, flashW, flashH, PI * 2f);
		path.draw();

		painter.background();
		painter.shape().circle(cx, (params.h - flashH) / 2 + flashH, params.scale(0.25f));

		painter.foreground();
		painter.shape().circle(cx, flashH + (params.h - flashH) / 2, params.scale(0.16f));
	}

	private static void drawCurved(PathPainter painter, float x, float y, float w, float h, float phi0)
	{
		// Uses about one point per two units of width, with a floor of three: w=11 gives 5 points
		// at steps 0, 0.25 … 1. The floor also keeps count-1 above zero.
		int count = (int) Math.max(w / 2f, 3);
		for (int i = 0; i < count; ++i)
		{
			float step = (float) i / (count - 1);
			painter.line(step * w + x, y + h - (1f + (float) Math.cos(step * PI + phi0)) / 2f * h);
		}
	}
}
