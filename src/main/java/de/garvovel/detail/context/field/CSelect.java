/*
 * Single-choice field over select data. The selection is stored in the data as an MSMSelectOption,
 * set either directly or by looking up an option by value. The data's placeholder is shown when
 * Util.valid accepts it; otherwise a localized default string is used, loaded once when the class
 * initializes. Validation reports MISSING only when options exist and none is selected.
 */
package de.garvovel.detail.context.field;

import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.context.CField;
import de.garvovel.detail.context.CSection;
import de.garvovel.detail.ui.UIType;
import de.garvovel.msm2.R;
import de.garvovel.msm2.work.data.MSMField;
import de.garvovel.msm2.work.data.data.MSMSelectData;
import de.garvovel.msm2.work.data.data.util.MSMSelectOption;

public class CSelect extends CField implements ISelect {

    private static final String PLACEHOLDER;

    static {
        // The static initializer reads the string resource once per class load, not once per
        // field.
        PLACEHOLDER = Util.string(R.string.detail_select_placeholder);
    }

    private MSMSelectData data;

    public CSelect(CSection parent, MSMField field, UIType type) {
        super(parent, field, type);
        apply(field.getSelectData());
    }

    // === SELECT ================================================

    public boolean hasOptions() {
        return data.hasOptions();
    }

    public MSMSelectOption[] getOptions() {
        return data.getOptions();
    }

    public MSMSelectOption getOption(String value) {
        return data.getOption(value);
    }

    public String getSelectionID() {
        MSMSelectOption option = getSelected();
        // Null when nothing is selected.
        return (option != null) ? option.getID() : null;
    }

    public MSMSelectOption getSelected() {
        return data.getValue();
    }

    public int getIndex() {
        return data.getIndex();
    }

    public boolean isSelected(MSMSelectOption option) {
        // Options are compared by ID rather than by reference, so an option with an equal ID from
        // a separate lookup still counts as selected; a null on either side yields false.
        if(option != null && data.getValue() != null) {
            return Util.equals(option.getID(), data.getValue().getID());
        }
        return false;
    }

    public boolean setSelection(MSMSelectOption selection) {
        return data.setValue(selection);
    }

    public boolean setSelection(String value) {
        // An unknown value leaves the selection unchanged and returns false.
        MSMSelectOption option = getOption(value);
        if(option != null) {
            return data.setValue(option);
        }
        return false;
    }

    public String getPlaceholder() {
        String placeholder = data.placeholder;
        if(Util.valid(placeholder)) {
            return placeholder;
        }
        else {
            return PLACEHOLDER;
        }
    }

    // === DATA ================================================

    public void apply(MSMSelectData data) {
        super.apply(data);
        this.data = data;
    }

    @Override
    public boolean hasSelection() {
        return data.hasSelection();
    }

    @Override
    public boolean isSelected(String value) {
        return data.isSelected(value);
    }

    @Override
    public boolean isSelected(int position) {
        return data.isSelected(position);
    }

    @Override
    public boolean hasValue() {
        return data.hasSelection();
    }

    // === VALIDATE ================================================

    @Override
    protected CField.Status onValidate(boolean exists) {
        // With no options at all the field stays VALID without a selection, since nothing could be
        // picked.
        if(exists) {
            if(hasOptions()) {
                if(getSelected() == null) {
                    return Status.MISSING;
                }
            }
        }
        return Status.VALID;
    }
}
