/*
 * Settings dialog for the login screen. After the base content, it adds the server field with a
 * top margin of 48 scaled units.
 */
package de.garvovel.msm2.gui.widget.login.settings;

import android.view.View;
import android.widget.LinearLayout;

import de.garvovel.base.gui.activity.BaseActivity;
import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.widget.Base;
import de.garvovel.base.gui.widget.dialog.BaseDialog;
import de.garvovel.base.gui.widget.dialog.DialogContext;
import de.garvovel.base.gui.widget.dialog.DialogListener;

public class LoginSettingsDialog extends BaseDialog implements View.OnClickListener {
    public LoginSettingsDialog(BaseActivity activity, DialogContext context, DialogListener listener) {
        super(activity, context, listener);
    }

    @Override
    protected void onCreateContent(Base base, LinearLayout layout) {
        super.onCreateContent(base, layout);

        LoginSettingsSpinner server = LoginSettingsSpinner.create(activity());
        UI.margin(server, 0, UI.scale(48), 0, 0);
        layout.addView(server);

        // Places the cursor at the start of the field, so the start of a long server URL is what
        // shows.
        server.setSelection(0);
    }
}
