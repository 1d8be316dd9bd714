/*
 * Feeds a list of SelectEntry rows into an Android list or spinner, building each row as a
 * TextView whose ListDrawable background shows a separator, a highlight and the entry's icon. The
 * list is held by reference, so its owner must call notifyDataSetChanged after changing it. The
 * normal view and the drop-down view both come from one private builder.
 */
package de.garvovel.base.gui.widget.select;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.widget.Base;
import de.garvovel.base.gui.widget.drawable.ListDrawable;
import de.garvovel.msm2.gui.layout.type.RES;
import de.garvovel.msm2.gui.layout.type.TID;

import java.util.List;

public class SelectAdapter extends BaseAdapter {

    private final Base base;
    private final List<SelectEntry> list;
    /**
     * Index of the row drawn highlighted; -1 matches no position, so nothing is highlighted.
     */
    private int highlightIndex = -1;

    public SelectAdapter(Base parent, List<SelectEntry> list) {
        this.base = parent;
        this.list = list;
    }

//* BASE ----------------------------------------------------------------------------------------------------------------

    public void setHighlightIndex(int i) {
        this.highlightIndex = i;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id stays stable only while the list order is
        // unchanged.
        return position;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView);
    }

//* PRIVATE -------------------------------------------------------------------------------------------------------------

    private View getView(int position, View convertView) {
        TextView view;

        // A recycled view is taken to be one this adapter built, which is what lets the TextView
        // and ListDrawable casts hold.
        if (convertView != null) {
            view = (TextView) convertView;

        } else {
            view = base.text(UI.MATCH_WRAP, TID.POPUP_ENTRY);
            convertView = view;
            view.setBackground(new ListDrawable(RES.ACCENT_ITEM));
        }

        ListDrawable drawable = (ListDrawable) view.getBackground();
        // Every row but the last gets a separator; with three rows, positions 0 and 1 are
        // separated and 2 is not.
        drawable.setSeparate(position < getCount() - 1);
        drawable.setHighlighted(position == highlightIndex);

        SelectEntry e = list.get(position);
        if (e != null) {
            view.setText(e.getText());
            drawable.setIcon(e.getIcon(), e.getIconScale());
        }

        return convertView;
    }
}
