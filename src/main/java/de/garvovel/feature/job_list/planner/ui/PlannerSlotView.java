/*
 * A text row for one planner slot that paints, on top of its text, a time column, the slot's
 * times, an optional plus sign and overlap markers. setSlot stores the slot and separator flag
 * that onDraw reads, and sets the minimum height from the slot's duration. onDraw uses one Painter
 * shared by all instances and points it at the current canvas on each draw. Colors depend on
 * whether the slot has text and whether it overlaps its neighbours.
 */
package de.garvovel.feature.job_list.planner.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.layout.UIMath;
import de.garvovel.base.gui.widget.paint.Painter;
import de.garvovel.base.gui.widget.paint.PathPainter;
import de.garvovel.feature.job_list.planner.context.PlannerSlot;
import de.garvovel.msm2.gui.layout.type.FID;
import de.garvovel.msm2.gui.layout.type.RES;
import de.garvovel.msm2.gui.layout.type.SID;
import de.garvovel.msm2.gui.layout.type.TID;
import de.garvovel.msm2.gui.layout.type.VID;

public class PlannerSlotView extends TextView
{
	//STATE/////////////////////////////////////////////////////////////////////////////

	private static final Painter PAINTER = new Painter();

	/**
	 * Read on every draw; null draws only the separator, if enabled.
	 */
	private PlannerSlot slot;
	private boolean drawSeparator;

	//INIT/////////////////////////////////////////////////////////////////////////////

	private PlannerSlotView(Context context)
	{
		super(context);
	}

	public static PlannerSlotView create(Context context)
	{
		// Rows fill the width and wrap their height, using the planner slot text style.
		return UI.setup(new PlannerSlotView(context), UI.MATCH_WRAP, TID.DATE_PLANNER_SLOT);
	}

	public void setSlot(PlannerSlot slot, boolean drawSeparator)
	{
		// Text and minimum height are redone only when a different slot object arrives; a null
		// slot keeps the old text.
		if (this.slot != slot)
		{
			this.slot = slot;
			if (slot != null)
			{
				setText(slot.text);
			}

			setMinimumHeight(calculateMinHeight(slot));
		}

		// Always updated, because a recycled row can move to or from the last position.
		this.drawSeparator = drawSeparator;
	}

	//VIEW/////////////////////////////////////////////////////////////////////////////

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		Painter painter = PAINTER;
		// The shared painter is pointed at this canvas before any drawing, and each shape below
		// sets its own color first.
		painter.setCanvas(canvas);

		int w = getWidth();
		int h = getHeight();
		int stroke = VID.DATE_PLANNER_STROKE;
		int margin = VID.DATE_PLANNER_SLOT_PADDING;
		int tw = VID.DATE_PLANNER_TEXT_WIDTH;

		boolean overlapBefore = slot != null && slot.isOverlappingBefore();
		boolean overlapAfter = slot != null && slot.isOverlappingAfter();

		if (slot != null)
		{
			painter.color(Color.LTGRAY);
			// Vertical divider at x = tw, from margin down to h - margin - stroke, splitting the
			// time column from the content.
			painter.shape().rect(tw, margin, stroke, h - margin * 2 - stroke);

			if (slot.from != null)
			{
				painter.font(FID.REGULAR);
				painter.gravity(Gravity.CENTER);
				painter.textSize(VID.TEXT_44);

				if (slot.text != null)
				{
					// A slot with text uses the overlap color when it overlaps, otherwise the
					// enabled color; a slot without text uses the default time color.
					painter.color(slot.isOverlapping() ? RES.PLANNER_TIME_OVERLAP : RES.PLANNER_TIME_ENABLED);
				}
				else
				{
					painter.color(RES.PLANNER_TIME_DEFAULT);
				}

				if (slot.to != null)
				{
					// sep is a band derived from the text size: from is centered sep/2 below the
					// top and to sep/2 above the bottom.
					int sep = UIMath.scale(painter.textSize(), 2.25f);
					painter.text().draw(slot.from, tw / 2, sep/ 2);
					painter.text().draw(slot.to, tw / 2, h - sep / 2);

					// The connecting bar fills what is left of the height after both bands and is
					// centered; it is skipped when that is 1 or less, including negative.
					int seph = h - sep * 2;
					if (seph > 1)
					{
						painter.shape().rect(tw / 2 - stroke / 2, h / 2 - seph / 2, stroke, seph);
					}
				}
				else
				{
					painter.text().draw(slot.from, tw /2 , h / 2);

					if (slot.clickable)
					{
						// x is the middle of the content area right of the time column, tw + (w -
						// tw) / 2.
						int sw = (w - tw) / 2;
						int x = tw + sw;
						int y = h / 2;

						// plus sign
						int even = UIMath.even(stroke);
						// Two bars, each 8 times the even stroke long and one stroke thick,
						// crossing at (x, y).
						painter.shape().rect(x - even / 2, y - even * 4, even, even * 8);
						painter.shape().rect(x - even * 4, y - even / 2, even * 8, even);

						int cw = UI.even(140);
						int ch = UI.even(86);
						// Draws the SWITCH shape in a cw by ch box centered on the plus sign.
						SID.SWITCH.draw(painter, x - cw / 2, y - ch / 2, cw, ch);
					}
				}
			}
		}

		if (drawSeparator)
		{
			// The bottom line takes the overlap color when this slot overlaps the next one.
			if(overlapAfter)
			{
				painter.color(RES.PLANNER_TIME_OVERLAP);
			}
			else
			{
				painter.color(Color.LTGRAY);
			}

			painter.shape().rect(0, h - stroke, w, stroke);
		}

		if(overlapBefore || overlapAfter)
		{
			painter.color(RES.PLANNER_TIME_OVERLAP);

			PathPainter p = painter.path();
			// Overlap markers sit at 82% of the row's width.
			int center = UIMath.scale(w, 0.82f);
			int sa = UIMath.round(stroke, 2.7f);

			if(overlapBefore)
			{
				// y0 = -stroke / 2 puts the path half above the top edge; it reaches sa + stroke
				// down and is symmetric about center.
				int y0 = -stroke / 2;
				int y1 = y0 + sa;
				int y2 = y1 + stroke;
				int y3 = y0 + stroke;
				int xm0 = center - stroke;
				int xm1 = xm0 - sa;
				int xp0 = xm0 + stroke * 2;
				int xp1 = xp0 + sa;

				p.begin();
				p.line(xm0, y0);
				p.line(xm1, y1);
				p.line(center - sa, y2);
				p.line(center, y3);
				p.line(center + sa, y2);
				p.line(xp1, y1);
				p.line(xp0, y0);
				p.draw();
			}

			if(overlapAfter)
			{
				// Mirrors the top marker on the bottom edge, with every y offset subtracted from h
				// - stroke / 2 instead of added.
				int y0 = h - stroke / 2;
				int y1 = y0 - sa;
				int y2 = y1 - stroke;
				int y3 = y0 - stroke;
				int xm0 = center - stroke;
				int xm1 = xm0 - sa;
				int xp0 = xm0 + stroke * 2;
				int xp1 = xp0 + sa;

				p.begin();
				p.line(xm0, y0);
				p.line(xm1, y1);
				p.line(center - sa, y2);
				p.line(center, y3);
				p.line(center + sa, y2);
				p.line(xp1, y1);
				p.line(xp0, y0);
				p.draw();
			}
		}
	}

	//UTIL/////////////////////////////////////////////////////////////////////////////

	private static int calculateMinHeight(PlannerSlot slot)
	{
		// end - start is divided by 15 and clamped to 1..4 before scaling. For example, 45 gives 3
		// times the base height, and 0, negative or short spans, or no slot, give 1.
		int duration = slot != null ? slot.end - slot.start : 0;
		return UIMath.scale(UI.scale(160), UIMath.clamp(duration / 15.0f, 1.0f, 4.0f));
	}


}
