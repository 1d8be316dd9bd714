/*
 * Shows a CExtList as a vertical stack of UIExtItem rows, followed by trailing views: a label when
 * empty, an optional required-status view and an optional add button. onCreate builds the
 * container and trailing views once; onApplyContext rebuilds the rows and recycles old row views
 * through a pool. appendItem and removeItem change the context first and touch views only when it
 * accepts, then re-append the trailing views so they stay below the rows. Clicks go to
 * UIListController, and a long press opens a delete popup whose choice returns through
 * onEntrySelected using the remembered focus row.
 */
package de.garvovel.detail.ui.field;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.widget.Base;
import de.garvovel.base.gui.widget.select.SelectEntry;
import de.garvovel.base.gui.widget.select.SelectPopup;
import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.context.CField;
import de.garvovel.detail.context.field.CExtItem;
import de.garvovel.detail.context.field.CExtList;
import de.garvovel.detail.control.UIListController;
import de.garvovel.detail.ui.UIField;
import de.garvovel.detail.ui.UILayout;
import de.garvovel.detail.ui.UISection;
import de.garvovel.detail.ui.util.UIUtil;
import de.garvovel.feature.job_list.catalog.CatalogItem;
import de.garvovel.msm2.R;
import de.garvovel.msm2.gui.activity.type.PopupOption;
import de.garvovel.msm2.gui.layout.type.RID;
import de.garvovel.msm2.gui.layout.type.TID;

import java.util.ArrayList;
import java.util.List;

public class UIExtList extends UIField implements View.OnClickListener, View.OnLongClickListener, SelectPopup.Listener
{
	private static final PopupOption[] DELETE = new PopupOption[] { PopupOption.DELETE };

	/**
	 * Pool of reset row views filled by onApplyContext and drained from the end by
	 * acquireItemView.
	 */
	private final List<UIExtItem> stored;
	private final CExtList context;

	private LinearLayout vertical;
	private TextView label;
	private View status;
	private TextView button;
	/**
	 * Row long-pressed last; held until the delete choice arrives, then cleared.
	 */
	private UIExtItem focus;

	// # ###########################################################
	// # [ CONSTRUCTOR ]
	// # ###########################################################

	public UIExtList(UISection section, CField context)
	{
		super(section, context);
		this.stored = new ArrayList<>(8);
		this.context = (CExtList) context;
	}

	// # ###########################################################
	// # [ METHODS ]
	// # ###########################################################

	public boolean performClick()
	{
		// Forwards only while the add button exists, is enabled and is attached, which
		// appendLabels does only while the context can add.
		if (button != null && button.isEnabled() && button.getParent() != null)
		{
			return button.performClick();
		}

		return false;
	}

	/**
	 * Counts only row views, skipping label, status and button; e.g. index 1 returns the second
	 * UIExtItem wherever it sits.
	 */
	public UIExtItem getItem(int index)
	{
		for (int i = 0; i < vertical.getChildCount(); i++)
		{
			View view = vertical.getChildAt(i);
			if (!(view instanceof UIExtItem)) continue;

			if (index == 0) return (UIExtItem) view;
			index--;
		}

		return null;
	}

	public boolean updateReferences()
	{
		boolean updated = false;

		if (vertical != null && context != null)
		{
			for (int i = 0; i < vertical.getChildCount(); i++)
			{
				View view = vertical.getChildAt(i);
				if (!(view instanceof UIExtItem)) continue;

				// The call comes before || so every row refreshes even after one returned true.
				updated = ((UIExtItem) view).updateReferences() || updated;
			}
		}

		return updated;
	}

	// # ###########################################################
	// # [ INTERACT ]
	// # ###########################################################

	public CExtItem appendItem(CatalogItem reference)
	{
		// A null result means the context refused the item, and no view changes.
		CExtItem item = context.append(reference);

		if (item != null)
		{
			addItemView(item);
			// Trailing views are removed and re-added so they move below the new row and the empty
			// label goes away.
			removeLabels();
			appendLabels();
			notifyContextChanged();
			updateStatus();
		}

		return item;
	}

	public void removeItem(UIExtItem view)
	{
		if (view == null) return;

		if (context.remove(view.getContextItem()))
		{
			// The removed view is reset but not pooled; the pool is filled only in onApplyContext.
			vertical.removeView(view);
			view.reset();
			removeLabels();
			appendLabels();
			notifyContextChanged();
			updateStatus();
		}
	}

	// # ###########################################################
	// # [ IMPLEMENTATION ]
	// # ###########################################################

	@Override
	public CExtList getContext()
	{
		return context;
	}

	@Override
	public void updateStatus()
	{
		UILayout.updateHorizontalStatus(this, status);
	}

	// # ###########################################################
	// # [ LISTENER ]
	// # ###########################################################

	@Override
	public void onClick(View view)
	{
		if (view == button)
		{
			// Adding is still checked against the context even though the button is shown.
			if (context.canAdd()) UIListController.onAddListItem(this);
		}
		else if (view instanceof UIExtItem)
		{
			UIListController.onListItemClick((UIExtItem) view);
		}
	}

	@Override
	public boolean onLongClick(View v)
	{
		// Returns true either way, so long presses on non-editable fields are consumed without a
		// popup.
		if (isEditable() && v instanceof UIExtItem)
		{
			focus = (UIExtItem) v;
			base().activity().windows.showPopup(focus.getTitle(), DELETE, this);
		}

		return true;
	}

	@Override
	public void onEntrySelected(SelectEntry entry, int position)
	{
		/* Item */

		if (entry == PopupOption.DELETE)
		{
			// A selection with no remembered row is ignored.
			if (focus != null)
			{
				UIListController.onDeleteListItem(this, focus);
				focus = null;
			}
		}
	}

	// # ###########################################################
	// # [ ANDROID ]
	// # ###########################################################

	@Override
	protected void onCreate(Base base)
	{
		vertical = base.vertical(UI.MATCH_WRAP);
		setContentView(vertical);

		// status stays null for lists that are not required.
		if (context.isRequired())
		{
			status = UILayout.createHorizontalStatus(base);
		}

		// An add button exists only for editable fields with button text.
		if (isEditable() && Util.valid(context.getButtonText()))
		{
			button = base.text(RID.UI_ITEM_LAYOUT, TID.DETAIL_BUTTON_TITLE);
			button.setBackground(UIUtil.statefulBackground());
			button.setText(context.getButtonText());
			button.setOnClickListener(this);
		}
	}

	@Override
	protected void onApplyContext()
	{
		/* Recycle existing items */

		for (int i = 0; i < vertical.getChildCount(); i++)
		{
			View view = vertical.getChildAt(i);
			if (view instanceof UIExtItem)
			{
				UIExtItem item = (UIExtItem) view;
				// Rows are reset before pooling; since the pool hands out its last entry first,
				// the bottom row is reused first.
				item.reset();
				stored.add(item);
			}
		}

		// Also removes the label, status and button; appendLabels adds them back.
		vertical.removeAllViews();

		if (context.getCount() > 0)
		{
			for (CExtItem item : context.getItems())
			{
				addItemView(item);
			}
		}

		/* Labels */

		appendLabels();
	}

	@Override
	protected void onUpdateEnabled(boolean enabled)
	{
		if (button != null) button.setEnabled(enabled);
	}

	private void addItemView(CExtItem item)
	{
		// setup returns the row itself, so it can be added directly.
		vertical.addView(acquireItemView().setup(item));
	}

	private UIExtItem acquireItemView()
	{
		if (stored.isEmpty())
		{
			// A new row gets a long-click listener only if deletion is allowed when it is created;
			// pooled rows keep their original wiring.
			return UIExtItem.create(this, base(), context.canDelete());
		}
		else
		{
			return stored.remove(stored.size() - 1);
		}
	}

	private void removeLabels()
	{
		if (label != null) vertical.removeView(label);
		if (status != null) vertical.removeView(status);
		if (button != null) vertical.removeView(button);
	}

	private void appendLabels()
	{
		// An empty list shows a fixed no-items text in summary mode and the context placeholder
		// otherwise; showLabel skips text that is not valid.
		if (context.getCount() == 0)
		{
			if (isSummary()) showLabel(Util.string(R.string.no_list_items));
			else showLabel(context.getPlaceholder());
		}

		if (status != null) vertical.addView(status);

		// The button is appended only while the context can add, and removeLabels takes it off
		// again before the next append.
		if (button != null && context.canAdd())
		{
			vertical.addView(button);
		}
	}

	private void showLabel(String text)
	{
		if (!Util.valid(text)) return;

		// Created once and reused; callers have removed it from the container beforehand.
		if (label == null)
		{
			label = base().text(RID.UI_ITEM_LAYOUT, TID.DETAIL_LIST_PLACEHOLDER);
			label.setBackground(UIUtil.statelessBackground());
		}

		vertical.addView(label);
		label.setText(text);
	}
}
