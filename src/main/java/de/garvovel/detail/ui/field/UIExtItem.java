/*
 * Row view for one CExtItem in an extended list: a vertical layout of up to three text lines with
 * a UIExtHighlight as background. create builds a row and wires its clicks to the parent list.
 * setup binds an item and fills the lines from its layout items, and reset unbinds it for reuse.
 * Each line keeps its reference id as a tag, which updateReferences reads to refresh texts in
 * place after the item's sub scenario was modified.
 */
package de.garvovel.detail.ui.field;

import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.widget.Base;
import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.context.field.CExtItem;
import de.garvovel.msm2.gui.layout.type.RID;
import de.garvovel.msm2.gui.layout.type.TID;
import de.garvovel.msm2.work.data.data.util.MSMLayoutItem;

public class UIExtItem extends LinearLayout
{
	private final Base base;
	/**
	 * Index 0 is the title line, 1 and 2 subtitle lines; created lazily and kept across rebinds.
	 */
	private final TextView[] views = new TextView[3];
	private final UIExtHighlight highlight;

	private CExtItem item;
	/**
	 * Value of the first shown line, used as the popup title; it can be "-".
	 */
	private String title;

	// # ###########################################################
	// # [ CREATE ]
	// # ###########################################################

	public static UIExtItem create(UIExtList parent, Base base, boolean longClick)
	{
		UIExtItem view = new UIExtItem(base);
		view = UI.setup(view, RID.UI_ITEM_LAYOUT);
		int hor = UI.scale(112);
		int vert = UI.scale(60);

		view.setOrientation(LinearLayout.VERTICAL);
		view.setBackground(view.highlight);
		view.setOnClickListener(parent);
		view.setPadding(hor, vert, hor, vert);
		// The caller passes whether the list allows deletion, so only then does a long press reach
		// the list.
		if (longClick) view.setOnLongClickListener(parent);

		return view;
	}

	// # ###########################################################
	// # [ CONSTRUCTOR ]
	// # ###########################################################

	private UIExtItem(Base base)
	{
		super(base.activity());
		this.base = base;
		this.highlight = new UIExtHighlight();
	}

	// # ###########################################################
	// # [ GET ]
	// # ###########################################################

	public TextView getTitleView(int id)
	{
		// Out-of-range ids give null, as do lines not yet created.
		if (id < 0 || id >= views.length) return null;
		return views[id];
	}

	public CExtItem getContextItem()
	{
		return item;
	}

	public boolean updateReferences()
	{
		// Returns false without touching views when unbound or unmodified; true means a refresh
		// ran, even if no text changed.
		if (item == null || !item.getSubScenario().wasModified()) return false;

		for (TextView view : views)
		{
			// Lines cleared by reset, or never bound, carry no String tag and are skipped.
			if (view == null || !(view.getTag() instanceof String)) continue;

			String text = item.getDetailValue((String) view.getTag());
			if (Util.isEmpty(text)) text = "-";

			if (Util.changed(view.getText(), text))
			{
				view.setText(text);
			}
		}

		// The highlight re-reads its values and invalidates only if they changed.
		highlight.update();
		return true;
	}

	// # ###########################################################
	// # [ SETUP ]
	// # ###########################################################

	protected void reset()
	{
		// Texts and highlight are left as they are; the next setup overwrites them.
		item = null;
		title = null;

		for (TextView view : views)
		{
			if (view == null) continue;
			view.setTag(null);
		}
	}

	protected UIExtItem setup(CExtItem item)
	{
		this.item = item;
		this.title = null;
		// All lines are re-added from scratch so lines missing from the new item's layout
		// disappear.
		removeAllViews();

		for (int i = 0; i < views.length; i++)
		{
			setup(i);
		}

		// item must be non-null, since setup(int) and this call dereference it.
		highlight.setup(this.item.getHighlight());
		return this;
	}

	protected String getTitle()
	{
		return title;
	}

	private void setup(int id)
	{
		MSMLayoutItem li = item.getLayoutItem(id);
		// A missing layout item leaves that line out, so a row can show fewer than three lines.
		if (li == null) return;

		String value = item.getDetailValue(li.refID);
		if (Util.isEmpty(value)) value = "-";
		if (Util.isEmpty(title)) title = value;

		TextView view = getTextView(id);
		view.setTag(li.refID);
		view.setText(value);

		int count = li.getLineCount();

		// One line truncates with an ellipsis; larger counts cap the lines; zero or less keeps
		// whatever settings the reused view already had.
		if (count == 1)
		{
			view.setSingleLine();
			view.setEllipsize(TextUtils.TruncateAt.END);
		}
		else if (count > 1)
		{
			view.setMaxLines(count);
		}

		addView(view);
	}

	private TextView getTextView(int id)
	{
		if (views[id] == null)
		{
			if (id == 0)
			{
				views[id] = base.text(UI.MATCH_WRAP, TID.DETAIL_LIST_TITLE);
			}
			else
			{
				views[id] = base.text(UI.MATCH_WRAP, TID.DETAIL_LIST_SUBTITLE);
				views[id].setPadding(0, UI.scale(9), 0, 0);
			}
		}

		return views[id];
	}
}
