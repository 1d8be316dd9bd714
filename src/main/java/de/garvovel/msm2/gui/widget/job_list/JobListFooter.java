/*
 * Hidden horizontal bar with abort and calculate-route buttons, added to the given parent and
 * shown while job selection is active. show makes the bar visible and enables the start button
 * only when JobListContextUtil reports selected jobs for this list type. It therefore has to be
 * called again after the selection changes. Clicks go to the OVERVIEW or STORED JobListController
 * that matches the list type; for other types a click does nothing.
 */
package de.garvovel.msm2.gui.widget.job_list;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.widget.Parent;
import de.garvovel.msm2.R;
import de.garvovel.msm2.gui.context.job.JobListContextUtil;
import de.garvovel.msm2.gui.controller.JobListController;
import de.garvovel.msm2.gui.layout.type.RES;
import de.garvovel.msm2.gui.layout.type.RID;
import de.garvovel.msm2.gui.layout.type.TID;
import de.garvovel.msm2.work.task.job.JobListType;

public class JobListFooter implements View.OnClickListener {
    
    private final ViewGroup layout;
    private final TextView abort, start;
    private final JobListType type;
    
    public JobListFooter(Parent parent, JobListType type) {
        layout = parent.horizontal(RID.JOB_LIST_FOOTER);
        // Starts hidden; JobList shows it when selection mode is turned on.
        layout.setVisibility(View.GONE);
        parent.addView(layout);
        
        this.type = type;
        
        // Both buttons expand horizontally, so they share the bar's width.
        abort = parent.text(UI.EXPAND_HORIZONTALLY, TID.JOB_LIST_FOOTER, R.string.option_abort);
        start = parent.text(UI.EXPAND_HORIZONTALLY, TID.JOB_LIST_FOOTER, R.string.option_calculate_route);
        
        // apply background
        UI.background(abort, RES.ACCENT_SHAPE);
        UI.background(start, RES.ACCENT_SHAPE);
        
        // add listener
        abort.setOnClickListener(this);
        start.setOnClickListener(this);
        
        layout.addView(abort);
        layout.addView(start);
    }
    
    public void show() {
        layout.setVisibility(View.VISIBLE);
        start.setEnabled(JobListContextUtil.hasSelectedJobs(type));
    }
    
    public void hide() {
        layout.setVisibility(View.GONE);
    }
    
    @Override
    public void onClick(View view) {
        // One listener serves both buttons, so they are told apart by identity.
        if (view == abort) {
            if (type == JobListType.OVERVIEW) {
                JobListController.OVERVIEW.onAbortRoute();
            } else if (type == JobListType.STORED) {
                JobListController.STORED.onAbortRoute();
            }
        } else if (view == start) {
            if (type == JobListType.OVERVIEW) {
                JobListController.OVERVIEW.onStartRoute();
            } else if (type == JobListType.STORED) {
                JobListController.STORED.onStartRoute();
            }
        }
    }
    
}
