/*
 * Shows a CKeyValueList as rows of key and value texts and reuses row views across applications.
 * onApplyContext hides every row, then for each pair acquireRow returns the first hidden row or
 * builds a new one, so rows are filled in list order and surplus rows stay hidden.
 */
package de.garvovel.detail.ui.field;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.widget.Base;
import de.garvovel.base.gui.widget.group.BaseLinearLayout;
import de.garvovel.detail.context.CField;
import de.garvovel.detail.context.field.CKeyValueList;
import de.garvovel.detail.ui.UIField;
import de.garvovel.detail.ui.UISection;
import de.garvovel.detail.ui.util.UIUtil;
import de.garvovel.msm2.gui.layout.type.RID;
import de.garvovel.msm2.gui.layout.type.TID;
import de.garvovel.msm2.work.data.data.MSMKeyValue;

import java.util.List;

public class UIKeyValueList extends UIField
{
    private final CKeyValueList context;
    private LinearLayout layout;

    //##############################################################################################
    // MARK: CONSTRUCTION
    //##############################################################################################

    public UIKeyValueList(UISection section, CField context)
    {
        super(section, context);
        this.context = (CKeyValueList) context;
    }

    @Override
    public CKeyValueList getContext() { return context; }

    @Override
    protected void onCreate(Base base)
    {
        layout = base.vertical(UI.MATCH_WRAP);
        setContentView(layout);
    }

    @Override
    protected void onApplyContext()
    {
        // Hiding every row first marks them all free for acquireRow; e.g. with five rows and three
        // pairs, rows one to three are reused and rows four and five stay gone.
        for(int i = 0; i < layout.getChildCount(); ++i)
            layout.getChildAt(i).setVisibility(View.GONE);

        List<MSMKeyValue> list = context.getList();
        // A null or empty list leaves every row hidden.
        if(list == null || list.isEmpty()) return;
        layout.setVisibility(View.VISIBLE);

        for(MSMKeyValue kv : list)
        {
            // Child 0 is the key text and child 1 the value text, in the order acquireRow adds
            // them.
            LinearLayout container = acquireRow();
            ((TextView) container.getChildAt(0)).setText(kv.key);
            ((TextView) container.getChildAt(1)).setText(kv.value);
        }
    }

    private LinearLayout acquireRow()
    {
        for(int i = 0; i < layout.getChildCount(); ++i)
        {
            View view = layout.getChildAt(i);
            // The first hidden row is reused, which keeps rows filling from the top.
            if(view.getVisibility() == View.GONE)
            {
                view.setVisibility(View.VISIBLE);
                return (LinearLayout) view;
            }
        }

        // A new row is appended at the end, after every row already filled in this pass.
        BaseLinearLayout container = base().horizontal(RID.UI_ITEM_LAYOUT);
        container.setBackground(UIUtil.statelessBackground());
        layout.addView(container);

        TextView title = base().text(UI.MATCH, TID.UI_ITEM_TITLE);
        TextView value = base().text(UI.MATCH, TID.UI_ITEM_VALUE);
        value.setGravity(Gravity.CENTER);

        // The key column is weighted 1.25 against 1 for the value, giving it the larger share.
        UI.weight(title, 1.25f);
        UI.weight(value, 1f);

        container.addView(title);
        container.addView(value);

        return container;
    }
}
