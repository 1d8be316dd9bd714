/*
 * Draws one or more chevrons pointing left, right, up or down. Each point is given in a
 * left-pointing frame, with the first coordinate along the row and the second across it. The
 * helper to mirrors that frame for R and D and swaps the axes for U and D before adding the point.
 * setup and draw compute the same row length rW, so the bounds match the drawn shape.
 */
package de.garvovel.base.gui.widget.icon.prefab;

import de.garvovel.base.gui.widget.icon.IconID;
import de.garvovel.base.gui.widget.paint.Painter;
import de.garvovel.base.gui.widget.paint.PathPainter;

public class Chevron implements IconID
{
	private final Align align;
	private final int count;
	private final float scaleA, scaleB, scaleC;
	private final boolean swap, mirror;


	public Chevron(Align align, float h, float bar)
	{
		this(align, 1, h, bar, 0f);
	}

	public Chevron(Align align, int count, float h, float bar, float delta)
	{
		this.align = align;
		this.count = count;
		scaleA = h;
		scaleB = bar;
		scaleC = delta;

		// D needs both flags: it is mirrored, then turned so the row runs vertically.
		swap = align == Align.U || align == Align.D;
		mirror = align == Align.R || align == Align.D;
	}

	@Override
	public void setup(Params params)
	{
		int h = params.scale(scaleA);
		int bar = params.scale(scaleB);
		int delta = params.scale(scaleC);

		// One chevron spans h+bar, and each further one adds two bars plus the gap delta. With
		// scaled h=20, bar=6, delta=11 and count 2, rW = 26+23 = 49.
		int rW = h + bar + (count - 1) * (bar + bar + delta);
		if (align == Align.L || align == Align.R)
			params.setBounds(rW, h + h);
		else
			params.setBounds(h + h, rW);
	}

	@Override
	public void draw(Painter painter, Params params)
	{
		int h = params.scale(scaleA);
		int bar = params.scale(scaleB);
		int delta = params.scale(scaleC);

		// The mirror axis is the extent of the whole row.
		int rW = h + bar + (count - 1) * (bar + bar + delta);

		PathPainter path = painter.path();
		for (int i = 0; i < count; ++i)
		{
			path.begin();

			int offsetX = 0;
			int offsetY = 0;
			if (i > 0)
				offsetY = i * (bar + bar + delta);

			// The outline starts at the tip (0, h), goes to the arm end at across 0, and steps in
			// by bar. It returns to the inner tip at along 2*bar, then mirrors the arm to across
			// 2h.
			to(path, rW, offsetY, offsetX + h);
			to(path, rW, offsetY + h, offsetX);
			to(path, rW, offsetY + h + bar, offsetX + bar);
			to(path, rW, offsetY + bar + bar, offsetX + h);
			to(path, rW, offsetY + h + bar, offsetX + h + h - bar);
			to(path, rW, offsetY + h, offsetX + h + h);

			path.draw();
		}
	}

	private void to(PathPainter painter, int extent, float x, float y)
	{
		// The mirror always flips the along-row coordinate first; only afterwards are the
		// coordinates swapped.
		if (swap)
		{
			if (mirror)
				x = extent - x;
			float tmp = x;
			x = y;
			y = tmp;
		} else
		{
			if (mirror)
				x = extent - x;
		}
		painter.line(x, y);
	}


	public enum Align
	{
		L,
		R,
		U,
		D,
	}
}
