/*
 * Keeps a scenario's groups and fields in registration order and in maps keyed by ID, and wires
 * dependencies between them after registration. applyReferences reads each group's and field's
 * verifiers and value sources and looks the referenced IDs up in the maps. It then records on each
 * referenced field which field or group depends on it, and how. It must run after all groups and
 * fields are registered, since IDs not yet in the maps are skipped.
 */
package de.garvovel.detail.context;

import de.garvovel.base.sys.util.Logger;
import de.garvovel.detail.context.field.CSwitch;
import de.garvovel.detail.context.field.CText;
import de.garvovel.detail.context.ref.CFieldReference;
import de.garvovel.detail.context.validate.CValidator;
import de.garvovel.detail.context.verify.CVerifier;
import de.garvovel.detail.ui.UIType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class CSource {

    public final List<CGroup> groups = new ArrayList<>();
    public final List<CField> fields = new ArrayList<>();
    
    /**
     * Scratch list shared by the wiring methods; each clears it before a verifier appends IDs, so
     * these methods must not nest.
     */
    private final List<String> targets = new ArrayList<>(8);
    private final Map<String, CGroup> groupMap = new HashMap<>();
    private final Map<String, CField> fieldMap = new HashMap<>();

    public final CField getField(final CID id) {
        return getField(id.uuid);
    }

    /**
     * A null ID gives null without a map lookup.
     */
    public final CField getField(final String id) {
        return id != null ? fieldMap.get(id) : null;
    }

    public final <T extends CField> T getField(final Class<T> clazz, final CID id) {
        return getField(clazz, id.uuid);
    }

    /**
     * Null when the ID is unknown or the field is of another class.
     */
    public final <T extends CField> T getField(final Class<T> clazz, final String id) {
        final CField field = getField(id);
        if (clazz.isInstance(field)) {
            return clazz.cast(field);
        }
        return null;
    }

    /**
     * A duplicate ID is logged and stays in the list, and it replaces the earlier map entry, so
     * lookups return the later one.
     */
    protected final void register(final CGroup group) {
        groups.add(group);
        if (groupMap.put(group.id(), group) != null) {
            Logger.error(this, "duplicated context group with id: " + group.id() + " (" + group.title() + ")");
        }
    }

    protected final void register(final CField field) {
        fields.add(field);
        if (fieldMap.put(field.id(), field) != null) {
            Logger.error(this, "duplicated context field with id: " + field.id() + " (" + field.name() + ")");
        }
    }

    /**
     * For each field, fields named by its visibility or activation verifier get it as a VISIBILITY
     * or ACTIVATION target, and its value sources get it as a VALUE target. Each switch is also
     * attached to the group whose visibility it names.
     */
    protected final void applyReferences() {
        for (final CGroup group : groups) {
            addVisibilityTargets(group);
        }
        for (final CField field : fields) {
            addModifierTargets(field, field.field.getVisibilityVerifier(), CTarget.Type.VISIBILITY);
            addModifierTargets(field, field.field.getActivationVerifier(), CTarget.Type.ACTIVATION);
            addValueReferences(field);
            addValidateTargets(field);
            if (field.uiType == UIType.SWITCH) {
                addGroupSwitchReference((CSwitch) field);
            }
        }
    }

    /**
     * Every field named by the group's visibility verifier gets the group as a target; unknown IDs
     * are ignored.
     */
    private void addVisibilityTargets(final CGroup group) {
        final CVerifier verifier = group.group.visibilityVerifier;
        if (verifier == null) {
            return;
        }
        targets.clear();
        verifier.append(targets);
        for (final String id : targets) {
            final CField field = fieldMap.get(id);
            if (field != null) {
                field.addGroupTarget(group);
            }
        }
    }

    private void addGroupSwitchReference(final CSwitch ownerSwitch) {
        final String groupID = ownerSwitch.getVisibilityGroupID();
        if (groupID != null) {
            final CGroup group = groupMap.get(groupID);
            if (group != null) {
                group.addVisibilityTarget(ownerSwitch);
            }
        }
    }

    /**
     * Each value source that is found is bound to its field, and that field gets the owner as a
     * VALUE target, plus VALUE_VISIBILITY when the reference has visibility constraints. Only
     * missing sources are logged.
     */
    private void addValueReferences(final CField owner) {
        if ((owner.sources == null) || (owner.sources.fields == null)) {
            return;
        }
        for (final CFieldReference source : owner.sources.fields) {
            final CField field = fieldMap.get(source.id);
            if (field != null) {
                source.setSource(field);
                field.addFieldTarget(owner, CTarget.Type.VALUE);
                if (source.hasVisibilityConstraints()) {
                    field.addFieldTarget(owner, CTarget.Type.VALUE_VISIBILITY);
                } 
            } else {
                Logger.warn(this, "target value reference not found for id [" + source.id + "]");
            }
        }
    }

    private void addModifierTargets(
        final CField owner,
        final CVerifier verifier,
        final CTarget.Type type
    ) {
        if (verifier == null) {
            return;
        }
        targets.clear();
        verifier.append(targets);
        for (final String id : targets) {
            final CField field = fieldMap.get(id);
            if (field != null) {
                field.addFieldTarget(owner, type);
            }
        }
    }

    /**
     * Only text fields with a validator take part; fields the validator reads get the owner as a
     * VALIDATE target.
     */
    private void addValidateTargets(final CField owner) {
        if (!(owner instanceof CText)) {
            return;
        }
        final CValidator verifier = ((CText) owner).getVerifier();
        if (verifier == null) {
            return;
        }
        targets.clear();
        verifier.append(targets);
        for (final String id : targets) {
            final CField field = fieldMap.get(id);
            if (field != null) {
                field.addFieldTarget(owner, CTarget.Type.VALIDATE);
            }
        }
    }
}
