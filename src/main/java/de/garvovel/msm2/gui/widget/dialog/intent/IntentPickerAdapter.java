/*
 * Draws IntentPicker.Item rows, each an icon beside a label, with a thin line under every row
 * except the last. getView reuses a recycled row by finding its children through the ids id_a,
 * id_b and id_c. It builds a new row with the Base widget factory only when no row is passed in.
 * The item list goes straight to ArrayAdapter, so getItem and getCount read from it.
 */
package de.garvovel.msm2.gui.widget.dialog.intent;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.widget.Base;
import de.garvovel.base.gui.widget.group.BaseLinearLayout;
import de.garvovel.msm2.R;
import de.garvovel.msm2.gui.layout.type.RES;
import de.garvovel.msm2.gui.layout.type.RID;
import de.garvovel.msm2.gui.layout.type.TID;

import java.util.List;

public class IntentPickerAdapter extends ArrayAdapter<IntentPicker.Item>
{

    private final Base base;

    public IntentPickerAdapter(Base base,
                               List<IntentPicker.Item> objects)
    {
        // No layout resource is passed, since getView builds every row itself.
        super(base.activity(), 0, objects);
        this.base = base;
    }

    @Override
    public View getView(int position,
                        View convertView,
                        ViewGroup parent)
    {

        final ImageView    image;
        final TextView     text;
        final LinearLayout layout;
        final View         line;

        // A recycled row was built by the else branch below, which tags its icon, label and line
        // with these ids; those setId calls must stay in step with these lookups.
        if (convertView != null) {
            image = convertView.findViewById(R.id.id_a);
            text = convertView.findViewById(R.id.id_b);
            line = convertView.findViewById(R.id.id_c);
        } else {
            convertView = this.base.vertical(UI.MATCH_WRAP);
            layout = this.base.horizontal(RID.DIALOG_INTENT_ITEM);
            image = this.base.image(RID.DIALOG_INTENT_ICON);
            text = this.base.text(RID.DIALOG_INTENT_TEXT, TID.DIALOG_INTENT_TEXT, 0);
            line = this.base.view(RID.DIALOG_INTENT_LINE);

            line.setBackgroundColor(RES.LIST_LINE.color());

            UI.gravity(image, Gravity.CENTER_VERTICAL);
            UI.gravity(text, Gravity.CENTER_VERTICAL);

            image.setId(R.id.id_a);
            text.setId(R.id.id_b);
            line.setId(R.id.id_c);

            ((BaseLinearLayout) convertView).addView(layout);
            ((BaseLinearLayout) convertView).addView(line);

            layout.addView(image);
            layout.addView(text);
        }

        final IntentPicker.Item item;

        item = this.getItem(position);

        if (item != null) {
            image.setImageDrawable(item.icon);
            text.setText(item.name);
        }

        // Hides the separator under the final row; with 3 items, only position 2 has no line. The
        // else branch resets visibility because a recycled row may earlier have been the last one.
        if(position == getCount() - 1) {
            line.setVisibility(View.GONE);
        } else {
            line.setVisibility(View.VISIBLE);
        }

        return convertView;
    }
}
