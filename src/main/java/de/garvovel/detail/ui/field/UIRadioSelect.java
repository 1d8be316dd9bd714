/*
 * Shows a select field as a vertical list of radio rows, one per option in the CSelect context,
 * and keeps the row states in step with the context's selection. Each row carries its
 * MSMSelectOption as its view tag, and every path reads the option back from that tag: a click, a
 * programmatic selection by id, and the refresh after context changes. A click writes the option
 * into the context, and only when the context reports a change are all rows refreshed and
 * listeners notified. Enabling and disabling is applied to each row on its own.
 */
package de.garvovel.detail.ui.field;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.widget.Base;
import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.context.CField;
import de.garvovel.detail.context.field.CSelect;
import de.garvovel.detail.ui.UIField;
import de.garvovel.detail.ui.UISection;
import de.garvovel.detail.ui.util.UIUtil;
import de.garvovel.msm2.work.data.data.util.MSMSelectOption;

public class UIRadioSelect extends UIField implements View.OnClickListener {

	private final CSelect context;

	public UIRadioSelect(UISection parent, CField context) {
		super(parent, context);
		this.context = (CSelect) context;
	}

	/**
	 * Routes through performClick so a programmatic selection takes the same path as a tap,
	 * including change notification; an unknown or null id does nothing.
	 */
	public void enableSelection(String id) {
		UIRadioView view = find(id);
		if (view != null) view.performClick();
	}

	@Override
	public void onClick(View v) {
		if (v.getTag() instanceof MSMSelectOption) {
			MSMSelectOption selected = (MSMSelectOption) v.getTag();
			// setSelection returns whether the selection changed, so picking the already selected
			// option neither redraws nor notifies.
			if (context.setSelection(selected)) {
				updateSelection();
				notifyContextChanged();
			}
		}
	}

	@Override
	public CSelect getContext() {
		return context;
	}

	@Override
	protected void onCreate(Base base) {
		// create base layout
		LinearLayout v_base = base.vertical(UI.MATCH_WRAP);
		// add selection options
		if (context.hasOptions()) {
			for (MSMSelectOption o : context.getOptions()) {
				UIRadioView v = UIRadioView.create(base);
				v.setBackground(UIUtil.statefulBackground());
				v.setOnClickListener(this);
				// setup stores the option as the row's tag, which onClick, updateSelection and
				// find all depend on.
				v.setup(o);
				v_base.addView(v);
			}
		}
		// apply layout
		setContentView(v_base);
	}

	@Override
	protected void onApplyContext() {
		updateSelection();
	}

	@Override
	protected void onUpdateEnabled(boolean enabled) {
		LinearLayout view = (LinearLayout) getContentView();
		for (int i = 0; i < view.getChildCount(); i++) {
			view.getChildAt(i).setEnabled(enabled);
		}
	}

	/** Apply field selection to all views . */
	private void updateSelection() {
		LinearLayout view = (LinearLayout) getContentView();
		for (int i = 0; i < view.getChildCount(); i++) {
			View v = view.getChildAt(i);
			// Every row is set, not just the clicked one, so the previously selected row is
			// cleared in the same pass.
			if (v.getTag() instanceof MSMSelectOption) v.setSelected(context.isSelected((MSMSelectOption) v.getTag()));
		}
	}

	/** Find radio view by id. */
	private UIRadioView find(String id) {
		ViewGroup base = getContentViewGroup();
		if (base != null && id != null) {
			for (int i = 0; i < base.getChildCount(); i++) {
				View v = base.getChildAt(i);
				// Matches on the option's ID through Util.equals rather than on the row's position
				// or text.
				if (v.getTag() instanceof MSMSelectOption) if (Util.equals(((MSMSelectOption) v.getTag()).getID(), id)) return (UIRadioView) v;
			}
		}
		return null;
	}
}
