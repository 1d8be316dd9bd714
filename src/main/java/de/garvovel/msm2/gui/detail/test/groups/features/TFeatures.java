package de.garvovel.msm2.gui.detail.test.groups.features;

import de.garvovel.msm2.gui.detail.test.groups.TGroup;

/**
 * Groups the demos of app features that a scenario button starts through its source.
 */
public class TFeatures extends TGroup {

    /**
     * Sub-groups are returned in this order. A new feature demo only appears if it is added here.
     */
    private final TGroup[] groups = new TGroup[]{
            new TDocuments(),
            new TTracking(),
    };

    @Override
    public String getTitle() {
        return "Features";
    }

    @Override
    protected TGroup[] getSubGroups() {
        return groups;
    }
}
