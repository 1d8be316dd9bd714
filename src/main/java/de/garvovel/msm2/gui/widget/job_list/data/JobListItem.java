package de.garvovel.msm2.gui.widget.job_list.data;

import de.garvovel.msm2.db.job.Job;
import de.garvovel.msm2.work.data.MSMJobInfo;
import de.garvovel.msm2.work.data.MSMProject;

/**
 * Listen Auftragseintrag, aggregierter Eintrag oder Überschrift
 */
public interface JobListItem {

    //region -------------------- Enum Type --------------------
    enum Type {
        /**
         * TITLE rows have no job, so job() returns null for them.
         */
        TITLE,
        ENTRY
    }
    //endregion

    /** Listen-Eintrag Typ */
    Type type();
    /** Auftrag */
    Job job();
    /** Hauptauftrag?*/
    boolean primary();
    /** Ist ausgewählt */
    boolean selected();
    /** Update Selection */
    void updateSelection(boolean flag);
    
    /** Die Infos des Auftrags */
    default MSMJobInfo info() {
        // For title rows this returns null, and so does project().
        Job job = job();
        return job != null ? job.info() : null;
    }
    
    /** Projekt des Termins */
    default MSMProject project() {
        MSMJobInfo info = info();
        return info != null ? info.getProjekt() : null;
    }
}
