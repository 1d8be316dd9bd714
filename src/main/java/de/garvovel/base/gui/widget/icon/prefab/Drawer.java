/*
 * Draws three stacked bars with rounded corners, full width for a menu button or narrow for
 * ellipses. setup and draw derive the bar height bH and the gap norm identically, so the stack
 * fills the height set in setup.
 */
package de.garvovel.base.gui.widget.icon.prefab;

import de.garvovel.base.gui.widget.icon.IconID;
import de.garvovel.base.gui.widget.paint.Painter;

public class Drawer implements IconID
{
	private final Type type;


	public Drawer(Type type)
	{
		this.type = type;
	}

	@Override
	public void setup(Params params)
	{
		final int bH = params.scale(0.2f);
		final int norm = params.round(0.17f);
		// Three bars and two gaps: bH=4 and norm=3 give 18, and the third bar's top at 2*4+2*3 =
		// 14 ends exactly at 18.
		final int bTot = bH * 3 + norm * 2;
		if (type == Type.MENU)
			params.setBounds(params.size, bTot);
		else
			params.setBounds(params.round(0.22f), bTot);
	}

	@Override
	public void draw(Painter painter, Params params)
	{
		final int bH = params.scale(0.2f);
		final int norm = params.round(0.17f);
		final int round = params.round(0.04f);

		painter.path().frame(0, 0, params.w, bH, round);
		painter.path().frame(0, bH + norm, params.w, bH, round);
		painter.path().frame(0, bH * 2 + norm * 2, params.w, bH, round);
	}


	public enum Type
	{
		MENU,
		ELLIPSES,
	}
}
