/*
 * Field exposing the key-value list of its MSMField: push appends entries, clear empties the list
 * in place, and the field has a value while the list holds at least one entry.
 */
package de.garvovel.detail.context.field;

import de.garvovel.detail.context.CField;
import de.garvovel.detail.context.CSection;
import de.garvovel.detail.ui.UIType;
import de.garvovel.msm2.work.data.MSMField;
import de.garvovel.msm2.work.data.data.MSMKeyValue;
import de.garvovel.msm2.work.data.data.MSMKeyValueList;

import java.util.List;

public class CKeyValueList extends CField {

    private final MSMKeyValueList data;

    public CKeyValueList(CSection parent, MSMField field, UIType type) {
        super(parent, field, type);
        // The data is taken once here, with no apply step as in the other fields, so it can stay
        // final.
        this.data = field.getKeyValueList();
    }

    public List<MSMKeyValue> getList() {
        return this.data.list;
    }

    public void clear() {
        data.list.clear();
    }

    public void push(String key, String value) {
        data.list.add(new MSMKeyValue(key, value));
    }

    @Override
    public boolean hasValue() {
        return !data.list.isEmpty();
    }

}
