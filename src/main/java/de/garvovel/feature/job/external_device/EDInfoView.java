/*
 * Shows a wrapping message under an optional icon as an EDWindow subview.
 * EDWindowHandle.showMessage uses it for success and error states. The layout is built once in the
 * constructor, and update only toggles and configures the icon and replaces the text.
 */
package de.garvovel.feature.job.external_device;

import android.view.Gravity;
import android.view.View;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.layout.type.UIRect;
import de.garvovel.base.gui.widget.Layer;
import de.garvovel.base.gui.widget.Parent;
import de.garvovel.base.gui.widget.icon.IconID;
import de.garvovel.base.gui.widget.icon.IconView;
import de.garvovel.base.gui.widget.view.BaseTextView;
import de.garvovel.msm2.gui.layout.type.RES;
import de.garvovel.msm2.gui.layout.type.TID;

public class EDInfoView
        extends Layer
        implements EDWindow.Subview
{
    private final IconView icon;
    private final BaseTextView message;

    public EDInfoView(Parent parent)
    {
        super(parent);
        setLayout(Type.VERTICAL, UI.MATCH_WRAP);
        // The icon is a square with sides of UI.even(150) and stays hidden until update gets an
        // icon id.
        int size = UI.even(150);
        icon = IconView.create(this, new UIRect(size, size));
        icon.setVisibility(View.GONE);
        addView(icon);
        message = BaseTextView.create(activity(), UI.WRAP, TID.WINDOW_TEXT);
        message.enableHorizontalWrapping();
        addView(message);

        // The small value spaces the icon above the message and sets the layer's left, top and
        // right margins. The bottom margin uses the larger value.
        int small = UI.scale(100);
        int large = UI.scale(120);
        UI.margin(icon, 0,0, 0,small);
        UI.gravity(icon, 0x01);
        UI.gravity(message, 0x01);
        UI.margin(layout(), small,small,small,large);
        UI.gravity(layout(), Gravity.CENTER_VERTICAL);
    }

    /**
     * A null icon id hides the icon and shows only the text. A scale that is not positive,
     * including NaN because !(scale > 0) holds for it, becomes 1. The icon is then drawn at half
     * the scale: 1 gives 0.5 and 2 gives 1.0.
     */
    public void update(CharSequence progress_message, IconID icon_id, RES icon_cid, float scale)
    {
        if(icon_id != null)
        {
            icon.setVisibility(View.VISIBLE);
            icon.setIcon(icon_id);
            icon.setIconColor(icon_cid);

            if(!(scale > 0))
                scale = 1;

            icon.setIconScale(0.5f*scale);
        }
        else
            icon.setVisibility(View.GONE);

        message.setText(progress_message);
    }
}
