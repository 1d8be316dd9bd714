/*
 * List popup with an optional underlined title, where choosing an item dismisses the popup and
 * passes the position to the subclass. Title and adapter may be set before the views exist. They
 * are kept in fields and applied when onCreate(Base) builds the views.
 */
package de.garvovel.base.gui.widget.dialog;

import android.graphics.Paint;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.layout.UIStyle;
import de.garvovel.base.gui.widget.Base;
import de.garvovel.base.gui.widget.Parent;
import de.garvovel.base.gui.widget.group.BaseLinearLayout;
import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.gui.layout.type.TID;

public abstract class DialogPopup extends BaseWindow implements AdapterView.OnItemClickListener {
	private ListAdapter adapter;
	private ListView listView;
	private String title;
	private TextView titleView;

	public DialogPopup(Parent parent) {
		super(parent, UIStyle.Popup.STYLE);
	}

	protected abstract void onItemClick(int position);

	@Override
	public void setTitle(int text) {
		setTitle(Util.string(text));
	}

	public void setTitle(String text) {
		// Text that Util.valid accepts gets a trailing colon, e.g. "Name" becomes "Name:" and
		// "Name:" stays; other text hides the title view.
		if (Util.valid(text) && !text.endsWith(":"))
			text += ":";

		this.title = text;
		if (titleView != null) {
			if (Util.valid(text)) {
				titleView.setText(text);
				titleView.setVisibility(View.VISIBLE);
			} else {
				titleView.setText(null);
				titleView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void resetParameters() {
		super.resetParameters();
		setTitle(null);
	}

	@Override
	public void show() {
		// Clears any earlier selection so a reopened popup shows no preselected row.
		if (listView != null)
			listView.setSelection(AdapterView.INVALID_POSITION);
		super.show();
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Dismisses before the subclass callback, so the callback may open another window.
		dismiss();
		onItemClick(position);
	}

	/**
	 * Only stored; it reaches the list in onCreate(Base), so later calls do not change a created
	 * list.
	 */
	protected void setAdapter(ListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	protected void onCreate(Base base) {
		BaseLinearLayout layout = base.vertical(UI.MATCH_WRAP);

		titleView = base.text(UI.MATCH_WRAP, TID.POPUP_TITLE);
		layout.addView(titleView);
		// Applies a title set before creation.
		setTitle(title);
		titleView.setPaintFlags(titleView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

		listView = base.list(UI.MATCH_WRAP);
		listView.setScrollbarFadingEnabled(false);
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);
		listView.setDivider(null);
		layout.addView(listView);
		setContentView(layout);
	}
}
