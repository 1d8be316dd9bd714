/*
 * Switch field that mirrors the on/off state of a CSwitch context in a UISwitchView labelled with
 * the field name. A tap clears focus and passes the field to UIButtonController. toggleSwitch and
 * setSelected write the state into the context, and the view and listeners are updated only when
 * the context reports a change.
 */
package de.garvovel.detail.ui.field;

import android.view.View;

import de.garvovel.base.gui.control.Controller;
import de.garvovel.base.gui.widget.Base;
import de.garvovel.detail.context.CField;
import de.garvovel.detail.context.field.CSwitch;
import de.garvovel.detail.control.UIButtonController;
import de.garvovel.detail.ui.UIField;
import de.garvovel.detail.ui.UISection;
import de.garvovel.detail.ui.util.UIUtil;

public class UISwitch extends UIField implements View.OnClickListener {

	private final CSwitch context;

	private UISwitchView view;

	public UISwitch(UISection parent, CField context) {
		super(parent, context);
		this.context = (CSwitch) context;
	}

	/** Toggle switch. */
	public void toggleSwitch() {
		// Flips the state stored in the context, not the view's state.
		setSelected(!context.isSelected());
	}

	/** Click switch. */
	public void performClick() {
		if (view != null) view.performClick();
	}

	/** Returns selection status. */
	public boolean isSelected() {
		return context.isSelected();
	}

	/** Set selection status of switch fields. */
	public void setSelected(boolean selected) {
		// view is used without a null check, so this needs onCreate to have run.
		if (context.setSelected(selected)) {
			view.setSelected(context.isSelected());
			notifyContextChanged();
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks from any other view are ignored.
		if (v == view) {
			Controller.clearFocus();
			UIButtonController.onSwitchClick(this);
		}
	}

	@Override
	public CSwitch getContext() {
		return context;
	}

	@Override
	protected void onCreate(Base base) {
		// create switch view
		view = UISwitchView.create(base.activity(), context.getStyle(), false);
		view.setBackground(UIUtil.statefulBackground());
		view.setOnClickListener(this);
		view.setText(getName());
		// apply layout
		setContentView(view);
	}

	@Override
	protected void onApplyContext() {
		view.setSelected(context.isSelected());
	}

	@Override
	protected void onUpdateEnabled(boolean enabled) {
		view.setEnabled(enabled);
	}
}
