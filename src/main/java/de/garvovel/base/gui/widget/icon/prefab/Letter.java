/*
 * Draws the DEBUG icon as the letter D in the medium font, sized from an even fraction of the size
 * and anchored at the centre.
 */
package de.garvovel.base.gui.widget.icon.prefab;

import de.garvovel.base.gui.widget.icon.IconID;
import de.garvovel.base.gui.widget.paint.Painter;
import de.garvovel.msm2.gui.layout.type.FID;

public enum Letter implements IconID
{
	DEBUG;


	@Override
	public void setup(Params params)
	{
		params.applySize();
	}

	@Override
	public void draw(Painter painter, Params params)
	{
		final int cX = params.cx();
		final int cY = params.cy();

		// Font, size and gravity are set on the painter before the text call that uses them.
		painter.font(FID.MEDIUM);
		painter.textSize(params.even(0.9f));
		painter.gravity(17);
		painter.text().draw("D", cX, cY);
	}
}
