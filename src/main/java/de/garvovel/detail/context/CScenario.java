/*
 * Builds and tracks one scenario of a job or project form. The constructor links the scenario data
 * to its parent, registers one CGroup per source group and wires field references; for data not
 * yet initialized it also runs aggregation, field initializers and switch syncing. CScenario
 * inherits its group and field registries from CSource and reports to the CStack that created it,
 * which pushes and pops it and is invalidated whenever a field change arrives through onChanged.
 * Status is cached: getStatus derives it from the visible groups on first request, later
 * modifications set it to CHANGED, and validateChanges recomputes it.
 */
package de.garvovel.detail.context;

import de.garvovel.base.sys.util.Logger;
import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.context.field.CExtList;
import de.garvovel.detail.ui.UIType;
import de.garvovel.feature.job.aggregation.AggregationApply;
import de.garvovel.feature.job.aggregation.AggregationUtil;
import de.garvovel.feature.job_list.catalog.CatalogContext;
import de.garvovel.feature.job_list.catalog.CatalogItem;
import de.garvovel.msm2.work.data.MSMGroup;
import de.garvovel.msm2.work.data.MSMJobInfo;
import de.garvovel.msm2.work.data.MSMScenarioData;
import de.garvovel.msm2.work.data.util.MSMGasDeviceAlteration;
import de.garvovel.msm2.work.data.util.MSMGasDeviceMaterial;

public class CScenario extends CSource {
    
    /**
     * CHANGED marks a scenario modified since its status was last computed; VALID and INCOMPLETE
     * are the results of checking the visible groups.
     */
    public enum Status {
        CHANGED,
        VALID,
        INCOMPLETE,
    }

    /**
     * Nesting depth: 0 for a main scenario and the parent level plus one for a sub scenario, so a
     * child of a child has level 2.
     */
    public final int level;
    public final CScenario parent;
    public final CStack stack;
    /**
     * Field that opened this scenario; only an EXT_LIST owner changes the abort text and summary
     * handling.
     */
    public final CField owner;
    public final MSMScenarioData data;
    
    /**
     * Set by onChanged on a real modification and reset when the scenario is pushed as an editable
     * item.
     */
    private boolean modified;
    /**
     * Null until getStatus first computes it; onChanged sets CHANGED.
     */
    private Status status;
    /**
     * True for the whole constructor, so field changes fired during setup neither invalidate the
     * stack nor alter the status.
     */
    private boolean initializing;
    /**
     * Returned by data.initialize; checked after each construction phase, then recovered and
     * dropped at the end of the constructor.
     */
    private MSMGasDeviceAlteration alteration;

    public CScenario(
        final CStack stack,
        final CField owner,
        final CScenario parent,
        final MSMScenarioData data,
        final CatalogItem sourceItemCatalog
    ) {
        super();
        // Construction on the main thread in job mode only logs a warning and then proceeds.
        if ((stack.getMode().isJob()) && (Util.onMainThread())) {
            Logger.warn(this, "Creating instances of the context scenario should be performed on a background thread.");
        }
        this.level = parent != null ? parent.level + 1 : 0;
        this.parent = parent;
        this.stack = stack;
        this.owner = owner;
        this.data = data;
        this.initializing = true;

        // Captured before preInitialize, which calls data.initialize; only fresh data later gets
        // aggregation and field initializers.
        final boolean fresh = !data.isInitialized();
        preInitialize(parent, sourceItemCatalog);
        if (data.groups != null) {
            for (final MSMGroup source : data.groups) {
                register(new CGroup(this, source, null));
            }
        }
        // Phase numbers passed to checkDeviceAlteration rise through construction: 3 here, then 4
        // to 6 inside postInitialize.
        checkDeviceAlteration(3);
        
        postInitialize(fresh);
        
        // Recovery runs after all phase checks, and the reference is cleared so nothing checks it
        // again.
        if (alteration != null) {
            alteration.recover();
            alteration = null;
        }
        
        this.initializing = false;
    }

    /**
     * Delegates to the stack, so the child gets this scenario as parent and a level one higher;
     * null data yields null.
     */
    public CScenario createChild(
        final CField owner,
        final MSMScenarioData data,
        final CatalogItem sourceItemCatalog
    ) {
        return stack.create(owner, this, data, sourceItemCatalog);
    }

    public boolean isSub() {
        return parent != null;
    }

    public boolean isMain() {
        return parent == null;
    }

    public boolean isJob() {
        return stack.getMode().isJob();
    }

    public long getJobID() {
        return stack.getJobID();
    }

    public long getProjectID() {
        return stack.getProjectID();
    }

    /**
     * False when the stack has no job info.
     */
    public boolean summarySkipped() {
        final MSMJobInfo info = stack.getInfo();
        return info != null && info.summarySkipped();
    }

    public boolean wasModified() {
        return modified;
    }

    /**
     * Computed lazily: the result is VALID unless a visible group is not VALID, in which case it
     * is INCOMPLETE; hidden groups never count. While initializing with no status yet, null is
     * returned and nothing is cached.
     */
    public Status getStatus() {
        if ((status == null) && (!initializing)) {
            status = Status.VALID;
            for (final CGroup group : groups) {
                if ((group.isVisible()) && (group.getStatus() != CGroup.Status.VALID)) {
                    status = Status.INCOMPLETE;
                }
            }
        }
        return status;
    }

    /**
     * Acts only on CHANGED. A CHANGED group is revalidated before its status is read. Example: one
     * visible group CHANGED that validates to VALID plus another visible group INCOMPLETE gives
     * INCOMPLETE.
     */
    public void validateChanges() {
        if (status != Status.CHANGED) {
            return;
        }
        status = Status.VALID;
        for (final CGroup group : groups) {
            if (group.isVisible()) {
                final CGroup.Status groupStatus = group.getStatus();
                if (groupStatus == CGroup.Status.CHANGED) {
                    group.validateChanges();
                    if (group.getStatus() != CGroup.Status.VALID) {
                        status = Status.INCOMPLETE;
                    }
                } else if (groupStatus != CGroup.Status.VALID) {
                    status = Status.INCOMPLETE;
                }
            }
        }
    }

    public boolean hasIncompleteObligatoryFields() {
        for (final CGroup group : groups) {
            if ((group.isVisible()) && (group.hasIncompleteObligatoryFields())) {
                return true;
            }
        }
        return false;
    }

    public void appendHints(final CHintBuilder hints) {
        for (final CGroup group : groups) {
            if (group.isVisible()) {
                group.appendHints(hints);
            }
        }
    }

    /**
     * Returns false at the first failure: either this scenario is not VALID after validateChanges,
     * or a visible group's sub scenarios fail validation.
     */
    public boolean validateRecursively() {
        validateChanges();
        if (getStatus() != Status.VALID) {
            return false;
        }
        for (final CGroup group : groups) {
            if (group.isVisible()) {
                if (!group.validateSubScenarios()) {
                    return false;
                }
            }
        }
        return true;
    }

    public String getAbortText() {
        // The cast relies on an EXT_LIST owner being a CExtList.
        if ((owner != null) && (owner.uiType == UIType.EXT_LIST)) {
            return ((CExtList) owner).getAbortText();
        }
        return null;
    }

    /**
     * Without an extendable-list owner, only the main scenario requires a summary.
     */
    public boolean requiresSummary() {
        if ((owner != null) && (owner.uiType == UIType.EXT_LIST)) {
            return ((CExtList) owner).requiresSummary();
        }
        return isMain();
    }

    /**
     * Summary pushes leave the modification flag alone; an editable push starts it at false.
     */
    protected final void onPushedToStack(final boolean summary) {
        if (!summary) {
            modified = false;
        }
    }

    /**
     * Fields are released only when an editable item is popped, not when a summary view of the
     * same scenario closes.
     */
    protected final void onPoppedFromStack(final boolean summary) {
        if (!summary) {
            for (final CField field : fields) {
                field.release();
            }
        }
    }

    /**
     * During construction this returns false and does nothing. Otherwise every change invalidates
     * the stack, while status and modified change only on a real modification.
     */
    protected final boolean onChanged(final boolean modified) {
        if (initializing) {
            return false;
        }
        stack.invalidate();
        if (modified) {
            this.status = Status.CHANGED;
            this.modified = true;
        }
        return true;
    }
    
    /**
     * With a catalog item, the source device and a sub-scenario material list are set up. Without
     * one, only a main scenario gets a project-level material list, and a sub scenario gets
     * neither.
     */
    private void preInitialize(final CScenario parent, final CatalogItem sourceItemCatalog) {
        if (parent != null) {
           data.setParent(parent.data);
        }
        CatalogContext.INSTANCE.setupDeviceGallery(this.data, this.getJobID());
        if (sourceItemCatalog != null) {
            data.setSourceDevice(sourceItemCatalog);
            MSMGasDeviceMaterial.initializeGasDeviceMaterialListInSubScenario(
                this.data,
                sourceItemCatalog
            );
        } else {
            if (parent == null) {
                MSMGasDeviceMaterial.initializeGasDeviceMaterialListInMainScenario(
                    data,
                    getProjectID()
                );
            }
        }
        this.alteration = data.initialize(
            getJobID(),
            isMain()
        );
    }

    private void postInitialize(final boolean fresh) {
        // References are resolved for every scenario, fresh or not, once all groups and fields are
        // registered.
        applyReferences();
        
        checkDeviceAlteration(4);
        
        // Data initialized earlier skips aggregation, initializers and switch syncing, so these
        // steps run only on first initialization.
        if (!fresh) {
            return;
        }
        
        AggregationApply.Result aggregationResult = null;
        // Aggregation applies only to a main scenario in job mode; otherwise aggregationResult
        // stays null.
        if (isMain() && isJob()) {
            aggregationResult = AggregationUtil.apply(this);
        }
        
        checkDeviceAlteration(5);
        
        CInitializer.initialize(fields);

        checkDeviceAlteration(6);
        
        // Each switch tied to a group's visibility is set selected exactly when that group is
        // visible.
        for (final CGroup group : groups) {
            if (group.getVisibilityTargets() != null) {
                final boolean hasVisibility = group.isVisible();
                for (final CTarget target : group.getVisibilityTargets()) {
                    target.applySwitchValue(hasVisibility);
                }
            }
        }
        
        // Calls onSave directly when aggregation updated values, regardless of the stack's
        // invalidated flag.
        if ((aggregationResult != null) && (aggregationResult.updated)) {
            stack.onSave();
        }
    }

    private void checkDeviceAlteration(int phase) {
        if(alteration != null) {
            alteration.check(phase);
        }        
    }

}
