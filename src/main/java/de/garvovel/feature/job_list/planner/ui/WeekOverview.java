/*
 * A vertical column of seven WeekdayViews, one per weekday index 0 to 6. update enables each row
 * by PlannerContext.isSelectable and redraws it, and a tap passes the row's index tag to
 * PlannerController.onDayClick.
 */
package de.garvovel.feature.job_list.planner.ui;

import android.view.View;
import android.view.ViewGroup;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.widget.Layer;
import de.garvovel.base.gui.widget.Parent;
import de.garvovel.feature.job_list.planner.PlannerController;
import de.garvovel.feature.job_list.planner.context.PlannerContext;

public class WeekOverview extends Layer implements View.OnClickListener
{

	//INIT/////////////////////////////////////////////////////////////////////////////

	public WeekOverview(Parent parent)
	{
		super(parent);
	}

	//LAYER/////////////////////////////////////////////////////////////////////////////

	@Override
	public void update()
	{
		ViewGroup viewGroup = layout();
		// Child position equals the day index, because onCreate adds the seven rows in order and
		// nothing else.
		for (int i = 0; i < viewGroup.getChildCount(); i++)
		{
			View view = viewGroup.getChildAt(i);
			view.setEnabled(PlannerContext.INSTANCE.isSelectable(i));
			view.invalidate();
		}
	}

	//EVENT/////////////////////////////////////////////////////////////////////////////

	@Override
	public void onClick(View view)
	{
		// The tag is the Integer index set in onCreate.
		PlannerController.INSTANCE.onDayClick((Integer)view.getTag());
	}

	//UTIL/////////////////////////////////////////////////////////////////////////////

	@Override
	protected void onCreate()
	{
		setLayout(Type.VERTICAL, UI.MATCH);

		for (int i = 0; i < 7; i++)
		{
			WeekdayView view = WeekdayView.create(activity(), i);
			// Equal weights give all seven rows the same height.
			UI.weight(view, 1.0f);
			view.setOnClickListener(this);
			view.setTag(i);

			addView(view);
		}
	}
}
