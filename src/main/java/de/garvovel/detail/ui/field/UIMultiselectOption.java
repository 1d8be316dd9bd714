/*
 * Builds and drives one multiselect option: a checkbox, wrapped together with a UIExpanded part
 * when the option carries expanded data. The wrapper, or the checkbox alone, is the clickable
 * content view added to the parent. A click toggles through the parent, which changes the context,
 * and the returned state sets the checkbox and shows or hides the expanded part. An option whose
 * expanded part shows a comment asks for confirmation before toggling.
 */
package de.garvovel.detail.ui.field;

import android.view.Gravity;
import android.view.View;

import de.garvovel.base.gui.control.Controller;
import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.widget.Base;
import de.garvovel.base.gui.widget.group.BaseLinearLayout;
import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.context.field.CSwitch;
import de.garvovel.detail.ui.util.UIUtil;
import de.garvovel.msm2.R;
import de.garvovel.msm2.gui.dialog.MSMAlert;
import de.garvovel.msm2.gui.layout.type.VID;
import de.garvovel.msm2.work.data.data.util.MSMMultiselectOption;

public class UIMultiselectOption implements View.OnClickListener
{
    private final UIMultiselect parent;
    private final MSMMultiselectOption option;
    /**
     * Shows the option text; its selected state mirrors the context.
     */
    private final UISwitchView checkbox;
    /**
     * Null when the option has no expanded data.
     */
    private final UIExpanded expanded;
    /**
     * The clickable row: the vertical wrapper with an expanded part, else the checkbox itself.
     */
    private final View contentView;

    //##############################################################################################
    // MARK: CREATION
    //##############################################################################################

    protected UIMultiselectOption(Base base, UIMultiselect list, MSMMultiselectOption o)
    {
        this.parent = list;
        this.option = o;

        // Create option view.
        this.checkbox = UISwitchView.create(base.activity(), CSwitch.Style.CHECKBOX, false);
        checkbox.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
        checkbox.setText(o.text);

        // With expanded data the checkbox goes into a vertical wrapper that also holds the
        // expanded part.
        if(o.expanded != null)
        {
            BaseLinearLayout vertical = base.vertical(UI.MATCH_WRAP);
            vertical.addView(checkbox);
            // Receives this option so its changes can be reported through onExpandedValueChanged.
            this.expanded = new UIExpanded(base, vertical, this, o.expanded);
            this.contentView = vertical;

            UI.margin(checkbox, 0, 0, 0, 0);
            // The wrapper gets a top margin, and the checkbox inside it none.
            UI.margin(vertical, 0, VID.DETAIL_ITEM_Y, 0, 0);
        }
        else
        {
            this.expanded = null;
            this.contentView = checkbox;
        }

        // Set background and on click listener to view.
        contentView.setBackground(UIUtil.statefulBackground());
        // Clicks anywhere on the row, expanded part included, lead to onClick.
        contentView.setOnClickListener(this);

        // Add option to parent.
        parent.addView(contentView);
    }

    //##############################################################################################
    // MARK: CALLBACK
    //##############################################################################################

    @Override
    public void onClick(View v) { toggleWithCheck(); }

    //##############################################################################################
    // MARK: GET
    //##############################################################################################

    protected String getID() { return option.id; }

    //##############################################################################################
    // MARK: UPDATE
    //##############################################################################################

    protected void setSelected(boolean selected)
    {
        // The expanded part is shown only while the option is selected.
        checkbox.setSelected(selected);
        if(expanded != null) { expanded.setVisibility(selected); }
    }

    protected void updateEnabled(boolean enabled)
    {
        // Both the row and the checkbox are switched, so neither stays clickable while disabled.
        contentView.setEnabled(enabled);
        checkbox.setEnabled(enabled);
        if(expanded != null) { expanded.updateEnabled(enabled); }
    }

    //##############################################################################################
    // MARK: CONTEXT CHANGED
    //##############################################################################################

    protected void onExpandedValueChanged() { parent.onExpandedValueChanged(); }

    //##############################################################################################
    // MARK: TOGGLE
    //##############################################################################################

    // Asks for confirmation before deselecting an option with a visible comment.
    private void toggleWithCheck()
    {
        // A visible comment needs a confirmed dialog before toggle runs; a cancelled dialog leaves
        // the selection as it is.
        if(expanded != null && expanded.hasVisibleComment())
            MSMAlert.showRequest(Util.string(R.string.title_attention),
            Util.string(R.string.ui_deselect_request, checkbox.getText()), (dialog, action) ->
            { if(action.confirm) { toggle(); } });
        else { toggle(); }
    }

    /**
     * Fires the row's click listener, which runs the same check as a tap.
     */
    protected void performClick() { contentView.performClick(); }

    protected void toggle()
    {
        // The parent toggles the context and returns the state the checkbox must show.
        boolean selected = parent.onToggleSelection(getID());
        setSelected(selected);

        // Only in editable fields: selecting moves focus to the expanded text, and deselecting
        // hides the keyboard.
        if(expanded != null && parent.isEditable())
        {
            if(selected) { expanded.focusEditText(); }
            else { Controller.hideKeyboard(); }
        }
    }
}
