/*
 * Dialog with one text input for an equipment number and a button that fills it from a barcode
 * scan. The SEARCH action is enabled only while the input holds non-blank text. update clears the
 * input and disables SEARCH each time the dialog is shown again. A scan writes the code and
 * performs SEARCH at once. Callers read the typed or scanned value through getInput after the
 * action fires.
 */
package de.garvovel.feature.job_events.equipment;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.layout.type.UIRect;
import de.garvovel.base.gui.widget.Base;
import de.garvovel.base.gui.widget.Parent;
import de.garvovel.base.gui.widget.dialog.BaseDialog;
import de.garvovel.base.gui.widget.dialog.DialogAction;
import de.garvovel.base.gui.widget.dialog.DialogContext;
import de.garvovel.base.gui.widget.dialog.DialogListener;
import de.garvovel.base.gui.widget.group.BaseLinearLayout;
import de.garvovel.base.gui.widget.text.TextChangeListener;
import de.garvovel.feature.app.barcode.BarcodeController;
import de.garvovel.msm2.R;
import de.garvovel.msm2.gui.layout.type.RES;
import de.garvovel.msm2.gui.layout.type.TID;
import de.garvovel.msm2.gui.layout.type.VID;

public class EquipmentDialog extends BaseDialog {

    private EditText input;

    public EquipmentDialog(Parent root, DialogContext context, DialogListener listener) {
        super(root, context, listener);
    }

    public String getInput() {
        // Returns null until onCreateContent has created the input.
        return input != null ? input.getText().toString() : null;
    }

    @Override
    public void update() {
        super.update();

        // Dereferences input, so onCreateContent must already have run; SEARCH is disabled here
        // because the cleared input is blank.
        input.setText(null);
        enable(DialogAction.SEARCH, false);
    }

    @Override
    protected void onCreateContent(Base parent, LinearLayout root) {

        int margin = VID.DIALOG_MARGIN_B;


        input = edit(UI.MATCH_WRAP, TID.LABEL);
        input.setBackground(RES.LABEL_BORDER_BUTTON.drawable());
        input.setHint("Equipment Nr.");
        input.addTextChangedListener(new TextChangeListener() {
            @Override
            public void onTextChanged(TextView view, String text) {
                enable(DialogAction.SEARCH, text != null && !text.isBlank());
            }
        });

        BaseLinearLayout actions = horizontal(UI.MATCH_WRAP);
        UI.margin(actions, 0, margin);

        // -1 = match parent, -2 = wrap content
        UIRect rect = new UIRect(-1, -2);
        rect.background = RES.LABEL_ACTION;
        rect.weight = 1;

        TextView button = text(rect, TID.LABEL_ACTION, R.string.equipment_scan);
        button.setOnClickListener(this::onScanButtonClick);
        actions.addView(button);

        root.addView(input);
        root.addView(actions);
    }

    private void onScanButtonClick(View source) {
        // The barcode format is ignored; the scanned code replaces any typed text and SEARCH is
        // performed without a further tap.
        BarcodeController.scan((format, code) -> {
            input.setText(code);
            performAction(DialogAction.SEARCH);
        });
    }

    @Override
    public boolean dismissOnPause() {
        return false;
    }
}
