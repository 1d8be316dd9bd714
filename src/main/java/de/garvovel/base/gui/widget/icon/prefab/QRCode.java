/*
 * Draws a stylised QR code on a 7 by 7 grid. Three 3-cell finder blocks take three corners, and
 * five single cells fill the fourth corner block.
 */
package de.garvovel.base.gui.widget.icon.prefab;

import de.garvovel.base.gui.widget.icon.IconID;
import de.garvovel.base.gui.widget.paint.Painter;

public class QRCode implements IconID
{
	@Override
	public void setup(Params params)
	{
		// Rounds the size down to a multiple of 7 so cells are whole: size 30 gives 28 and a cell
		// of 4.
		params.setBounds(params.size / 7 * 7);
	}

	@Override
	public void draw(Painter painter, Params params)
	{
		int cell = params.w / 7;
		int x = params.x;
		int y = params.y;
		painter.shape().rect(x, y, cell * 3, cell * 3, cell);
		painter.shape().rect(x, y + cell * 4, cell * 3, cell * 3, cell);
		painter.shape().rect(x + cell * 4, y, cell * 3, cell * 3, cell);

		// Cells at (4,4), (6,4), (5,5), (4,6) and (6,6) form the corners and centre of the last 3
		// by 3 block.
		painter.shape().rect(x + cell * 4, y + cell * 4, cell, cell);
		painter.shape().rect(x + cell * 6, y + cell * 4, cell, cell);
		painter.shape().rect(x + cell * 5, y + cell * 5, cell, cell);
		painter.shape().rect(x + cell * 4, y + cell * 6, cell, cell);
		painter.shape().rect(x + cell * 6, y + cell * 6, cell, cell);
	}
}
