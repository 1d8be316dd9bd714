/*
 * Paints one weekday row of the week overview: a background when pressed or today, divider lines,
 * the weekday name and title in the left column, and the day's summary text on the right. It holds
 * only its index and fetches its PlannerDay from PlannerContext's week on every draw, so a redraw
 * is enough to show changed data. Drawing goes through one Painter shared by all rows, pointed at
 * the current canvas each time.
 */
package de.garvovel.feature.job_list.planner.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.layout.UIMath;
import de.garvovel.base.gui.widget.paint.Painter;
import de.garvovel.base.sys.util.Util;
import de.garvovel.feature.job_list.planner.context.PlannerContext;
import de.garvovel.feature.job_list.planner.context.PlannerDay;
import de.garvovel.msm2.gui.layout.type.FID;
import de.garvovel.msm2.gui.layout.type.RES;
import de.garvovel.msm2.gui.layout.type.SID;
import de.garvovel.msm2.gui.layout.type.VID;

public class WeekdayView extends View
{
	//STATE/////////////////////////////////////////////////////////////////////////////

	private static final Painter PAINTER = new Painter();

	/**
	 * Position 0 to 6 in the week; it picks the day, the colors and whether a bottom line is
	 * drawn.
	 */
	private final int index;

	//INIT/////////////////////////////////////////////////////////////////////////////

	private WeekdayView(Context context, int index)
	{
		super(context);
		this.index = index;
	}

	public static WeekdayView create(Context context, int index)
	{
		return UI.setup(new WeekdayView(context, index), UI.MATCH);
	}

	//VIEW/////////////////////////////////////////////////////////////////////////////

	@Override
	public void setPressed(boolean pressed)
	{
		// Redraws only when the pressed state flips, since onDraw paints the pressed background.
		if(isPressed() != pressed)
		{
			super.setPressed(pressed);
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		PlannerDay day = PlannerContext.INSTANCE.getWeek().getDay(index);

		int w = getWidth();
		int h = getHeight();
		int stroke = VID.DATE_PLANNER_STROKE;
		int tw = VID.DATE_PLANNER_TEXT_WIDTH;
		int margin = VID.DATE_PLANNER_SLOT_PADDING;
		int margins2 = margin * 2;

		Painter painter = PAINTER;
		painter.setCanvas(canvas);
		painter.gravity(Gravity.CENTER);

		//BACKGROUND
		if(isPressed())
		{
			// Pressed gives a solid focus background, while today uses the same color at alpha
			// 120.
			painter.color(RES.ACCENT_FOCUS);
			painter.shape().rect(0, 0, w, h);
		}
		else if (day.isToday())
		{
			painter.color(RES.ACCENT_FOCUS);
			painter.alpha(120);
			painter.shape().rect(0, 0, w, h);
		}

		painter.color(Color.LTGRAY);

		//BOTTOM
		if(index < 6)
		{
			// The last row, index 6, has no bottom line.
			painter.shape().rect(0, h - stroke, w, stroke);
		}

		//LEFT
		painter.shape().rect(tw, margin, stroke, h - margins2 - stroke);

		if(day.isToday())
		{
			painter.color(RES.ACCENT);
			// Today gets the accent SWITCH shape inside the time column, inset by margin on each
			// side.
			SID.SWITCH.draw(painter, margin, margin, tw - margins2, h - margins2 - stroke);
		}

		//MAIN TITLE
		painter.font(FID.MEDIUM);
		painter.textSize(VID.TEXT_56);
		// Indices 0 to 4 draw their weekday in the accent color, indices 5 and 6 in the lite
		// color.
		painter.color(index < 5 ? RES.ACCENT : RES.TEXT_LITE);
		// The weekday is centered in the time column at 32% of the height, the title at 70%.
		painter.text().draw(day.getWeekday(), tw / 2, UIMath.scale(h, 0.32f));

		//SUB TITLE
		painter.font(FID.REGULAR);
		painter.textSize(VID.TEXT_36);
		painter.color(index < 5 ? RES.TEXT_MEDIUM : RES.TEXT_LITE);
		painter.text().draw(day.getTitle(), tw / 2, UIMath.scale(h, 0.7f));

		//CONTENT
		if(Util.valid(day.getText()))
		{
			// Days with jobs use the accent color and the larger size; others are accent when
			// editable, lite otherwise, at size 36.
			if(day.hasJobs())
			{
				painter.color(RES.ACCENT);
				painter.textSize(VID.TEXT_40);
			}
			else
			{
				if(day.isEditable())
				{
					painter.color(RES.ACCENT);
				}
				else
				{
					painter.color(RES.TEXT_LITE);
				}
				painter.textSize(VID.TEXT_36);
			}

			// The summary is centered in the content area right of the time column.
			painter.text().draw(day.getText(), tw + (w - tw) / 2, h / 2);
		}
	}
}
