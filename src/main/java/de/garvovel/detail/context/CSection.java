/*
 * Builds the fields of one section of a group from its source fields and keeps them, in source
 * order, in fields.
 */
package de.garvovel.detail.context;

import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.ui.UIFeature;
import de.garvovel.detail.ui.UIType;
import de.garvovel.msm2.work.data.MSMField;
import de.garvovel.msm2.work.data.MSMSection;

import java.util.ArrayList;
import java.util.List;

public class CSection {

    public final CGroup group;
    public final MSMSection section;
    public final List<CField> fields = new ArrayList<>();

    /**
     * A source field is skipped when its ID is invalid, it has no data, UIType.parse returns null,
     * or creation fails and returns null.
     */
    public CSection(final CGroup group, final MSMSection section, final UIFeature uiFeature) {
        super();
        this.group = group;
        this.section = section;
        if (section.fields != null) {
            for (final MSMField source : section.fields) {
                if ((Util.valid(source.getID())) && (source.hasData())) {
                    final UIType uiType = UIType.parse(source);
                    if (uiType != null) {
                        final CField field = uiType.cType.create(this, source, uiType);
                        if (field != null) {
                            fields.add(field);
                            // Without a UI feature, each field is registered with the group. With
                            // one, fields stay only in this section's list and are marked for
                            // summary if the feature enables it.
                            if (uiFeature == null) {
                                group.register(field); 
                            } else if (uiFeature.enabledSummary()) {
                                field.setEnabledSummary();
                            }
                        }
                    }
                }
            }
        }
    }

    public CScenario scenario() {
        return group.scenario;
    }

    public String title() {
        return section.title;
    }

}
