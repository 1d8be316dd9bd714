/*
 * Paints the highlight of an extended list entry from a CExtHighlight: either a coloured block
 * with a centred icon or text symbol, or a coloured status stripe with a faded fill. setup binds a
 * highlight and calls update, which pulls fresh colours and a symbol from it, caches them and
 * invalidates only when something changed. draw then paints only from those cached fields. One
 * static Painter is shared by all instances and is pointed at the given canvas on each draw.
 */
package de.garvovel.detail.ui.field;

import android.graphics.Canvas;
import android.view.Gravity;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.widget.drawable.ItemDrawable;
import de.garvovel.base.gui.widget.icon.IconID;
import de.garvovel.base.gui.widget.icon.prefab.BaseIcon;
import de.garvovel.base.gui.widget.paint.Painter;
import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.context.field.CExtHighlight;
import de.garvovel.msm2.gui.layout.type.FID;
import de.garvovel.msm2.gui.layout.type.RES;
import de.garvovel.msm2.gui.layout.type.VID;

public class UIExtHighlight extends ItemDrawable
{
	private static final Painter PAINTER = new Painter();

	/**
	 * The only symbol code that getIconID turns into an icon; every other symbol is drawn as text.
	 */
	private static final String SYMBOL_CHECK = "0xf00c";

	// # ###########################################################
	// # [ FIELDS ]
	// # ###########################################################

	private CExtHighlight highlight;
	/**
	 * Cached values from the last change; a colour of zero means unset and switches off that part
	 * of drawing.
	 */
	private int backgroundColor;
	private int symbolColor;
	private String symbol;
	/**
	 * Icon resolved when the symbol last changed, or null when the symbol is drawn as text.
	 */
	private IconID iconID;

	// # ###########################################################
	// # [ ITEMDRAWABLE ]
	// # ###########################################################

	public UIExtHighlight()
	{
		super(RES.ACCENT_ITEM);
	}

	// # ###########################################################
	// # [ REDRAW ]
	// # ###########################################################

	protected void setup(CExtHighlight highlight)
	{
		// Identity check: rebinding the same highlight does nothing, so callers wanting fresh
		// values call update directly.
		if (this.highlight != highlight)
		{
			this.highlight = highlight;
			update();
		}
	}

	protected void update()
	{
		if (highlight != null) highlight.update();

		// A null highlight yields zero colours and no symbol, which clears the cache and redraws
		// if anything was set before.
		int backgroundColor = 0, symbolColor = 0;
		String symbol = null;

		if (highlight != null)
		{
			backgroundColor = highlight.getBackgroundColor();
			symbolColor = highlight.getSymbolColor();
			symbol = highlight.getSymbol();
		}

		boolean redraw = backgroundColor != this.backgroundColor;
		redraw = redraw || symbolColor != this.symbolColor;
		redraw = redraw || Util.changed(symbol, this.symbol);

		if (redraw)
		{
			this.backgroundColor = backgroundColor;
			this.symbolColor = symbolColor;
			this.symbol = symbol;
			// Resolved from the raw symbol before any replacement below, so an unmatched code
			// leaves iconID null.
			iconID = getIconID(symbol);

			// Unknown icon codes are shown as a question mark
			if (Util.valid(symbol) && iconID == null && symbol.startsWith("0x"))
			{
				this.symbol = "?";
			}

			invalidateSelf();
		}
	}

	@Override
	public void draw(Canvas canvas)
	{
		super.draw(canvas);
		// Without a highlight only the base item drawable is painted.
		if (highlight == null) return;

		Painter p = PAINTER;
		p.setCanvas(canvas);
		// The highlight covers a fixed scaled width at the left edge and the full bounds height.
		int width = UI.scale(80);
		int height = getBounds().height();

		// Symbol mode needs both a non-zero symbol colour and a valid symbol; otherwise a non-zero
		// background alone selects the stripe mode.
		if (symbolColor != 0 && Util.valid(symbol))
		{
			if (backgroundColor != 0)
			{
				p.color(backgroundColor);
				p.shape().rect(0, 0, width, height);
			}

			p.color(symbolColor);

			if (iconID != null)
			{
				p.icon().scale(0.45f);
				p.icon().id(iconID);
				p.gravity(Gravity.CENTER);
				p.icon().draw(0, 0, width, height);
			}
			else
			{
				p.font(FID.MEDIUM);
				p.textSize(VID.TEXT_44);
				// Centred on the box midpoint, e.g. a scaled width of 160 and a height of 120 give
				// (80, 60).
				p.text().centred(symbol, (int) (width / 2f), (int) (height / 2f));
			}
		}
		else if (backgroundColor != 0)
		{
			// A solid bar of status width, then the rest of the box in the same colour at alpha
			// 48.
			int statusWidth = VID.DETAIL_ITEM_STATUS_W;
			p.color(backgroundColor);
			p.shape().rect(0, 0, statusWidth, height);
			p.alpha(48);
			p.shape().rect(statusWidth, 0, width - statusWidth, height);
		}
	}

	// # ###########################################################
	// # [ HELPERS ]
	// # ###########################################################

	private static IconID getIconID(String symbol)
	{
		// Only an exact match returns an icon; null and all other strings give null.
		if (SYMBOL_CHECK.equals(symbol)) return BaseIcon.CHECK;
		return null;
	}
}
