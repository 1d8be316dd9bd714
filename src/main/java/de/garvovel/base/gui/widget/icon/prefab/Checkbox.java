/*
 * Draws a checkbox or a radio button, each selected or not, inside an even square. The checkbox
 * style frames a rounded rectangle and adds an inset frame when selected. The radio style paints a
 * foreground circle, covers its inside in the background colour to leave a pen-wide ring, and for
 * the selected state adds a smaller foreground dot.
 */
package de.garvovel.base.gui.widget.icon.prefab;

import de.garvovel.base.gui.layout.UIMath;
import de.garvovel.base.gui.widget.icon.IconID;
import de.garvovel.base.gui.widget.paint.Painter;

public class Checkbox implements IconID
{
	private final Style style;
	private final boolean selected;
	private final float scaleA, scaleB;


	public Checkbox(Style style, boolean selected, float scaleA, float scaleB)
	{
		this.style = style;
		this.selected = selected;
		this.scaleA = scaleA;
		this.scaleB = scaleB;
	}

	@Override
	public void setup(Params params)
	{
		params.setBounds(params.even());
	}

	@Override
	public void draw(Painter painter, Params params)
	{
		int w = params.w;
		int h = params.h;
		int corner = params.round(scaleA);
		int pen = params.round(scaleB);

		if (style == Style.CHECKBOX)
		{
			painter.path().frame(0, 0, w, h, corner, pen);

			if (selected)
			{
				// The inset is two pens on each side, so the size shrinks by four pens. With pen 2
				// and w 24, it starts at 4 and is 16 wide, and its corner shrinks by 4 too.
				final int delta = pen * 2;
				painter.path().frame(delta, delta, w - pen * 4, h - pen * 4, corner - delta);
			}
		} else
		{
			// The radius comes from params.size, while the centre comes from w and h, so the
			// circle sits in the middle of the bounds.
			final int mX = params.size / 2;
			final int mY = w / 2;
			final int mZ = h / 2;
			painter.path().circle(mY, mZ, mX);
			painter.background();
			painter.path().circle(mY, mZ, mX - pen);
			if (selected)
			{
				painter.foreground();
				painter.path().circle(mY, mZ, mX - UIMath.scale(pen, 2.5f));
			}
		}
	}


	public enum Style
	{
		CHECKBOX,
		RADIO,
	}
}
