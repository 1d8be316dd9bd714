/*
 * Shows a progress bar above a text line as an EDWindow subview. EDWindowHandle.showProgress
 * selects it, and update only replaces the text.
 */
package de.garvovel.feature.job.external_device;

import android.view.Gravity;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.widget.Layer;
import de.garvovel.base.gui.widget.Parent;
import de.garvovel.msm2.gui.layout.type.RID;
import de.garvovel.msm2.gui.layout.type.TID;

public class EDProgressView
        extends Layer
        implements EDWindow.Subview
{
    private final TextView message;

    public EDProgressView(Parent parent)
    {
        super(parent);
        setLayout(Type.VERTICAL, UI.MATCH_WRAP);
        ProgressBar progress = progress(RID.WINDOW_PROGRESS_BAR);
        message = text(UI.MATCH_WRAP, TID.WINDOW_INFO);
        // The text keeps a minimum height of UI.scale(160) even when the message is short.
        message.setMinHeight(UI.scale(160));
        UI.gravity(layout(), Gravity.CENTER_VERTICAL);
        UI.margin(message, 0,UI.scale(32),0,0);
        addView(progress);
        addView(message);
    }

    public void update(String info)
    {
        message.setText(info);
    }
}
