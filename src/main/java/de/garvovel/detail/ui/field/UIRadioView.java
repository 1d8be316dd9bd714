/*
 * Radio-style text row that draws its own radio icon in the left padding, choosing the selected or
 * default icon and colour from its selected state. Rows are built through one of two factories:
 * one for detail fields and one for dialog options, and the dialog factory also wires the
 * background, the click listener and the entry. setup gives the row its text and stores the entry
 * as its tag, which click handlers later read back.
 */
package de.garvovel.detail.ui.field;

import android.content.Context;
import android.graphics.Canvas;
import android.view.Gravity;
import android.widget.TextView;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.widget.Base;
import de.garvovel.base.gui.widget.icon.prefab.BaseIcon;
import de.garvovel.base.gui.widget.paint.Painter;
import de.garvovel.base.gui.widget.select.SelectEntry;
import de.garvovel.detail.ui.util.UIUtil;
import de.garvovel.msm2.gui.layout.type.RES;
import de.garvovel.msm2.gui.layout.type.RID;
import de.garvovel.msm2.gui.layout.type.TID;

public class UIRadioView extends TextView {

	/**
	 * One painter shared by every instance; onDraw sets canvas, gravity, size, colour and icon
	 * again each time, so no state from another row carries over.
	 */
	private static final Painter PAINTER = new Painter();

	private UIRadioView(Context context) {
		super(context);
	}

	public static UIRadioView create(Base base) {
		return UI.setup(new UIRadioView(base.activity()), RID.UI_ITEM_LAYOUT, TID.DETAIL_RADIO);
	}

	public static UIRadioView createDialogOption(Base base, SelectEntry option, OnClickListener listener) {
		UIRadioView view = UI.setup(new UIRadioView(base.activity()), UI.MATCH_WRAP, TID.DIALOG_RADIO_OPTION);
		view.setBackground(UIUtil.statefulBackground());
		view.setOnClickListener(listener);
		view.setup(option);
		return view;
	}

	public void setup(SelectEntry option) {
		setText(option.getText());
		setTag(option);
	}

	@Override
	public void setSelected(boolean selected) {
		// Invalidates only on a real state change, so onDraw runs again and swaps between the
		// selected and default icon.
		if (isSelected() != selected) {
			invalidate();
		}
		super.setSelected(selected);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// init painter
		PAINTER.setCanvas(canvas, false);
		PAINTER.gravity(Gravity.CENTER);
		// draw radio icon
		PAINTER.icon().size(UI.even(64));
		if (isSelected()) {
			PAINTER.color(RES.CHECKBOX_SELECTED);
			PAINTER.icon().id(BaseIcon.RADIO_SELECTED);
		} else {
			PAINTER.color(RES.CHECKBOX_DEFAULT);
			PAINTER.icon().id(BaseIcon.RADIO);
		}
		// The icon is centred in the strip from x 0 to the left padding across the full height, so
		// the layout's left padding sets the space kept free for it.
		PAINTER.icon().draw(0, 0, getPaddingLeft(), getHeight());

	}
}
