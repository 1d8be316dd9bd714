/*
 * Shows today's timesheet as a list of start, end and break rows, with one button that records the
 * next marker. update pulls today's markers from TimesheetContext into the shared markers list,
 * which the adapter reads directly. It also switches between the list, the empty-state info text
 * and the progress spinner. The button calls TimesheetController.append, which calls showProgress
 * while a location is fetched and update again once the marker is stored. Each row is a custom
 * View that paints itself with Painter.
 */
package de.garvovel.feature.job_list.timesheet;

import android.content.Context;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.garvovel.base.gui.activity.BaseActivity;
import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.layout.UIMath;
import de.garvovel.base.gui.layout.type.UIRect;
import de.garvovel.base.gui.widget.Base;
import de.garvovel.base.gui.widget.group.BaseLinearLayout;
import de.garvovel.base.gui.widget.paint.Painter;
import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.context.field.CDateUtil;
import de.garvovel.detail.ui.util.UIIcon;
import de.garvovel.feature.FeatureDialog;
import de.garvovel.msm2.R;
import de.garvovel.msm2.gui.layout.type.FID;
import de.garvovel.msm2.gui.layout.type.RES;
import de.garvovel.msm2.gui.layout.type.RID;
import de.garvovel.msm2.gui.layout.type.TID;
import de.garvovel.msm2.gui.layout.type.VID;
import de.garvovel.msm2.util.date.DateFormat;

import java.util.ArrayList;
import java.util.List;

public class TimesheetDialog extends FeatureDialog {

	private static final String TYPE_START = Util.string(R.string.timesheet_type_start);
	private static final String TYPE_END = Util.string(R.string.timesheet_type_end);

	private Adapter adapter;
	private ListView listView;
	private ProgressBar progress;
	private TextView info;
	private TextView button;

	/**
	 * Backing list of the adapter, refilled in place by getMarkers, so notifyDataSetChanged is
	 * enough to show new content. A null element stands for a break between entries.
	 */
	private final List<TimesheetData.Marker> markers = new ArrayList<>(8);

	public TimesheetDialog(BaseActivity activity) {
		super(activity);
	}

	@Override
	public void update() {
		long today = CDateUtil.getToday();
		setSubTitle(DateFormat.TIMESHEET_DAY.format(today));
		// Hides the spinner left by showProgress; the button is re-enabled further down on every
		// path.
		progress.setVisibility(View.GONE);
		TimesheetContext.INSTANCE.getMarkers(markers, today);
		if (!markers.isEmpty()) {
			adapter.notifyDataSetChanged();
			listView.setVisibility(View.VISIBLE);
			// Scrolls to the newest marker.
			listView.setSelection(markers.size() - 1);
			info.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.GONE);
			info.setText(R.string.timesheet_info);
			info.setVisibility(View.VISIBLE);
		}
		button.setEnabled(true);
		// The last element is never null, because getMarkers only inserts a null before a start
		// marker.
		TimesheetData.Marker last = !markers.isEmpty() ? markers.get(markers.size() - 1) : null;
		// Example: after a start marker the next press ends the entry, after an end it starts a
		// new one, and with no markers the initial-start label is shown.
		if (last != null && last.start) {
			button.setText(R.string.timesheet_end);
		} else if (last != null) {
			button.setText(R.string.timesheet_start);
		} else {
			button.setText(R.string.timesheet_start_init);
		}
	}

	public void showProgress() {
		// The button stays disabled until update runs, so no second location request can start
		// while one is pending.
		button.setEnabled(false);
		listView.setVisibility(View.GONE);
		progress.setVisibility(View.VISIBLE);
		info.setVisibility(View.VISIBLE);
		info.setText(R.string.timesheet_progress);
	}

	@Override
	public void onClick(View view) {
		if (view == button) {
			TimesheetController.append();
		} else {
			super.onClick(view);
		}
	}

	@Override
	protected void onCreate(Base base, LinearLayout root) {

		setMainTitle(R.string.timesheet_title);

		// The weighted main area takes the space above the button and centres the list, spinner
		// and info text vertically.
		BaseLinearLayout main = base.vertical(UI.MATCH);
		UI.weight(main, 1);
		root.addView(main);
		main.setGravity(Gravity.CENTER_VERTICAL);

		adapter = new Adapter(base, markers);
		listView = base.list(UI.MATCH_WRAP);
		listView.setScrollbarFadingEnabled(false);
		listView.setAdapter(adapter);
		listView.setVisibility(View.GONE);
		listView.setDividerHeight(0);
		listView.setDivider(null);
		main.addView(listView);

		UIRect progressRect = new UIRect(UI.even(140));
		progressRect.gravity = Gravity.CENTER_HORIZONTAL;
		progressRect.b = UI.scale(64);
		progress = base.progress(progressRect);
		progress.setVisibility(View.GONE);
		main.addView(progress);

		info = base.text(UI.MATCH_WRAP, TID.WINDOW_INFO);
		info.setVisibility(View.GONE);
		main.addView(info);

		button = base.text(RID.WINDOW_BUTTON, TID.ACCENT_BUTTON);
		button.setOnClickListener(this);
		// The button is added to root rather than main, so it stays below the weighted area.
		UI.margin(button, 0, VID.WINDOW_BUTTON_MARGIN_BOTTOM / 2, 0, VID.WINDOW_BUTTON_MARGIN_BOTTOM);
		UI.gravity(button, Gravity.CENTER_HORIZONTAL);
		root.addView(button);

	}

	@Override
	protected boolean hasSubHeader() {
		return true;
	}

	//#######################################################################

	private static class Entry extends View {

		/**
		 * A row view drawn entirely in onDraw: a marker row, or a break row when the marker is
		 * null.
		 */
		private static final String BREAK = Util.string(R.string.timesheet_break);

		private TimesheetData.Marker marker;
		private int index;

		public Entry(Context context) {
			super(context);
		}

		public void setup(TimesheetData.Marker marker, int index) {
			// Stores the new marker and index and redraws only when the row is bound to a
			// different marker object.
			if (this.marker != marker) {
				this.marker = marker;
				this.index = index;
				invalidate();
			}	
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			int width = getWidth();
			int height = getHeight();
			int strokeWidth = VID.LINE_HEIGHT;
			Painter painter = Painter.getInstance(canvas);
			if (marker != null) {
				String type = marker.start ? TYPE_START : TYPE_END;
				painter.font(FID.REGULAR);
				painter.color(RES.TEXT_DARK);
				painter.textSize(VID.TEXT_42);
				painter.gravity(Gravity.START | Gravity.CENTER_VERTICAL);
				// The type label starts at 20% of the width and the time at 60%, both centred
				// vertically.
				painter.text().draw(type, UIMath.scale(width, 0.2f), height / 2);
				painter.text().draw(marker.time_ger, UIMath.scale(width, 0.6f), height / 2);
				if (marker.gps()) {
					// The GPS icon takes a square at the right edge, with a side derived by
					// UIMath.even from 1.4 times the row height.
					int iconSize = UIMath.even(height, 1.4f);
					painter.color(RES.ACCENT);
					painter.gravity(Gravity.CENTER);
					painter.icon().id(UIIcon.TARGET);
					painter.icon().scale(0.35f);
					painter.icon().draw(width - iconSize, 0, iconSize, height);
				}
				painter.color(RES.LIST_LINE);
				// Only the first row draws a top line, so lines are not doubled between rows;
				// every row draws its own bottom line.
				if (this.index == 0) {
					painter.shape().rect(0, 0, width, strokeWidth);
				}
				painter.shape().rect(0, height - strokeWidth, width, strokeWidth);
			} else {
				// Break row: an accent fill above the bottom stroke, with the break text centred
				// inside it.
				painter.color(RES.ACCENT);
				painter.shape().rect(0, 0, width, height - strokeWidth);
				painter.color(RES.WHITE);
				painter.font(FID.MEDIUM);
				painter.textSize(VID.TEXT_36);
				painter.text().centred(BREAK, width / 2f, (height - strokeWidth) / 2f);
			}
		}

	}

	private static class Adapter extends ArrayAdapter<TimesheetData.Marker> {

		public Adapter(Base base, List<TimesheetData.Marker> items) {
			// The resource id is never used, because getView builds its own Entry views.
			super(base.activity(), -1, items);
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			Entry entry;
			if (view != null) {
				// Recycled views are always Entry, since this adapter creates no other type.
				entry = (Entry) view;
			} else {
				entry = UI.setup(new Entry(getContext()), RID.TIMESHEET_ENTRY);
			}
			entry.setup(getItem(position), position);
			return entry;
		}

		@Override
		public boolean isEnabled(int position) {
			// Rows are display-only and do not react to taps.
			return false;
		}

	}

	//#######################################################################

}
