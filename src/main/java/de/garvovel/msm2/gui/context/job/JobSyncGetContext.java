/*
 * Tracks the sync actions that are registered and which one of them is current, guarding all state
 * with the instance lock. The most recently registered action becomes current. When the current
 * one unregisters, the last remaining action takes over; if none remain, the old current stays
 * visible for CURRENT_TASK_TIMEOUT milliseconds before get returns null.
 */
package de.garvovel.msm2.gui.context.job;

import de.garvovel.msm2.gui.widget.job_list.sync.JobSyncAction;

import java.util.ArrayList;
import java.util.List;

public final class JobSyncGetContext {
    /**
     * Grace period in milliseconds during which get keeps returning the last current action after
     * every action has unregistered.
     */
    private static final long CURRENT_TASK_TIMEOUT = 1500;

    public static final JobSyncGetContext INSTANCE = new JobSyncGetContext();

    private final List<JobSyncAction> actions = new ArrayList<>();

    private JobSyncAction current;
    private long cleared;

    public void reset() {
        synchronized (this) {
            actions.clear();
            current = null;
            cleared = 0;
        }
    }

    /**
     * Clearing happens lazily, inside get. If the last action unregistered at t=10000, a get at
     * 11499 still returns it, and a get at 11500 clears it and returns null.
     */
    public JobSyncAction get() {
        synchronized (this) {
            if (current != null) {
                if ((cleared > 0) && (System.currentTimeMillis() >= cleared + CURRENT_TASK_TIMEOUT)) {
                    current = null;
                    cleared = 0;
                }
                return current;
            }
            return null;
        }
    }

    /**
     * A duplicate is ignored and does not become current again. A new action restarts the state:
     * it becomes current and cancels any pending grace period.
     */
    public void register(final JobSyncAction action) {
        synchronized (this) {
            if (actions.contains(action)) return;
            actions.add(action);
            current = action;
            cleared = 0;
        }
    }

    /**
     * Removing a non-current action changes only the list. Removing the current one while others
     * remain promotes the last one in the list, which is the most recently registered survivor.
     */
    public void unregister(final JobSyncAction action) {
        synchronized (this) {
            actions.remove(action);
            if (current == action) {
                if (actions.isEmpty()) {
                    cleared = System.currentTimeMillis();
                } else {
                    current = actions.get(actions.size() - 1);
                    cleared = 0;
                }
            }
        }
    }
}
