/*
 * Collects the groups and fields that depend on one field, keeping one entry per group ID and per
 * field ID.
 */
package de.garvovel.detail.context;

import java.util.ArrayList;
import java.util.List;

public class CTargets {
    
    public final List<String> groups = new ArrayList<>(0);
    public final List<CTarget> fields = new ArrayList<>(0);
    
    protected void add(final CGroup group) {
        if (!groups.contains(group.id())) {
            groups.add(group.id());
        }
    }

    /**
     * A second type for the same field ID is ORed into the existing target: VALUE then VALIDATE
     * leaves one target with flags 0b100001.
     */
    protected void add(final CField field, final CTarget.Type type) {
        final String fieldID = field.id();
        for (final CTarget item : fields) {
            if (item.field.id().equals(fieldID)) {
                item.flags = (byte) (item.flags | type.key);
                return;
            }
        }
        fields.add(
            new CTarget(field, type)
        );
    }
    
}
