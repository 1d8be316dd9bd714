/*
 * Multiple-choice field that delegates option lookup, selection toggling and selection queries to
 * its multiselect data, so all selection state lives in that data. It implements ISelect, so
 * selection can be queried by value or by position.
 */
package de.garvovel.detail.context.field;

import de.garvovel.detail.context.CField;
import de.garvovel.detail.context.CSection;
import de.garvovel.detail.ui.UIType;
import de.garvovel.msm2.work.data.MSMField;
import de.garvovel.msm2.work.data.data.MSMMultiselectData;
import de.garvovel.msm2.work.data.data.util.MSMMultiselectOption;

public class CMultiselect extends CField implements ISelect {

    private MSMMultiselectData data;

    public CMultiselect(CSection parent, MSMField field, UIType type) {
        super(parent, field, type);
        apply(field.getMultiselectData());
    }

    // === SELECT ================================================

    public boolean hasOptions() {
        return data.hasOptions();
    }

    public MSMMultiselectOption[] getOptions() {
        return data.options;
    }

    public boolean hasOption(String value) {
        return data.hasOption(value);
    }

    public boolean toggleSelection(String value) {
        return data.toggleSelection(value);
    }

    public int getValueCount() {
        return data.getValueCount();
    }

    // === DATA ================================================

    public void apply(MSMMultiselectData data) {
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
        // When exists is true the field is MISSING only if options exist and none is selected.
        // With no options, or with exists false, it is VALID.
        if(exists) {
            if(data.hasOptions()) {
                if(!data.hasSelection()) {
                    return Status.MISSING;
                }
            }
        }
        return Status.VALID;
    }
}
