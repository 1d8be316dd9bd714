/*
 * Shows received LoRa reports as a scrolling list, keeping at most the last 16. update edits the
 * item list and notifies the adapter, which builds or reuses an LMLoraItemView for each row. The
 * adapter is created in onCreate, so update must not be given an item before onCreate has run.
 */
package de.garvovel.feature.job.external_device.level_meter.lora;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.layout.type.UIRect;
import de.garvovel.base.gui.widget.Layer;
import de.garvovel.base.gui.widget.Parent;
import de.garvovel.feature.job.external_device.EDWindow;

import java.util.ArrayList;
import java.util.List;

public class LMLoraList extends Layer implements EDWindow.Subview, AdapterView.OnItemClickListener {
    /**
     * This is the same list instance the adapter was built on, so changes made here show after
     * notifyDataSetChanged.
     */
    private final List<LMLoraItem> items;
    private ListView view;
    private Adapter adapter;

    public LMLoraList(Parent parent){
        super(parent);
        this.items = new ArrayList<>();
    }

    public void update(LMLoraItem item, boolean reset){
        if(reset){
            this.items.clear();
        }

        if(item != null){
            // At the limit the oldest entry is dropped before appending, so the list holds the 16
            // most recent reports.
            if(this.items.size() == 16){
                this.items.remove(0);
            }
            this.items.add(item);
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate() {
        setLayout(Layer.Type.VERTICAL, UI.MATCH_WRAP);
        this.adapter = new Adapter(activity(), this.items);
        this.view = list(UI.MATCH_WRAP);
        this.view.setSelector(android.R.color.transparent);
        this.view.setVerticalScrollBarEnabled(true);
        this.view.setScrollbarFadingEnabled(false);
        this.view.setOnItemClickListener(this);
        this.view.setAdapter(this.adapter);
        this.view.setDividerHeight(0);
        this.view.setDivider(null);
        addView(this.view);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    private static class Adapter extends ArrayAdapter<LMLoraItem> {
        Adapter(Context context, List<LMLoraItem> items){
            // Resource id 0 goes unused because getView builds its views itself.
            super(context, 0, items);
        }
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Recycled views are cast back and only refilled, and layout sizing runs only for
            // newly created views.
            final LMLoraItemView cv = (view != null ? (LMLoraItemView) view : new LMLoraItemView(getContext()));
            if(view == null){
                UI.setup(cv, new UIRect(-1, LMLoraItemView.CELL_HEIGHT));
            }
            cv.setup(getItem(position));
            return cv;
        }
    }
}
