/*
 * Holds predefined bar configurations, each a title string resource plus an ordered list of
 * actions. The array index of each action becomes its button slot in TopBar. centerTitle tells
 * TopBar whether to center the title.
 */
package de.garvovel.msm2.gui.widget.top;

import de.garvovel.msm2.R;
import de.garvovel.msm2.gui.widget.top.TopBar.Action;

public class TopBarSetup {

    /**
     * Slot order: MENU sits at the start, EDIT at the end, and SEARCH one icon width left of EDIT.
     */
    public static final TopBarSetup JOB_OVERVIEW = new TopBarSetup(R.string.title_job_overview, Action.MENU, Action.EDIT, Action.SEARCH);
    public static final TopBarSetup JOBS_STORED = new TopBarSetup(R.string.title_stored_jobs, Action.MENU, Action.EDIT, Action.SEARCH);
    public static final TopBarSetup JOBS_FINISHED = new TopBarSetup(R.string.title_finished_jobs, Action.MENU, Action.EDIT, Action.SEARCH);
    public static final TopBarSetup STASH = new TopBarSetup(R.string.title_stash, Action.MENU);
    public static final TopBarSetup BELVOFEN = new TopBarSetup(R.string.title_belvofen, Action.BACK, Action.SUN);
    public static final TopBarSetup BARCODE = new TopBarSetup(R.string.title_scanner, Action.BACK, Action.SUN);
    /**
     * No actions gives an empty, non-null array, so centerTitle returns true.
     */
    public static final TopBarSetup IMAGE = new TopBarSetup(R.string.title_gallery_image);

    public final int title;
    public final Action[] actions;

    private TopBarSetup(int title, Action... actions) {
        this.title = title;
        this.actions = actions;
    }

    public boolean centerTitle() {
        // The constructor is private, so only these constants exist and identity comparison works.
        // The two named setups get a centered title even though they have buttons.
        return this.actions == null || this.actions.length == 0 || this == BARCODE || this == BELVOFEN;
    }

}
