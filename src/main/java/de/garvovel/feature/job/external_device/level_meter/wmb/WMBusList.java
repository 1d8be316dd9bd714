/*
 * Lists scan results in a ListView whose ArrayAdapter wraps the same items list, so edits to items
 * appear once notifyDataSetChanged runs. update merges reports by serial and can clear the list
 * first. A click moves the highlight by updating only the visible row views, stores the index in
 * the adapter, and reports the item to a parent EDWindow. update and onItemClick dereference
 * adapter without a check, so onCreate has to run before either of them.
 */
package de.garvovel.feature.job.external_device.level_meter.wmb;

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

public class WMBusList extends Layer implements EDWindow.Subview, ListView.OnItemClickListener {

    /**
     * This same list instance is handed to the adapter, so adapter positions index straight into
     * it.
     */
    private final List<WMBusItem> items;

    private Adapter adapter;
    private ListView view;

    public WMBusList(final Parent parent) {
        super(parent);
        items = new ArrayList<>(16);
    }

    /**
     * Returns null before onCreate, after a clear (selection -1), or when the stored index is
     * outside the list.
     */
    public WMBusItem getSelection() {
        if (adapter != null
                && adapter.selection >= 0
                && adapter.selection < items.size()) {
            return items.get(adapter.selection);
        }
        return null;
    }

    /**
     * With clear true and a new item, the list is emptied, the selection is reset to -1, and the
     * item becomes position 0.
     */
    public void update(final WMBusItem item, final boolean clear) {
        if (clear) {
            adapter.selection = -1;
            items.clear();
        }
        if (item != null) {
            // A repeat report for a known serial only refreshes rssi and json. The row keeps its
            // position and its selection.
            final WMBusItem find = find(item.serial);
            if (find != null) {
                find.rssi = item.rssi;
                find.json = item.json;
            } else {
                items.add(item);
            }
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long l) {
        // Clicking the row that is already selected does nothing, so the parent gets no duplicate
        // event.
        if (position >= 0
                && position < items.size()
                && adapter.selection != position) {

            // Only on-screen rows are changed directly. Off-screen rows pick up the correct state
            // from adapter.selection when getView rebinds them. A selection of -1 yields null
            // here.
            final View prev = getViewAtPosition(adapter.selection);
            final View curr = getViewAtPosition(position);
            if (prev != null) ((WMBusItemView) prev).update(false);
            if (curr != null) ((WMBusItemView) curr).update(true);

            adapter.selection = position;

            if (parent instanceof EDWindow) {
                ((EDWindow) parent).onViewEvent(this, items.get(position));
            }
        }
    }

    @Override
    protected void onCreate() {
        setLayout(Type.VERTICAL, UI.MATCH_WRAP);
        adapter = new Adapter(activity(), items);
        view = list(UI.MATCH_WRAP);
        // Transparent, because WMBusItemView draws its own pressed and selected overlay.
        view.setSelector(android.R.color.transparent);
        view.setVerticalScrollBarEnabled(true);
        view.setScrollbarFadingEnabled(false);
        view.setOnItemClickListener(this);
        view.setAdapter(adapter);
        view.setDividerHeight(0);
        view.setDivider(null);
        addView(view);
    }

    /**
     * Maps an adapter position to a child index. With first visible position 5 and 4 children,
     * positions 5 to 8 map to children 0 to 3, and any other position gives null.
     */
    private View getViewAtPosition(int position) {
        final int first = view.getFirstVisiblePosition();
        final int last = first + view.getChildCount() - 1;
        if (position < first || position > last) {
            return null;
        }
        return view.getChildAt(position - first);
    }

    private WMBusItem find(final String serial) {
        for (final WMBusItem item : items) {
            if (item.serial.equals(serial)) {
                return item;
            }
        }
        return null;
    }


    private static class Adapter extends ArrayAdapter<WMBusItem> {

        /**
         * Index of the selected item, where -1 means none. As an int field it starts at 0 until
         * update clears it to -1.
         */
        int selection;

        Adapter(final Context context, final List<WMBusItem> items) {
            super(context, 0, items);
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            final WMBusItemView view;
            // Recycled rows are rebound through setup every time, so no stale text or selection
            // survives.
            if (convertView != null) {
                view = (WMBusItemView) convertView;
            } else {
                view = new WMBusItemView(getContext());
                UI.setup(view, new UIRect(ViewGroup.LayoutParams.MATCH_PARENT, WMBusItemView.TOTAL_HEIGHT));
            }
            final boolean selected = selection == position;
            view.setup(getItem(position), selected);
            return view;
        }
    }
}
