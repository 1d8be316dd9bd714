/*
 * Input dialog for adding a box or kit by typing or scanning a code. Both start methods reuse one
 * static Alert context with ABORT and APPLY actions, set its title, and on confirm pass the
 * dialog's last seen text to StashController.onAddBox or onAddKit with the given route.
 * onCreateContent builds a text field and a scan button. Each text change stores the text in
 * barcode and enables APPLY only for valid text, while update disables APPLY again.
 */
package de.garvovel.feature.stash;

import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.layout.res.UIColorList;
import de.garvovel.base.gui.widget.Base;
import de.garvovel.base.gui.widget.Parent;
import de.garvovel.base.gui.widget.dialog.Alert;
import de.garvovel.base.gui.widget.dialog.BaseDialog;
import de.garvovel.base.gui.widget.dialog.DialogAction;
import de.garvovel.base.gui.widget.dialog.DialogContext;
import de.garvovel.base.gui.widget.dialog.DialogListener;
import de.garvovel.base.gui.widget.icon.IconTextViewX;
import de.garvovel.base.gui.widget.icon.prefab.BaseIcon;
import de.garvovel.base.gui.widget.text.TextChangeListener;
import de.garvovel.base.sys.util.Util;
import de.garvovel.feature.app.barcode.BarcodeController;
import de.garvovel.msm2.R;
import de.garvovel.msm2.gui.layout.type.RES;
import de.garvovel.msm2.gui.layout.type.SID;
import de.garvovel.msm2.gui.layout.type.TID;
import de.garvovel.msm2.gui.layout.type.VID;

public class StashDialog extends BaseDialog {

    private static final UIColorList COLORS = new UIColorList(RES.TEXT_MEDIUM, RES.ACCENT_DARK);
    /**
     * Shared by both modes; setTitle is called on every start, so the title matches the most
     * recent start method.
     */
    private static final Alert CONTEXT = new Alert(StashDialog.class, DialogAction.ABORT, DialogAction.APPLY);

    private EditText input;
    /**
     * Last text seen by the change listener; it stays null until the user types or scans.
     */
    private String barcode;

    public StashDialog(Parent parent, DialogContext context, DialogListener listener) {
        super(parent, context, listener);
    }

    public static void startForBox() {
        CONTEXT.setTitle(R.string.stash_add_box).showForAction((alert, action) -> {
            if (action.confirm) {
                // The cast relies on the alert being a StashDialog, the class this context was
                // created with.
                StashController.onAddBox((((StashDialog) alert).barcode));
            }
        });
    }

    public static void startForKit(long route) {
        CONTEXT.setTitle(R.string.stash_add_kit).showForAction((alert, action) -> {
            if (action.confirm) {
                StashController.onAddKit(route, (((StashDialog) alert).barcode));
            }
        });
    }


    /*#########################
      ######### public ##########
      #########################*/

    @Override
    public void update() {
        super.update();
        // Each update disables APPLY, and only a later text change with valid text enables it
        // again.
        enable(DialogAction.APPLY, false);
    }

    /*#########################
      ##### overrides ########
      #########################*/

    @Override
    protected void onCreateContent(Base parent, LinearLayout bar) {
        input = edit(UI.MATCH_WRAP, TID.DIALOG_LABEL_INPUT);
        input.setHint(R.string.stash_input_hint);
        input.addTextChangedListener(new TextChangeListener() {
            @Override
            public void onTextChanged(TextView view, String text) {
                // APPLY follows the validity of the current text, so clearing the field disables
                // it again.
                enable(DialogAction.APPLY, Util.valid(text));
                barcode = text;
            }
        });
        UI.background(input, SID.DEFAULT.drawable(COLORS));
        UI.margin(input, 0, VID.DIALOG_MARGIN_B);
        UI.hintColor(input, RES.LABEL_HINT);
        UI.textColor(input, RES.LABEL_TEXT);
        bar.addView(input);

        IconTextViewX scan = IconTextViewX.create(activity(), UI.MATCH_WRAP, TID.ACCENT_BUTTON);
        scan.setBackground(SID.DEFAULT_RECT.drawable(RES.ACCENT_BUTTON));
        scan.setOnClickListener(this::onScanButtonClick);
        scan.setText(R.string.button_scan_barcode);
        UI.textSize(scan, VID.TEXT_40);
        scan.painter.icon(BaseIcon.QR_CODE);
        scan.painter.gravity(Gravity.END | Gravity.CENTER_VERTICAL);
        // Right padding keeps the QR icon, aligned to the end, 48 scaled units in from the
        // button's edge.
        scan.painter.padding(0, 0, UI.scale(48), 0);
        scan.painter.color(RES.WHITE);
        scan.painter.scale(0.42f);
        bar.addView(verticalSpacer(16));
        bar.addView(scan);
    }

    @Override
    public boolean dismissOnPause() {
        return false;
    }

    private void onScanButtonClick(View view) {
        // setText fires the text watcher, so a scanned code updates barcode and the APPLY state
        // just like typed input.
        BarcodeController.scan(((format, code) -> input.setText(code)));
    }
}
