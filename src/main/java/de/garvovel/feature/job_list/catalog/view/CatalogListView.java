/*
 * Dialog page that lists catalog items and passes a tapped item to the dialog's onDeviceSelected.
 * The items list is owned here and backs the adapter, so setup changes it in place and then
 * notifies the adapter. The ListView, the adapter and the click handling exist only after
 * onCreate, and setup does nothing before that.
 */
package de.garvovel.feature.job_list.catalog.view;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.widget.Base;
import de.garvovel.base.gui.widget.Layer;
import de.garvovel.base.sys.sync.SyncHandler;
import de.garvovel.feature.job_list.catalog.CatalogDialog;
import de.garvovel.feature.job_list.catalog.CatalogItem;

import java.util.ArrayList;
import java.util.List;

public class CatalogListView extends CatalogDialog.SubView {
    /**
     * The same list instance backs the adapter, so it must be changed in place, as setup does, and
     * not replaced.
     */
    private final List<CatalogItem> items;

    private Adapter adapter;
    private ListView view;

    public CatalogListView(CatalogDialog dialog) {
        super(dialog);
        items = new ArrayList<>();
    }

    /**
     * The amount of list items.
     * @return the number of items
     */
    public int getListCount() {
        // The adapter is created in onCreate, so this is callable only after the layout exists.
        return adapter.getCount();
    }

    /**
     * User clicked on one item in the list view.
     * @param position the item's position
     */
    public void performListItemClick(int position) {
        // Position indexes the items list directly, just like the list's own click listener.
        getDialog().onDeviceSelected(items.get(position));
    }

    public void setup(List<CatalogItem> list) {
        // Before onCreate the call is ignored and the items list is left unchanged.
        if (hasLayout()) {
            items.clear();
            if (list != null) items.addAll(list);
            adapter.notifyDataSetChanged();
            // Each new result list is shown from its first row, not from the old scroll position.
            SyncHandler.ui(() -> view.setSelection(0));
        }
    }

    @Override
    protected void onCreate() {
        setLayout(Layer.Type.LIST, UI.MATCH);
        layout().setBackgroundColor(Color.WHITE);

        adapter = new Adapter(this, items);
        // A LIST layer's root layout is the ListView, which is why this cast holds.
        view = (ListView) layout();
        view.setScrollbarFadingEnabled(false);
        view.setAdapter(adapter);
        view.setDividerHeight(0);
        view.setDivider(null);
        view.setOnItemClickListener((parent, view, position, id) -> {
            getDialog().onDeviceSelected(items.get(position));
        });
    }

    /**
     * The resource id 0 is never used, because getView builds its rows itself.
     */
    private static class Adapter extends ArrayAdapter<CatalogItem> {
        private final Base base;

        public Adapter(Base base, List<CatalogItem> items) {
            super(base.activity(), 0, items);
            this.base = base;
        }

        @Override
        public View getView(int position, View convert, ViewGroup parent) {
            // Recycled views come only from this adapter, so every non-null convert view is a
            // CatalogListHolder.
            CatalogListHolder holder = (convert != null)
                ? (CatalogListHolder) convert
                : new CatalogListHolder(base);
            holder.setup(getItem(position));
            return holder;
        }
    }
}
