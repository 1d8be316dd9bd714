/*
 * Shows a time field as a clickable row with a title and the current value, and keeps the value in
 * a CTime context. onCreate builds the row and has to run first, because onApplyContext and
 * onUpdateEnabled use the layout and text view it creates. A click on the row goes to
 * UITimeController. A value passed to setValue refreshes the text and notifies listeners only when
 * the context reports a change.
 */
package de.garvovel.detail.ui.field;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.widget.Base;
import de.garvovel.detail.context.CField;
import de.garvovel.detail.context.field.CTime;
import de.garvovel.detail.control.UITimeController;
import de.garvovel.detail.ui.UIField;
import de.garvovel.detail.ui.UISection;
import de.garvovel.detail.ui.util.IText;
import de.garvovel.detail.ui.util.UIUtil;
import de.garvovel.msm2.gui.layout.type.RID;
import de.garvovel.msm2.gui.layout.type.TID;

public class UITime extends UIField implements IText, View.OnClickListener
{
    private final CTime           context;
    private       LinearLayout    layout;
    private       TextView        view;

    public UITime(UISection section, CField context) {
        super(section, context);
        // The cast throws ClassCastException during construction if the given context is not a
        // CTime.
        this.context = (CTime) context;
    }

    @Override
    public String getValue() {
        return context.getValue();
    }

    @Override
    public void setValue(final String value) {
        // When context.setValue returns false, the view is not refreshed and no change is
        // reported.
        if (context.setValue(value)) {
            applyContext();
            notifyContextChanged();
        }
    }

    @Override
    public void onClick(View source) {
        if (source == layout) UITimeController.onTimeClick(this);
    }

    @Override
    public CTime getContext() {
        return context;
    }

    @Override
    protected void onCreate(Base base) {
        layout = base.horizontal(RID.UI_ITEM_LAYOUT);
        layout.setBackground(UIUtil.statefulBackground());
        layout.setOnClickListener(this);

        TextView name = base.text(RID.UI_ITEM_TITLE, TID.UI_ITEM_TITLE, getName());

        view = base.text(UI.MATCH_WRAP, TID.UI_ITEM_VALUE, 0);
        // The placeholder shows only while the value text is empty, as with any TextView hint.
        view.setHint(context.getPlaceholder());

        UI.gravity(name, Gravity.CENTER_VERTICAL);
        UI.gravity(view, Gravity.CENTER_VERTICAL);
        layout.addView(name);
        layout.addView(view);

        setContentView(layout);
    }

    @Override
    protected void onApplyContext() {
        view.setText(context.getValue());
    }

    @Override
    protected void onUpdateEnabled(boolean enabled) {
        layout.setEnabled(enabled);
    }
}
