/*
 * Menu entries for stash actions, each pairing a title string resource with a hint resource and
 * building its select-list label lazily through MSMUtil.buildSelectOption.
 */
package de.garvovel.feature.stash;

import de.garvovel.base.gui.widget.select.SelectEntry;
import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.R;
import de.garvovel.msm2.app.MSMUtil;

public enum StashOption implements SelectEntry {

    REMOVE_ENTRY(R.string.stash_remove_entry, 0),
    REBOOK_TO_BUFFER(R.string.stash_rebooking, R.string.stash_rebook_to_buffer),
    REBOOK_TO_USER(R.string.stash_rebooking, R.string.stash_rebook_to_user),
    REBOOK_RETURN(R.string.stash_rebooking, R.string.stash_rebook_return),
    REBOOK_RELEASE(R.string.stash_rebooking, R.string.stash_rebook_release);

    private final int title;
    private final int hint;

    private CharSequence spannable;

    private StashOption(int t, int h) {
        title = t;
        hint = h;
    }

    @Override
    public CharSequence getText() {
        // The label is built on the first call and then cached on the enum constant, so every
        // later call returns that same object.
        if (spannable == null) {
            spannable = MSMUtil.buildSelectOption(Util.string(title), Util.string(hint));
        }
        return spannable;
    }

}
