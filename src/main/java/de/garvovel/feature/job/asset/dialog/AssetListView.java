/*
 * Shows asset items as a scrolling list and opens an item through AssetPicker.open when it is
 * tapped. The adapter wraps the items list that this view owns, so setup refills that list in
 * place and notifies the adapter rather than building a new one. The adapter is created in
 * onCreate, so setup relies on that having run first.
 */
package de.garvovel.feature.job.asset.dialog;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.widget.Base;
import de.garvovel.base.gui.widget.Layer;
import de.garvovel.base.gui.widget.Parent;
import de.garvovel.base.gui.widget.drawable.ListDrawable;
import de.garvovel.base.gui.widget.group.BaseListView;
import de.garvovel.feature.job.asset.AssetPicker;
import de.garvovel.msm2.gui.layout.type.RES;
import de.garvovel.msm2.gui.layout.type.TID;

import java.util.ArrayList;
import java.util.List;

public class AssetListView extends Layer implements AdapterView.OnItemClickListener
{
	/**
	 * Shared with the adapter; it is kept final and only ever cleared and refilled, so the adapter
	 * never holds a stale list.
	 */
	private final List<AssetPicker.Item> items;
	private Adapter adapter;

	// ################################################################################
	// # construction                                                                 #
	// ################################################################################

	public AssetListView(Parent parent)
	{
		super(parent);

		this.items = new ArrayList<>();
	}

	// ################################################################################
	// # interface                                                                    #
	// ################################################################################

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long viewID)
	{
		// The position indexes the shared items list through the adapter; an item without a local
		// file may go on to DocumentPicker.
		AssetPicker.open(adapter.getItem(position));
	}

	// ################################################################################
	// # content                                                                      #
	// ################################################################################

	protected <T extends AssetPicker.Item> void setup(List<T> items)
	{
		// Uses the adapter, which only exists once onCreate has run. A null list clears all
		// entries, and duplicates are kept as given.
		show();

		this.items.clear();

		if (items != null)
		{
			this.items.addAll(items);
		}

		adapter.notifyDataSetChanged();
	}

	// ################################################################################
	// # lifecycle                                                                    #
	// ################################################################################

	@Override
	protected void onCreate()
	{
		setLayout(Layer.Type.VERTICAL, UI.MATCH_WRAP);

		// Wraps the same list object that setup changes, so a notify call is enough to redraw.
		adapter = new Adapter(this, items);

		BaseListView list = list(UI.MATCH_WRAP);

		list.setScrollbarFadingEnabled(false);
		list.setOnItemClickListener(this);
		list.setAdapter(adapter);
		list.setClipToPadding(false);
		// Removing the divider leaves row separation to each row's ListDrawable background.
		list.setDivider(null);

		addView(list);
	}

	// ################################################################################
	// # adapter                                                                      #
	// ################################################################################

	private static class Adapter extends ArrayAdapter<AssetPicker.Item>
	{
		private final Base base;

		private Adapter(Base base, List<AssetPicker.Item> items)
		{
			// The layout resource is 0 because getView builds every row itself, so ArrayAdapter's
			// own inflation is never used.
			super(base.activity(), 0, items);

			this.base = base;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			TextView button;

			// Recycled rows keep their ListDrawable background, so only new rows create one.
			// setSeparate is applied on every bind regardless.
			if (convertView != null)
			{
				button = (TextView) convertView;
			}
			else
			{
				button = base.text(UI.MATCH_WRAP, TID.POPUP_ENTRY);
				button.setBackground(new ListDrawable(RES.ACCENT_ITEM));
			}

			((ListDrawable) button.getBackground()).setSeparate(true);

			AssetPicker.Item item = getItem(position);

			// A null item leaves whatever text a recycled row already shows.
			if (item != null)
			{
				button.setText(item.name);
			}

			return button;
		}
	}
}
