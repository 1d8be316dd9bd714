/*
 * Shows a CMultiselect as one checkbox row per option, plus a colored status strip when the field
 * is required. onCreate builds a UIMultiselectOption for each option, and each one adds its own
 * view through addView; the status strip is added after them, so it comes last. onApplyContext
 * syncs each checkbox with the context, while toggles from the options come back through
 * onToggleSelection, which changes the context and notifies listeners.
 */
package de.garvovel.detail.ui.field;

import android.view.View;
import android.widget.LinearLayout;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.widget.Base;
import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.context.CField;
import de.garvovel.detail.context.field.CMultiselect;
import de.garvovel.detail.ui.UIField;
import de.garvovel.detail.ui.UISection;
import de.garvovel.msm2.gui.layout.type.RID;
import de.garvovel.msm2.work.data.data.util.MSMMultiselectOption;

import java.util.ArrayList;
import java.util.List;

public class UIMultiselect extends UIField
{
    private final CMultiselect context;
    /**
     * Built only while the list is empty, in the order the context returns the options.
     */
    private final List<UIMultiselectOption> options = new ArrayList<>();
    private LinearLayout vertical;
    /**
     * Exists only for required fields; null otherwise, which makes updateStatus a no-op.
     */
    private View status;

    //##############################################################################################
    // MARK: CONSTRUCTION
    //##############################################################################################

    public UIMultiselect(UISection section, CField context)
    {
        super(section, context);
        this.context = (CMultiselect) context;
    }

    /**
     * Goes through performClick, so it takes the same path as a tap, including the confirmation
     * dialog; an unknown id is ignored.
     */
    public void toggleSelection(String optionID)
    {
        UIMultiselectOption option = find(optionID);
        if(option != null) { option.performClick(); }
    }

    @Override
    public CMultiselect getContext() { return context; }

    //##############################################################################################
    // MARK: UPDATE - OWN CALL
    //##############################################################################################

    @Override
    public void updateStatus()
    {
        if(status == null) return;

        CField.Status s = getDrawableStatus();

        // The tag caches the last status, so repeated calls with the same status change nothing.
        if(status.getTag() == s) return;
        status.setTag(s);

        // A visible status shows the strip in that status color; any other status hides it.
        if(CField.Status.visible(s))
        {
            status.setBackgroundColor(s.resID.color());
            status.setVisibility(View.VISIBLE);
        }
        else { status.setVisibility(View.GONE); }
    }

    //##############################################################################################
    // MARK: HOOKS
    //##############################################################################################

    @Override
    protected void onCreate(Base base)
    {
        vertical = base.vertical(UI.MATCH_WRAP);

        // Create all options.

        if(options.isEmpty() && context.hasOptions())
        {
            for(MSMMultiselectOption option : context.getOptions())
            { options.add(new UIMultiselectOption(base, this, option)); }
        }

        if(context.isRequired())
        {
            // Added after the option views, so the strip sits below them.
            status = base.view(RID.UI_EXT_LIST_STATUS);
            status.setVisibility(View.GONE); // Visibility will be determined during updateStatus.
            vertical.addView(status);
        }

        setContentView(vertical);
    }

    @Override
    protected void onApplyContext()
    {
        // Makes every checkbox and expanded part match the context's selection.
        for(UIMultiselectOption o : options)
            o.setSelected(context.isSelected(o.getID()));
    }

    @Override
    protected void onUpdateEnabled(boolean enabled)
    {
        for(UIMultiselectOption o : options) { o.updateEnabled(enabled); }
    }

    //##############################################################################################
    // MARK: OPTION LINK
    //##############################################################################################

    protected boolean onToggleSelection(String optionID)
    {
        // The new selected state is returned so the option can update its own checkbox.
        boolean selected = context.toggleSelection(optionID);
        notifyContextChanged();
        return selected;
    }

    /**
     * Called from an option when its expanded part changes.
     */
    protected void onExpandedValueChanged() { notifyContextChanged(); }

    //##############################################################################################
    // MARK: HELPER
    //##############################################################################################

    protected void addView(View option) { vertical.addView(option); }

    /**
     * Returns the first option whose id equals the given one, or null when none does.
     */
    private UIMultiselectOption find(String id)
    {
        for(UIMultiselectOption o : options)
        { if(Util.equals(o.getID(), id)) { return o; } }

        return null;
    }
}
