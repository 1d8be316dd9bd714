/*
 * Keeps an ordered log of a test run for the result dialog. Start events for group sets and for
 * single tests append entries, and group-set names are indented by the current nesting depth.
 * Failure and not-implemented events change the most recently appended entry. Each
 * onGroupSetStarted needs a matching onGroupSetFinished to keep the depth balanced, and reset
 * clears both the log and the depth.
 */
package de.garvovel.msm2.gui.detail.test.dialog;

import de.garvovel.msm2.gui.detail.test.groups.TGroup;

import java.util.ArrayList;
import java.util.List;

public class TResult {

    public static final TResult INSTANCE = new TResult();

    public static class Entry {
        private Entry(final TGroup group, final String name, final boolean set) {
            this.group = group;
            this.name = name;
            this.set = set;
        }
        public final TGroup group;
        public final boolean set;
        public       String  name;
        public       String  error;
    }

    private final List<Entry> entries = new ArrayList<>();
    /**
     * Nesting depth of group sets. Each level adds four spaces in getName.
     */
    private       int         level   = 0;

    public List<Entry> entries() { return entries; }

    public void reset() {
        entries.clear();
        level = 0;
    }

    public void onGroupSetStarted(final TGroup group) {
        entries.add(new Entry(group, getName(group), true));
        level++;
    }

    public void onGroupSetFinished() {
        level--;
    }

    public void onTestStarted(final TGroup group) {
        entries.add(new Entry(group, getName(group), false));
    }

    /**
     * Goes to the last entry whatever its group, so it must follow the matching onTestStarted.
     * With no entries it does nothing.
     */
    public void onTestFailed(final String error) {
        final Entry entry = getLast();
        if(entry != null) {
            entry.error = error;
        }
    }

    public void onNotImplemented(final TGroup group) {
        final Entry entry = getLast();
        // Marks the entry only if the last entry belongs to this same group.
        if(entry != null && entry.group == group) {
            entry.name = entry.name + "[not implemented]";
        }
    }

    private Entry getLast() {
        if(!entries.isEmpty()) {
            return entries.get(entries.size() - 1);
        }
        return null;
    }

    /**
     * Example: at level 2 with title "Calc" the name is eight spaces followed by "Calc".
     */
    private String getName(final TGroup group) {
        final StringBuilder sb = new StringBuilder(32);
        for(int i = 0; i < level; ++i) {
            sb.append("    ");
        }
        sb.append(group.getTitle());
        return sb.toString();
    }

}
