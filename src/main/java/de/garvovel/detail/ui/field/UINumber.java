/*
 * A text field for a CNumber that reformats its value when focus leaves. On losing focus it asks
 * the context to apply its format, and if that changed the value it shows the text again, notifies
 * and refreshes the status; input the context reports as exceeded goes to the UIController.
 */
package de.garvovel.detail.ui.field;

import android.view.View;
import android.widget.EditText;

import de.garvovel.detail.context.CField;
import de.garvovel.detail.context.field.CNumber;
import de.garvovel.detail.ui.UIController;
import de.garvovel.detail.ui.UISection;

public class UINumber extends UIText
{
    private final CNumber context;

    public UINumber(UISection section, CField context)
    { super(section, context); this.context = (CNumber) context; }

    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        if(!hasFocus)
        {
            // True only when formatting changed the value, so the view is refreshed and listeners
            // notified only then.
            if(context.applyValueFormat())
            {
                onApplyContext();
                notifyContextChanged();
                updateStatus();
            }

            // Checked whether or not formatting changed anything.
            if(context.wasInputExceeded())
                UIController.INSTANCE.onNumericalValueExceeded();
        }

        // The base class still handles the focus change after the formatting step.
        super.onFocusChange(v, hasFocus);
    }

    @Override
    public CNumber getContext() { return context; }

    /**
     * The keyboard type comes from the number context.
     */
    @Override
    protected void onCreated(EditText text) { text.setInputType(context.getInputType()); }
    @Override
    protected void onApplyTextContext() { getTextView().setText(context.getValue()); }
}
