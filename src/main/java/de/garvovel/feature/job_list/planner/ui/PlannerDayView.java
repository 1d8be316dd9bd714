/*
 * Shows the selected day's slots as a list, or a centered "no jobs" text when the day has no
 * slots. onCreate builds the adapter over the shared items list and stacks the list and the info
 * text in a frame. update refills items from PlannerContext's selected day and switches which of
 * the two views is visible. A tap on an enabled row hands its slot to
 * PlannerController.onAddButtonClick. onCreate must run before update or a click, since both use
 * the adapter and views it creates.
 */
package de.garvovel.feature.job_list.planner.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.widget.Layer;
import de.garvovel.base.gui.widget.Parent;
import de.garvovel.feature.job_list.planner.PlannerController;
import de.garvovel.feature.job_list.planner.context.PlannerContext;
import de.garvovel.feature.job_list.planner.context.PlannerDay;
import de.garvovel.feature.job_list.planner.context.PlannerSlot;
import de.garvovel.msm2.R;
import de.garvovel.msm2.gui.layout.type.RES;
import de.garvovel.msm2.gui.layout.type.TID;

import java.util.ArrayList;
import java.util.List;

public class PlannerDayView extends Layer implements AdapterView.OnItemClickListener
{
	//STATE/////////////////////////////////////////////////////////////////////////////

	private final List<PlannerSlot> items = new ArrayList<>();

	/**
	 * Wraps the items list itself, so edits to items reach the ListView only after
	 * notifyDataSetChanged.
	 */
	private Adapter adapter;

	private ListView listView;
	private TextView infoView;

	//INIT/////////////////////////////////////////////////////////////////////////////

	public PlannerDayView(Parent parent)
	{
		super(parent);
	}

	//EVENT/////////////////////////////////////////////////////////////////////////////

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
	{
		// The position indexes the same items list; rows that Adapter.isEnabled reports as
		// disabled are not delivered here as clicks.
		PlannerController.INSTANCE.onAddButtonClick(adapter.getItem(position));
	}

	//LAYER/////////////////////////////////////////////////////////////////////////////

	@Override
	public void update()
	{
		PlannerDay day = PlannerContext.INSTANCE.getSelectedDay();
		// With no selected day nothing changes, and the list or info text keeps its previous
		// state.
		if (day != null)
		{
			List<PlannerSlot> slotList = day.getSlots();

			// An empty or null slot list leaves items untouched, so the previous day's slots stay
			// in the adapter but hidden.
			if(slotList != null && !slotList.isEmpty())
			{
				items.clear();
				items.addAll(slotList);
				adapter.notifyDataSetChanged();

				listView.setVisibility(ListView.VISIBLE);
				infoView.setVisibility(TextView.GONE);

				// Scrolls back to the first slot each time the list is refilled.
				listView.setSelection(0);
			}
			else
			{
				listView.setVisibility(ListView.GONE);
				infoView.setVisibility(TextView.VISIBLE);
			}
		}
	}

	//UTIL/////////////////////////////////////////////////////////////////////////////

	@Override
	protected void onCreate()
	{
		setLayout(Type.FRAME, UI.MATCH);

		adapter = new Adapter(activity(), items);

		listView = list(UI.MATCH);
		listView.setVerticalScrollBarEnabled(false);
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);
		// The list starts hidden, with the info text showing, until update finds slots.
		listView.setVisibility(ListView.GONE);
		listView.setDividerHeight(0);
		// Removes the ListView's own dividers; PlannerSlotView draws its own separator line.
		listView.setDivider(null);
		addView(listView);

		infoView = text(UI.MATCH, TID.DIALOG_TEXT);
		infoView.setText(R.string.planner_no_jobs_today);
		infoView.setGravity(Gravity.CENTER);
		addView(infoView);
	}

	//CLASS/////////////////////////////////////////////////////////////////////////////

	private static class Adapter extends ArrayAdapter<PlannerSlot>
	{
		public Adapter(Context context, List<PlannerSlot> items)
		{
			super(context, 0, items);
		}

		/**
		 * A null slot or one whose clickable flag is false turns the row off, so it cannot be
		 * tapped.
		 */
		@Override
		public boolean isEnabled(int position)
		{
			PlannerSlot slot = getItem(position);
			return slot != null && slot.clickable;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			PlannerSlotView view;

			if (convertView != null)
			{
				// The cast holds because every view this adapter hands out is created below as a
				// PlannerSlotView.
				view = (PlannerSlotView)convertView;
			}
			else
			{
				view = PlannerSlotView.create(getContext());
				view.setBackground(RES.DETAIL_ITEM.drawable());
			}

			// Every row except the last gets a separator: with 3 slots, positions 0 and 1 draw one
			// and position 2 does not.
			view.setSlot(getItem(position), position < getCount() - 1);
			return view;
		}
	}
}
