/*
 * Holds the ordered stack of scenario views being shown; each view is an Item that is either
 * editable or a summary. Subclasses supply the mode, the job info and the initial content through
 * onInitialize. onInitialize runs lazily on the first size, get or getVersion call while the stack
 * is empty. Pushes and pops notify the scenario and replace version, and field changes mark the
 * stack invalidated until saveInvalidated calls onSave.
 */
package de.garvovel.detail.context;

import de.garvovel.base.sys.util.Loggable;
import de.garvovel.base.sys.util.Util;
import de.garvovel.feature.job_list.catalog.CatalogItem;
import de.garvovel.msm2.work.data.MSMJobInfo;
import de.garvovel.msm2.work.data.MSMScenarioData;

import java.util.ArrayList;
import java.util.List;

public abstract class CStack extends Loggable {
    
    /**
     * Guards onInitialize so it runs once, until clear resets it.
     */
    private boolean initialized;
    private boolean invalidated;
    /**
     * Replaced with Util.uniqueLong() on every push and pop, and reset to 0 by clear.
     */
    private long version;
    
    private final List<Item> list = new ArrayList<>();
    
    public CStack() {
        super();
    }
    
    public boolean initialized() {
        return initialized;
    }

    public abstract CMode getMode();

    public abstract MSMJobInfo getInfo();

    protected abstract void onInitialize();

    protected void onSave() {
        // override in subclass
    }

    protected void onClear() {
        // override in subclass
    }

    public final long getVersion() {
        initialize();
        return version;
    }

    /**
     * Clears the flag even before initialization, in which case no save happens.
     */
    public final void saveInvalidated() {
        if (invalidated) {
            invalidated = false;
            if (initialized) {
                onSave();
            }
        }
    }

    /**
     * Returns 0 when no job info is available; getJobID does the same.
     */
    public final long getProjectID() {
        final MSMJobInfo info = getInfo();
        return info != null ? info.getProjectID() : 0L;
    }

    public final long getJobID() {
        final MSMJobInfo info = getInfo();
        return info != null ? info.getID() : 0L;
    }

    public final CScenario getScenario() {
        final Item top = last();
        return top != null ? top.context : null;
    }
    
    public final int size() {
        initialize();
        return list.size();
    }
    
    public final Item get(final int index) {
        initialize();
        return list.get(index);
    }
    
    public final Item first() {
        return size() > 0 ? get(0) : null;
    }
    
    public final Item last() {
        return size() > 0 ? get(size()-1) : null;
    }
    
    /**
     * Pushes an editable item, unless an item below is a summary, which makes the new item a
     * summary too.
     */
    public final boolean push(final CScenario scenario) {
        return push(scenario, false);
    }
    
    public final boolean pop() {
        final Item top = last();
        if (top != null) {
            pop(top);
        }
        return size() > 0;
    }
    
    /**
     * Pushes a summary view of the top scenario; returns false when the stack is empty or the top
     * is already a summary.
     */
    public final boolean pushSummary() {
        final Item top = last();
        if ((top != null) && (!top.summary)) {
            push(top.context, true);
            return true;
        }
        return false;
    }
    
    /**
     * Example: [A editable, A summary] pops both items and returns false. When the item below
     * shows a different scenario, only the summary is popped.
     */
    public final boolean popSummary() {
        final Item top = last();
        if ((top != null) && (top.summary)) {
            pop(top);
            if (
                (top.parent != null) &&
                (top.parent.isEditable()) &&
                (top.parent.context == top.context)
            ) {
                pop(top.parent);
            }
        }
        return size() > 0;
    }
    
    public final boolean contains(
        final CScenario scenario,
        final boolean summary
    ) {
        for (final Item item : list) {
            if ((item.context == scenario) && (item.summary == summary)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Pops from the top down so each scenario is notified, then resets state so the next access
     * reruns onInitialize.
     */
    public final void clear() {
        for (int i=list.size()-1; i>=0; --i) {
            pop(list.get(i));
        }
        initialized = false;
        invalidated = false;
        version = 0L;
        onClear();
    }
    
    /**
     * Null data gives no scenario, and pushing null returns false.
     */
    protected final CScenario create(
        final CField owner,
        final CScenario parent,
        final MSMScenarioData data,
        final CatalogItem sourceItemCatalog
    ) {
        return data != null ? new CScenario(this, owner, parent, data, sourceItemCatalog) : null;
    }
    
    protected final void invalidate() {
        invalidated = true;
    }
    
    /**
     * Pops everything above the bottom item, topmost first.
     */
    protected final void popSubScenarios() {
        if (list.size() > 1) {
            for (int i=list.size()-1; i>=1; --i) {
                pop(list.get(i));
            }
        }
    }
    
    /**
     * Runs only while the stack is empty and not yet initialized. The flag is set first so that
     * pushes made from onInitialize do not run it again.
     */
    protected final void initialize() {
        if (list.isEmpty() && (!initialized)) {
            initialized = true;
            onInitialize();
        }
    }
    
    private boolean push(final CScenario scenario, final boolean summary) {
        if (scenario != null) {
            list.add(new Item(last(), scenario, summary));
            scenario.onPushedToStack(summary);
            advanceVersion();
            return true;
        }
        return false;
    }
    
    /**
     * Removes the Item object itself, not by index.
     */
    private void pop(final Item item) {
        item.context.onPoppedFromStack(item.summary);
        list.remove(item);
        advanceVersion();
    }
    
    private void advanceVersion() {
        version = Util.uniqueLong();
    }
    
    public static final class Item {

        public final Item parent;
        public final CScenario context;
        public final boolean summary;
        
        private Item(final Item parent, final CScenario context, final boolean summary) {
            super();
            this.parent = parent;
            this.context = context;
            // Summary is inherited: once a summary item is pushed, every item above it is a
            // summary too.
            this.summary = ((parent != null) && (parent.summary)) || summary;
        }

        public boolean isEditable() {
            return !summary;
        }

        public boolean isParentSummary() {
            return (parent != null) && (parent.summary);
        }

    }
    
}
