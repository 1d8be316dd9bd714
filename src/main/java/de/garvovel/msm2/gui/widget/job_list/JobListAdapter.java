/*
 * ArrayAdapter over JobList's filtered list that renders two kinds of row, titles and job entries,
 * chosen by the ordinal of each item's type. Title rows are plain TextViews. Entry rows are built
 * by a JobListViewHolder that is recovered from a recycled view's tag. The selection flag is
 * passed to each holder when it is bound, and a single row can be refreshed through
 * updateSelection.
 */
package de.garvovel.msm2.gui.widget.job_list;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.widget.Base;
import de.garvovel.msm2.gui.layout.type.RID;
import de.garvovel.msm2.gui.layout.type.TID;
import de.garvovel.msm2.gui.widget.job_list.data.JobListEntry;
import de.garvovel.msm2.gui.widget.job_list.data.JobListItem;
import de.garvovel.msm2.gui.widget.job_list.data.JobListTitle;

import java.util.List;

public class JobListAdapter extends ArrayAdapter<JobListItem> {
    
    private final Base base;
    private boolean selectionEnabled;
    
    public JobListAdapter(Base base, List<JobListItem> data) {
        // Resource id 0 is passed because getView builds every row itself.
        super(base.activity(), 0, data);
        this.base = base;
    }
    
    public boolean isSelectionEnabled() {
        return selectionEnabled;
    }
    
    public void enableSelection(boolean enable) {
        this.selectionEnabled = enable;
    }
    
    public void updateSelection(View view) {
        if (view != null) {
            Object tag = view.getTag();
            if (tag instanceof JobListViewHolder) {
                JobListViewHolder holder = (JobListViewHolder) tag;
                holder.updateSelection();
            }
        }
    }
    
    @Override
    public int getItemViewType(int position) {
        JobListItem item = getItem(position);
        // A null item falls back to view type 0.
        return item != null ? item.type().ordinal() : 0;
    }
    
    @Override
    public int getViewTypeCount() {
        // ListView requires every value returned by getItemViewType to be below this count, so
        // every type ordinal in use must be 0 or 1.
        return 2;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == JobListItem.Type.TITLE.ordinal()) {
            return getTitleView(position, convertView);
        } else {
            return getJobView(position, convertView);
        }
    }
    
    private View getTitleView(int position, View convertView) {
        TextView title;
        if (convertView != null) {
            // ListView offers only a recycled view of the same view type, so this cast holds.
            title = (TextView) convertView;
        } else {
            title = base.text(RID.JOB_LIST_TITLE, TID.JOB_LIST_TITLE);
            UI.listViewType(title, JobListItem.Type.TITLE.ordinal());
        }
        
        JobListItem item = getItem(position);
        JobListTitle jobTitle;
        // When the item is null, a recycled title keeps its previous text.
        if (item != null) {
            jobTitle = (JobListTitle) item;
            title.setText(jobTitle.title);
        }
        
        return title;
    }
    
    private View getJobView(int position, View convertView) {
        JobListViewHolder holder;
        if (convertView != null) {
            holder = (JobListViewHolder) convertView.getTag();
        } else {
            holder = new JobListViewHolder(base);
            UI.listViewType(holder.layout, JobListItem.Type.ENTRY.ordinal());
        }
        
        JobListItem item = getItem(position);
        if (item != null) {
            // Every bind passes the current selection flag, so toggling selection mode and then
            // calling notifyDataSetChanged updates all visible rows.
            holder.setup((JobListEntry) item, selectionEnabled);
        }
        
        return holder.layout;
    }
    
}
