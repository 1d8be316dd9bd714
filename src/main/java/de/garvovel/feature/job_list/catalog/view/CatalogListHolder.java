/*
 * One list row for a catalog item, with a title line and a subtitle line over a separated list
 * background. The adapter in CatalogListView creates it once and then calls setup again whenever
 * it reuses the row for another position.
 */
package de.garvovel.feature.job_list.catalog.view;

import android.widget.LinearLayout;
import android.widget.TextView;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.widget.Base;
import de.garvovel.base.gui.widget.drawable.ListDrawable;
import de.garvovel.feature.job_list.catalog.CatalogItem;
import de.garvovel.msm2.gui.layout.type.RES;
import de.garvovel.msm2.gui.layout.type.TID;

public class CatalogListHolder extends LinearLayout {
    private final TextView lineA;
    private final TextView lineB;

    public CatalogListHolder(Base base) {
        super(base.activity());
        setOrientation(VERTICAL);
        UI.setup(this, UI.MATCH_WRAP);
        UI.padding(this, UI.scale(24));

        ListDrawable drawable = new ListDrawable(RES.ACCENT_ITEM);
        drawable.setSeparate(true);
        setBackground(drawable);

        lineA = base.text(UI.MATCH_WRAP, TID.SOURCE_LIST_RESULT_TITLE);
        lineB = base.text(UI.MATCH_WRAP, TID.SOURCE_LIST_RESULT_SUBTITLE);

        addView(lineA);
        addView(lineB);
    }

    public void setup(CatalogItem item) {
        // A null item leaves the texts of the last item this row showed.
        if (item != null) {
            lineA.setText(item.title());
            lineB.setText(item.subtitle());
        }
    }
}
