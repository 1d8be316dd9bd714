/*
 * Dialog popup that lists SelectEntry rows and reports the tapped one to a Listener. Options are
 * copied into the popup's own list, which its SelectAdapter reads by reference, so each setter
 * that changes the list notifies the adapter. Options must be set before the highlight, because
 * the highlight is resolved by position in the current list. Dismissing drops the listener and the
 * entries, so each showing must supply them again.
 */
package de.garvovel.base.gui.widget.select;

import de.garvovel.base.gui.activity.ActivityStack;
import de.garvovel.base.gui.activity.BaseActivity;
import de.garvovel.base.gui.widget.Parent;
import de.garvovel.base.gui.widget.dialog.DialogPopup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectPopup extends DialogPopup {

//* VARS ----------------------------------------------------------------------------------------------------------------

    private final List<SelectEntry> list;
    /**
     * Built over the same list instance, so changes to list reach the rows after
     * notifyDataSetChanged.
     */
    private final SelectAdapter adapter;

    private Listener listener;

//* PUBLIC --------------------------------------------------------------------------------------------------------------

    public SelectPopup(Parent parent) {
        super(parent);
        // 32 is only the initial capacity; the list grows as needed.
        this.list = new ArrayList<>(32);
        this.adapter = new SelectAdapter(parent, list);
        setAdapter(adapter);
    }

//* APPEAR --------------------------------------------------------------------------------------------------------------

    public static <T extends SelectEntry> void show(String title, List<T> list, T highlight, Listener listener) {
        // Shows nothing when no activity is active or the list is null or empty; otherwise it
        // configures the popup from the active activity's windows, with dimming on.
        BaseActivity activity = ActivityStack.INSTANCE.getActive();
        if (activity != null && list != null && !list.isEmpty()) {
            SelectPopup popup = activity.windows.getPopup();
            popup.setListener(listener);
            // Options go in before setHighlight, which looks the highlight up among them.
            popup.setOptions(list);
            popup.setHighlight(highlight);
            popup.setTitle(title);
            popup.useDim(true);
            popup.show();
        }
    }

//* BASE ----------------------------------------------------------------------------------------------------------------

    public boolean performClick(SelectEntry e) {
        // indexOf matches by equals, so an entry not among the current options returns false
        // without dismissing.
        int position = list.indexOf(e);
        if (position >= 0 && position < list.size()) {
            dismiss();
            onItemClick(position);
            return true;
        }
        return false;
    }

//* SETUP ---------------------------------------------------------------------------------------------------------------

    public void setListener(Listener l) {
        this.listener = l;
    }

    public void clearOptions() {
        list.clear();
        adapter.notifyDataSetChanged();
    }

    public <T extends SelectEntry> void setOptions(T[] data) {
        // Replaces all options; a null array throws NullPointerException from Collections.addAll.
        list.clear();
        Collections.addAll(list, data);
        adapter.notifyDataSetChanged();
    }

    public <T extends SelectEntry> void setOptions(List<T> data) {
        list.clear();
        list.addAll(data);
        adapter.notifyDataSetChanged();
    }

    public void setHighlight(SelectEntry e) {
        // A null entry, or one not among the options, gives -1, which highlights nothing.
        int i = (e != null && list != null) ? list.indexOf(e) : -1;
        setHighlightIndex(i);
    }

    public void setHighlightIndex(int i) {
        adapter.setHighlightIndex(i);
    }

//* PARAMS --------------------------------------------------------------------------------------------------------------

    @Override
    public void resetParameters() {
        super.resetParameters();
        // Clears the highlight, listener and options so a reused popup starts empty.
        setHighlightIndex(-1);
        listener = null;
        clearOptions();
    }

//* DIALOG --------------------------------------------------------------------------------------------------------------

    @Override
    protected void onDismiss() {
        super.onDismiss();
        listener = null;
        list.clear();
    }

//* CLICK ---------------------------------------------------------------------------------------------------------------

    @Override
    protected void onItemClick(int position) {
        if (listener != null) {
            // Passes both the entry and its index; the position must lie inside the current list
            // or get throws.
            listener.onEntrySelected(list.get(position), position);
        }
    }

//* INNER ---------------------------------------------------------------------------------------------------------------

    public interface Listener {
        void onEntrySelected(SelectEntry e, int position);
    }
}
