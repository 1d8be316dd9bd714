/*
 * Holds the search text and optional job filter for one job list type, with one shared instance
 * per JobListType ordinal. get resets the job filter every time and clears the search unless the
 * settings keep it, so a search can survive a rebuilt list. JobList reads hasFilter to decide
 * whether to filter at all.
 */
package de.garvovel.msm2.gui.widget.job_list;

import de.garvovel.base.gui.widget.select.SelectEntry;
import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.app.AppSettings;
import de.garvovel.msm2.work.task.job.JobListType;

public class JobListFilter {
    
    /**
     * One instance per JobListType ordinal, so ordinals must stay below three.
     */
    private static final JobListFilter[] FILTERS = {new JobListFilter(), new JobListFilter(), new JobListFilter()};
    
    private SelectEntry filter;
    private String search;
    
    protected static JobListFilter get(JobListType type) {
        JobListFilter filter = null;
        // A null type returns null rather than a filter.
        if (type != null) {
            filter = FILTERS[type.ordinal()];
            filter.setJobFilter(null);
            // the search filter is cleared unless the settings keep it
            if (filter.hasSearch() && !AppSettings.keepSearchFilters()) {
                filter.setSearch(null);
            }
        }
        return filter;
    }
    
    public boolean hasFilter() {
        return hasSearch() || hasJobFilter();
    }
    
    public boolean hasSearch() {
        return Util.valid(search);
    }
    
    public String getSearch() {
        return search;
    }
    
    public void setSearch(String search) {
        if (search != null) {
            // The search is stored in lowercase, so getSearch returns it lowercased.
            this.search = search.toLowerCase();
        } else {
            this.search = null;
        }
    }
    
    public boolean hasJobFilter() {
        return filter != null;
    }
    
    public SelectEntry getJobFilter() {
        return filter;
    }
    
    public void setJobFilter(SelectEntry jobFilter) {
        this.filter = jobFilter;
    }
    
}
