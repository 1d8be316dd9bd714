/*
 * Builds an optional debug label shown under a field: a translucent yellow text view listing the
 * field's type, flags, id, source, value reference, mapper and formula. create returns an instance
 * only when the debug setting is on and the field's scenario is a job, and it caches that setting
 * in a static mode until invalidateMode clears it. UIField calls update with its own parent and
 * visibility each time it updates.
 */
package de.garvovel.detail.ui;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.widget.Parent;
import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.context.CField;
import de.garvovel.msm2.app.AppSettings;
import de.garvovel.msm2.gui.layout.type.TID;
import de.garvovel.msm2.work.data.MSMField;
import de.garvovel.msm2.work.data.data.util.MSMDataType;

public class UIFieldInfo
{
    /**
     * -1 means not yet read, 1 means debug on, and 0 means off; the setting is read again only
     * after invalidateMode.
     */
    private static int mode = -1;

    private final CField context;

    private TextView view;

    private UIFieldInfo(CField context)
    {
        this.context = context;
    }

    public static void invalidateMode() { mode = -1; }

    public static UIFieldInfo create(CField field)
    {
        if(mode == -1)
            mode = AppSettings.debugUIFields() ? 1 : 0;

        if(mode == 1)
        {
            if(field.scenario().isJob())
                return new UIFieldInfo(field);
        }

        return null;
    }

    /**
     * The label is created once and added again whenever it is detached; it stays hidden when the
     * text is empty, even if the field is visible.
     */
    public void update(Parent parent, boolean visible)
    {
        if(view == null)
        {
            view = parent.text(UI.MATCH_WRAP, TID.DETAIL_DEBUG);
            // Alpha 64 out of 255 gives a faint yellow tint over full red and green.
            view.setBackgroundColor(Color.argb(64, 255, 255, 0));
        }

        if(view.getParent() == null)
            parent.addView(view);

        String text = getText();
        if(Util.valid(text))
        {
            view.setText(text);
        }
        else
        {
            visible = false;
        }

        if(visible)
            view.setVisibility(View.VISIBLE);
        else
            view.setVisibility(View.GONE);
    }

    /**
     * Example: type "number", aggregated and both obligatory and required gives "number |
     * aggregated | obligatory", then "id: …" on a new line, since obligatory hides required. An
     * empty type drops the leading separator.
     */
    private String getText()
    {
        MSMField f = context.field;
        StringBuilder b = new StringBuilder();

        b.append(f.getType());

        boolean aggregated = f.isAggregated();
        boolean obligatory = f.isObligatory();
        boolean required = f.isRequired();

        if(aggregated || obligatory || required)
        {
            if(aggregated)
            {
                if(b.length() > 0)
                    b.append(" | ");

                b.append("aggregated");
            }

            if(obligatory)
            {
                if(b.length() > 0)
                    b.append(" | ");

                b.append("obligatory");
            }
            else if(required)
            {
                if(b.length() > 0)
                    b.append(" | ");

                b.append("required");
            }
        }

        newline(b);
        b.append("id: ").append(f.getID());

        String source = f.getSource();
        if(Util.valid(source))
        {
            newline(b);
            b.append("source: ").append(source);
        }

        if(f.getValueRef() != null)
        {
            newline(b);
            b.append("value-ref: ").append(f.getValueRef());
        }

        String mapper = f.getMapperObjectString();
        // A mapper line is written only when the mapper object string is valid; the target in
        // parentheses is optional.
        if(Util.valid(mapper))
        {
            newline(b);

            String target = f.getMapperTarget();
            if(Util.valid(target))
            {
                b.append("d_mapper (").append(target).append("): ").append(mapper);
            }
            else
            {
                b.append("d_mapper: ").append(mapper);
            }
        }

        if(f.dataType == MSMDataType.CALCULATION)
        {
            newline(b);
            b.append(f.getCalculationData().formula);
        }

        return b.toString();
    }

    private static void newline(StringBuilder b)
    {
        if(b.length() > 0)
            b.append("\n");
    }
}
