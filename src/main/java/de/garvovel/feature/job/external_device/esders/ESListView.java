/*
 * Shows the measurement timestamps as a list grouped under date headings and reports a tapped
 * timestamp to the enclosing window. update rebuilds one flat list of headings and timestamps that
 * the Adapter shares. Headings are drawn as a separate, disabled row type, and the row of the
 * latest measurement gets an ItemBackground that paints a highlight. onItemClick passes only
 * timestamp rows on to the window's onViewEvent.
 */
package de.garvovel.feature.job.external_device.esders;

import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.layout.res.UIDrawable;
import de.garvovel.base.gui.widget.Layer;
import de.garvovel.base.gui.widget.Parent;
import de.garvovel.base.gui.widget.icon.prefab.BaseIcon;
import de.garvovel.base.gui.widget.paint.Painter;
import de.garvovel.base.sys.util.Util;
import de.garvovel.feature.job.external_device.EDWindow;
import de.garvovel.msm2.R;
import de.garvovel.msm2.gui.layout.type.FID;
import de.garvovel.msm2.gui.layout.type.RES;
import de.garvovel.msm2.gui.layout.type.TID;
import de.garvovel.msm2.gui.layout.type.VID;
import de.garvovel.msm2.util.date.DateFormat;

import java.util.ArrayList;
import java.util.List;

public class ESListView extends Layer implements EDWindow.Subview, AdapterView.OnItemClickListener {

	/**
	 * Common row type. ESTimestamp rows are added to the same list, so ESTimestamp implements it
	 * as well.
	 */
	public interface Item { CharSequence getText(); }

	public static class Title implements Item {
		public final String value;
		public Title(String value) { this.value = value; }
		@Override public CharSequence getText() { return value; }
	}

	private static class Adapter extends ArrayAdapter<Item> {

		final Parent parent;

		public Adapter(Parent parent, List<Item> items) {
			super(parent.activity(), 0, items);
			this.parent = parent;
		}

		/**
		 * Two view types keep recycled views apart, so a reused convertView always has the style
		 * of its own row kind; type 0 is a heading.
		 */
		@Override public int getViewTypeCount() { return 2; }
		@Override public int getItemViewType(int position) { return getItem(position) instanceof Title ? 0 : 1; }
		/**
		 * Headings cannot be clicked or selected.
		 */
		@Override public boolean isEnabled(int position) { return getItemViewType(position) == 1; }

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Item item = getItem(position);
			final TextView view;

			if (convertView != null)
				view = (TextView) convertView;

			else if (item instanceof Title) {
				view = this.parent.text(UI.MATCH_WRAP, TID.STANDARD_LIST_TITLE);
				view.setBackgroundColor(RES.LIST_LITE.color());
				UI.listViewType(view, 0);

			} else {
				view = this.parent.text(UI.MATCH_WRAP, TID.STANDARD_LIST_VALUE);
				view.setBackground(new ItemBackground());
				UI.listViewType(view, 1);
			}

			// The flag is set on every bind of a timestamp row, so a recycled row does not keep
			// the highlight of the row it showed before.
			if (item instanceof ESTimestamp) {
				final Drawable background = view.getBackground();

				if (background instanceof ItemBackground)
					((ItemBackground) background).isLatestMeasurement = ((ESTimestamp) item).isLatest();
			}

			view.setText(item.getText());
			return view;
		}
	}

	private static class ItemBackground extends UIDrawable {

		public boolean isLatestMeasurement;

		@Override protected UIDrawable copy() { return new ItemBackground(); }

		@Override public int getOpacity() { return PixelFormat.TRANSLUCENT; }

		/**
		 * Draws nothing for ordinary rows. For the latest one it draws an accent bar on the left,
		 * a translucent fill beside it, the current label at the bottom left in line with the row
		 * text, and a check icon centred in a strip at the right edge.
		 */
		@Override public void draw(Canvas canvas) {
			if (isLatestMeasurement) {
				final int width = getBounds().width();
				final int height = getBounds().height();
				final int bar = UI.scale(12);
				final int icon = UI.scale(220);

				Painter p = Painter.getInstance(canvas);
				p.color(RES.ACCENT); p.shape().rect(0,0, bar, height);

				p.color(RES.ACCENT_FOCUS);
				p.alpha(0.35f); p.shape().rect(bar,0, width - bar, height);

				final int x = TID.STANDARD_LIST_VALUE.padding.left;
				final int y = height - UI.scale(22);

				p.font(FID.MEDIUM); p.color(RES.ACCENT);
				p.textSize(UI.scale(34));
				p.gravity(Gravity.BOTTOM | Gravity.START);
				p.text().draw(UI.string(R.string.es_current), x, y);

				p.gravity(Gravity.CENTER);
				p.icon().id(BaseIcon.CHECK);
				p.icon().size(UI.even(44));
				p.icon().draw(width - icon, 0, icon, height);
			}
		}
	}

	//================================ PUBLIC ===================================

	private final Adapter adapter;
	/**
	 * Shared with the adapter; update changes it in place and then notifies the adapter.
	 */
	private final List<Item> items = new ArrayList<>();

	public ESListView(Parent parent) {
		super(parent);
		setLayout(Type.LIST, UI.MATCH_WRAP);
		adapter = new Adapter(parent, items);

		ListView view = (ListView) layout();
		UI.maximumSize(view, 0, UI.scale(1.1f));
		UI.padding(view, 0, UI.scale(16));
		view.setVerticalScrollBarEnabled(true);
		view.setScrollbarFadingEnabled(false);
		view.setOnItemClickListener(this);
		view.setAdapter(adapter);
		view.setDividerHeight(VID.LINE_HEIGHT);
	}

	public void update(List<ESTimestamp> data) {
		items.clear();

		if (data != null) {
			final String prefix = Util.string(R.string.es_date_prefix);
			String rawDate = null;

			// insert a date title whenever the day changes
			for (ESTimestamp t : data) {
				// A heading is added before the first entry and whenever rawDate differs from the
				// previous entry, so rawDates A, A, B give heading A, t1, t2, heading B, t3. Only
				// neighbours are compared, so the input order decides the grouping.
				if (rawDate == null || !rawDate.equals(t.rawDate)) {
					// The heading text comes from the entry's unix time, not from rawDate itself.
					final String date = DateFormat.GERMAN_DATE.format(t.unix);
					items.add(new Title(prefix + " " + date));
				}

				items.add(t);
				rawDate = t.rawDate;
			}
		}

		adapter.notifyDataSetChanged();
	}

	//============================== OVERRIDDEN =================================

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Positions count headings too, so the type check below skips them.
		if (position >= 0 && position < items.size()) {
			final Item t = items.get(position);

			if (t instanceof ESTimestamp && this.parent instanceof EDWindow)
				((EDWindow)this.parent).onViewEvent(this, t);
		}
	}
}
