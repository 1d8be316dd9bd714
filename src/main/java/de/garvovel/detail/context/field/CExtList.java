/*
 * Field backed by list data whose entries are CExtItem objects, each holding its own sub-scenario.
 * apply stores the data and rebuilds the item list from data.values. append and remove delegate to
 * CExtItem, which updates data.values and items together. limit caps additions and, together with
 * min, sets the valid count range; validateSubScenarios requires every item's sub-scenario to
 * validate.
 */
package de.garvovel.detail.context.field;

import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.context.CField;
import de.garvovel.detail.context.CScenario;
import de.garvovel.detail.context.CSection;
import de.garvovel.detail.ui.UIType;
import de.garvovel.feature.job_list.catalog.CatalogItem;
import de.garvovel.msm2.work.data.MSMField;
import de.garvovel.msm2.work.data.data.MSMListData;
import de.garvovel.msm2.work.data.data.util.MSMItemLayout;

import java.util.List;

public class CExtList extends CField {

    protected MSMListData data;
    protected List<CExtItem> items;

    public CExtList(CSection parent, MSMField field, UIType type) {
        super(parent, field, type);
        apply(field.getListData());
    }

    public String getPlaceholder() {
        // devicePlaceholder is used unless it is empty, in which case the generic placeholder is
        // used.
        String placeholder = this.data.devicePlaceholder;
        if(Util.isEmpty(placeholder)) {
            placeholder = data.placeholder;
        }
        return placeholder;
    }

    public String getButtonText() {
        return this.data.addText;
    }

    public boolean canAdd() {
        // With limit 3 and two items adding is allowed, and at three items it is not. A limit of 0
        // or below means unlimited.
        return isUnlimited() || getCount() < data.limit;
    }

    public boolean canDelete() {
        return !data.disableDelete;
    }

    public int getCount() {
        return items.size();
    }

    public CExtItem append(CatalogItem source) {
        return CExtItem.append(this, source);
    }

    public boolean remove(CExtItem item) {
        return CExtItem.remove(this, item);
    }

    public List<CExtItem> getItems() {
        return items;
    }

    public MSMItemLayout getLayout() {
        return data.itemLayout;
    }

    public String getAbortText() {
        return this.data.abortText;
    }

    public boolean requiresSummary() {
        return data.summary;
    }

    public boolean hasTemplate() {
        return data.hasTemplate();
    }

    public boolean hasTemplateWithGasDeviceSource() {
        return data.hasTemplateWithGasDeviceSource();
    }

    public boolean hasTemplateWithGasDeviceGallery() {
        return data.hasTemplateWithGasDeviceGallery();
    }

    // === DATA ================================================

    public void apply(MSMListData data) {
        super.apply(data);
        this.data = data;
        // Items are recreated from the data on every apply, replacing the earlier CExtItem objects
        // along with the sub-scenarios they cached.
        this.items = CExtItem.create(this);
    }

    @Override
    public boolean hasValue() {
        return getCount() > 0;
    }

    // === VALIDATION ================================================

    @Override
    protected Status onValidate(boolean exists) {
        // Example with min 1 and limit 3: zero items gives MISSING, four gives INVALID and two
        // gives VALID. With a limit of 0 or below, any count is VALID.
        if(exists) {
            int count = getCount();
            if(inRange(count)) {
                return Status.VALID;
            }
            if(count < data.min) {
                return Status.MISSING;
            }
            return Status.INVALID;
        }
        else {
            return Status.VALID;
        }
    }

    @Override
    protected boolean validateSubScenarios() {
        CScenario sub_scenario;
        // Stops at the first item whose sub-scenario fails validation.
        for(CExtItem item : items) {
            sub_scenario = item.getSubScenario();
            if(!sub_scenario.validateRecursively()) {
                return false;
            }
        }
        return true;
    }

    private boolean isUnlimited() {
        return data.limit <= 0;
    }

    private boolean inRange(int count) {
        return isUnlimited() || (count >= data.min && count <= data.limit);
    }
}
