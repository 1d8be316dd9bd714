/*
 * Full-screen white layer with a centered progress bar and message and a back button at the
 * bottom. showProgress and showMessage switch between a loading state and a message state, and
 * both do nothing before onCreate. A click on the button asks the parent, cast to CatalogDialog,
 * to resume its filter view.
 */
package de.garvovel.feature.job_list.catalog.view;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.widget.Layer;
import de.garvovel.base.gui.widget.Parent;
import de.garvovel.base.gui.widget.group.BaseLinearLayout;
import de.garvovel.feature.job_list.catalog.CatalogDialog;
import de.garvovel.msm2.R;
import de.garvovel.msm2.gui.layout.type.RID;
import de.garvovel.msm2.gui.layout.type.TID;
import de.garvovel.msm2.gui.layout.type.VID;

public class CatalogProgressView extends Layer implements View.OnClickListener {
    private ProgressBar progress;
    private TextView message;
    private TextView button;

    public CatalogProgressView(Parent parent) {
        super(parent);
    }

    public void showProgress() {
        if (hasLayout()) {
            message.setText(R.string.catalog_progress);
            progress.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the button's space so nothing shifts, and disabling it blocks clicks
            // while loading.
            button.setVisibility(View.INVISIBLE);
            button.setEnabled(false);
        }
    }

    public void showMessage() {
        if (hasLayout()) {
            message.setText(R.string.catalog_message);
            // GONE removes the bar from the centered group, so the message moves up into its
            // place.
            progress.setVisibility(View.GONE);
            button.setVisibility(View.VISIBLE);
            button.setEnabled(true);
        }
    }

    @Override
    protected void onCreate() {
        setLayout(Type.FRAME, UI.MATCH);
        layout().setBackgroundColor(Color.WHITE);

        BaseLinearLayout vertical = vertical(UI.WRAP);
        // The bottom margin lifts the centered group above the bottom-aligned button.
        UI.margin(vertical, 0, 0, 0, UI.scale(160));
        UI.gravity(vertical, Gravity.CENTER);
        addView(vertical);

        progress = progress(RID.DIALOG_PROGRESS_BAR);
        UI.gravity(progress, Gravity.CENTER_HORIZONTAL);
        vertical.addView(progress);

        message = text(UI.WRAP, TID.DIALOG_TEXT);
        message.setGravity(Gravity.CENTER_HORIZONTAL);
        UI.margin(message, 0, UI.scale(48), 0, 0);
        vertical.addView(message);

        button = text(RID.WINDOW_BUTTON, TID.ACCENT_BUTTON, R.string.catalog_back);
        button.setOnClickListener(this);
        UI.margin(button, 0, 0, 0, VID.WINDOW_BUTTON_MARGIN_BOTTOM);
        UI.gravity(button, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        addView(button);
    }

    @Override
    public void onClick(View view) {
        // The parent must be a CatalogDialog, or the cast below throws a ClassCastException.
        if (view == button) {
            ((CatalogDialog) parent).resumeFilterView();
        }
    }
}
