/*
 * Heading row of the job list that only carries its text; it reports the TITLE type, has no job,
 * is never primary or selected and ignores selection updates.
 */
package de.garvovel.msm2.gui.widget.job_list.data;

import de.garvovel.msm2.db.job.Job;

/**
 * Überschrift der Liste
 */
public class JobListTitle implements JobListItem {
    //region -------------------- Fields --------------------
    /** Überschriftstext */
    public final String title;

    //endregion


    //Konstruktor
    public JobListTitle(String title) {
        this.title = title;
    }

    //region -------------------- Implements --------------------
    @Override
    public Type type() {
        return Type.TITLE;
    }

    @Override
    public Job job() {
        // Returning null makes the interface defaults info() and project() also yield null for
        // headings.
        return null;
    }

    @Override
    public boolean primary() {
        return false;
    }

    @Override
    public boolean selected() {
        return false;
    }

    @Override
    public void updateSelection(boolean flag) {
        // Empty
    }
    //endregion
}
