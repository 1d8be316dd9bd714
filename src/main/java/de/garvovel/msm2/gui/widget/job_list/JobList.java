/*
 * Vertical layer that shows job titles and entries filtered by a per-type JobListFilter, together
 * with a sync banner, a selection footer and a no-jobs message. setup stores the full item list,
 * and filter copies the matching items into the list the adapter is bound to. It then refreshes
 * the prompt and the adapter and switches between showing the list and showing the message. In
 * selection mode, a click toggles an entry's selection and refreshes the footer; otherwise the
 * click goes to the Listener. Selection mode relies on the footer, which is created only for types
 * other than FINISHED.
 */
package de.garvovel.msm2.gui.widget.job_list;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.widget.Layer;
import de.garvovel.base.gui.widget.Parent;
import de.garvovel.msm2.R;
import de.garvovel.msm2.db.job.Job;
import de.garvovel.msm2.gui.layout.type.TID;
import de.garvovel.msm2.gui.widget.job_list.data.JobListEntry;
import de.garvovel.msm2.gui.widget.job_list.data.JobListItem;
import de.garvovel.msm2.gui.widget.job_list.sync.JobSyncBanner;
import de.garvovel.msm2.work.task.job.JobListType;

import java.util.ArrayList;
import java.util.List;

public class JobList extends Layer implements AdapterView.OnItemClickListener {
    
    /**
     * Backing list shared with the adapter. It is cleared and refilled in place, never replaced,
     * so the adapter sees new content after notifyDataSetChanged.
     */
    private final List<JobListItem> filtered;
    private final JobListPrompt prompt;
    private final JobSyncBanner banner;
    private final JobListAdapter adapter;
    private final JobListFilter filter;
    private final JobListFooter footer;
    private final ListView view;
    private final TextView info;
    private final Listener listener;
    /**
     * Full item list from the last setup call. It is null until then, which filtering treats as
     * empty.
     */
    private List<JobListItem> unfiltered;
    
    public JobList(Parent parent, Listener listener, JobListType type) {
        super(parent, Layer.Type.VERTICAL, UI.EXPAND_VERTICALLY);
        this.filtered = new ArrayList<>(64);
        attach();
        
        this.filter = JobListFilter.get(type);
        this.listener = listener;
        
        prompt = new JobListPrompt(this, type);
        banner = new JobSyncBanner(activity, type);
        addView(banner);
        
        adapter = new JobListAdapter(this, filtered);
        view = list(UI.EXPAND_VERTICALLY);
        addView(view);
        view.setSelector(new ColorDrawable(Color.TRANSPARENT));
        view.setScrollbarFadingEnabled(false);
        view.setOnItemClickListener(this);
        view.setAdapter(adapter);
        view.setClipToPadding(false);
        view.setDividerHeight(0);
        view.setDivider(null);
        
        // The spacer is a footer view, so click positions can go past the end of filtered;
        // onItemClick checks for that.
        view.addFooterView(spacer(-1, UI.scale(60)));
        
        if (type != JobListType.FINISHED) {
            footer = new JobListFooter(this, type);
        } else {
            footer = null;
        }
        
        // Shown in place of the list when filtering leaves nothing.
        info = text(UI.EXPAND_VERTICALLY, TID.JOB_LIST_INFO, R.string.info_no_jobs_available);
        info.setVisibility(View.GONE);
        addView(info);
        
        addView(UI.navigationBarSpacer(activity));
    }
    
    // == Prompt ==
    public void showPrompt(String text) {
        prompt.show(text);
    }
    
    public void hidePrompt() {
        prompt.hide();
    }
    
    // == Sync ==
    public void updateSyncView(boolean enable) {
        if (banner != null) {
            banner.update(enable);
        }
    }
    
    // == Update ==
    public void setup(List<JobListItem> unfiltered) {
        this.unfiltered = unfiltered;
        filter();
    }
    
    // == Filter ==
    public JobListFilter getFilter() {
        return filter;
    }
    
    public void filter() {
        applyFilter();
        prompt.updateAggregationInfo();
        adapter.notifyDataSetChanged();
        // isFiltered is true when no item passed the filter. For example, a search that matches no
        // primary entry hides the list and shows the info text.
        boolean isFiltered = filtered.isEmpty();
        info.setVisibility(isFiltered ? View.VISIBLE : View.GONE);
        view.setVisibility(isFiltered ? View.GONE : View.VISIBLE);
    }
    
    // == Selection ==
    public boolean isSelectionEnabled() {
        return adapter.isSelectionEnabled();
    }
    
    public void enableSelection(boolean enable) {
        // reset selection
        if (unfiltered != null) {
            // Turning selection mode on or off first clears the selection of every item, including
            // items currently filtered out.
            for (JobListItem item : unfiltered) {
                item.updateSelection(false);
            }
        }
        
        // update selection ui
        adapter.enableSelection(enable);
        adapter.notifyDataSetChanged();
        
        // show or hide footer
        if (enable) {
            footer.show();
        } else {
            footer.hide();
        }
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The bound check skips clicks on the spacer footer, whose position equals
        // filtered.size().
        if (listener != null && position < filtered.size()) {
            JobListItem listItem = filtered.get(position);
            if (listItem.type() != JobListItem.Type.ENTRY) {
                // we cannot click on something else than an entry
                return;
            }
            JobListEntry entry = (JobListEntry) listItem;
            if (isSelectionEnabled()) {
                changeSelection(entry, view);
                // Showing the footer again re-evaluates whether the start button is enabled after
                // the change.
                footer.show();
            } else {
                listener.onJobItemClick(entry.job);
            }
        }
    }
    
    private void changeSelection(JobListEntry entry, View view) {
        entry.updateSelection(!entry.selected());
        // Only the clicked row's holder is refreshed; the list is not rebuilt.
        adapter.updateSelection(view);
    }
    
    /**
     * Without an active filter, every item passes. With a filter, only primary entries that match
     * the search pass, and each title is added just before the first matching entry that follows
     * it, so titles with no matches drop out. For example, [T1, A, B, T2, C] with only B matching
     * gives [T1, B].
     */
    private void applyFilter() {
        filtered.clear();
        
        if (unfiltered != null && !unfiltered.isEmpty()) {
            if (!filter.hasFilter()) {
                filtered.addAll(unfiltered);
            } else {
                JobListItem title = null;
                for (JobListItem item : unfiltered) {
                    if (item.type() == JobListItem.Type.TITLE) {
                        title = item;
                    } else {
                        JobListEntry entry = (JobListEntry) item;
                        if (entry.isPrimary()) {
                            if (entry.matchesSearch(filter)) {
                                if (title != null) {
                                    filtered.add(title);
                                    title = null;
                                }
                                filtered.add(item);
                            }
                        }
                    }
                }
            }
        }
    }
    
    public interface Listener {
        
        void onJobItemClick(Job job);
    }
    
}
