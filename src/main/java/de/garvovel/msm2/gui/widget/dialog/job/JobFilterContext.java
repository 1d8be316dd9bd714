/*
 * Passes the project list into JobFilterDialog and holds in selected the entry that the dialog
 * last marked. The dialog resets that entry to its today option each time it builds its content.
 */
package de.garvovel.msm2.gui.widget.dialog.job;

import de.garvovel.base.gui.widget.dialog.Alert;
import de.garvovel.base.gui.widget.dialog.DialogAction;
import de.garvovel.base.gui.widget.select.SelectEntry;
import de.garvovel.msm2.R;
import de.garvovel.msm2.work.data.MSMProject;

import java.util.List;

public class JobFilterContext extends Alert
{

    public final List<MSMProject> projects;

    public SelectEntry selected;

    public JobFilterContext(List<MSMProject> projects)
    {
        super(JobFilterDialog.class, DialogAction.ABORT, DialogAction.OK);

        this.projects = projects;

        this.setTitle(R.string.job_filter_title);
    }
}
