/*
 * Select field shown as one row holding the field name and the current option text; tapping the
 * row opens a shared SelectPopup listing the context's options with the current one highlighted. A
 * choice made in the popup, or a value set by code through setValue, goes into the CSelect
 * context. Only when the context reports a change is the row text refreshed and listeners
 * notified. With no selection the text is cleared so the context's placeholder shows as a hint.
 */
package de.garvovel.detail.ui.field;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.widget.Base;
import de.garvovel.base.gui.widget.group.BaseLinearLayout;
import de.garvovel.base.gui.widget.select.SelectEntry;
import de.garvovel.base.gui.widget.select.SelectPopup;
import de.garvovel.detail.context.CField;
import de.garvovel.detail.context.field.CSelect;
import de.garvovel.detail.ui.UIField;
import de.garvovel.detail.ui.UISection;
import de.garvovel.detail.ui.util.UIUtil;
import de.garvovel.msm2.gui.layout.type.RID;
import de.garvovel.msm2.gui.layout.type.TID;
import de.garvovel.msm2.work.data.data.util.MSMSelectOption;

public class UISpinnerSelect extends UIField implements View.OnClickListener, SelectPopup.Listener {

	private final CSelect context;

	private TextView value;

	public UISpinnerSelect(UISection parent, CField context) {
		super(parent, context);
		this.context = (CSelect) context;
	}

	/** Click spinner view. */
	public void performClick() {
		View v = getContentView();
		if (v != null) v.performClick();
	}

	/** Set spinner value. */
	public void setValue(SelectEntry entry) {
		// Selects by the entry's ID rather than by the object; a null entry or an unchanged
		// selection does nothing.
		if (entry != null && context.setSelection(entry.getID())) {
			updateValue();
			notifyContextChanged();
		}
	}

	@Override
	public void onClick(View v) {
		// Both checks are made at tap time: a disabled field or one with no options opens no
		// popup.
		if (isEnabled() && context.hasOptions()) {
			// get selected option
			MSMSelectOption selected = context.getOption(context.getSelectionID());
			// create selection popup
			SelectPopup popup = base().activity().windows.getPopup();
			popup.setOptions(context.getOptions());
			popup.setHighlight(selected);
			popup.setTitle(getName());
			popup.setListener(this);
			popup.useDim(true);
			popup.show();
		}
	}

	@Override
	public void onEntrySelected(SelectEntry entry, int position) {
		// Only MSMSelectOption entries are taken; any other SelectEntry type is ignored.
		if (entry instanceof MSMSelectOption && context.setSelection((MSMSelectOption) entry)) {
			updateValue();
			notifyContextChanged();
		}
	}

	@Override
	public CSelect getContext() {
		return context;
	}

	@Override
	protected void onCreate(Base base) {
		// create base parents
		BaseLinearLayout v_base = base.horizontal(RID.UI_ITEM_LAYOUT);
		v_base.setBackground(UIUtil.statefulBackground());
		// The listener sits on the row container, so a tap on the title or the value opens the
		// popup.
		v_base.setOnClickListener(this);
		// create value text
		value = base.text(UI.MATCH_WRAP, TID.UI_ITEM_VALUE);
		UI.gravity(value, Gravity.START | Gravity.CENTER_VERTICAL);
		// create title view
		TextView title = base.text(RID.UI_ITEM_TITLE, TID.UI_ITEM_TITLE, getName());
		UI.gravity(title, Gravity.START | Gravity.CENTER_VERTICAL);
		// add views
		v_base.addView(title);
		v_base.addView(value);
		// apply layout
		setContentView(v_base);
	}

	@Override
	protected void onApplyContext() {
		// update view value
		updateValue();
	}

	@Override
	protected void onUpdateEnabled(boolean enabled) {
		getContentView().setEnabled(enabled);
	}

	private void updateValue() {
		if (context.getSelected() != null) {
			value.setText(context.getSelected().getText());
		} else {
			value.setHint(context.getPlaceholder());
			// Clearing the text lets the placeholder hint show in place of a previous value.
			value.setText(null);
		}
	}
}
