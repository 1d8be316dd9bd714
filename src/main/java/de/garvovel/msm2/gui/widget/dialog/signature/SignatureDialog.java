/*
 * Builds the signing dialog, with a check icon in the title bar and a SignatureDialogView as its
 * content. The content step casts the dialog context to SignatureDialogContext and hands that
 * context's listener to the view, so the dialog works only with that context type. Tapping the
 * check icon dismisses the dialog, and the context's onDismiss then asks the listener to update
 * the signature.
 */
package de.garvovel.msm2.gui.widget.dialog.signature;

import android.view.Gravity;
import android.widget.LinearLayout;

import de.garvovel.base.gui.activity.BaseActivity;
import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.layout.type.UIRect;
import de.garvovel.base.gui.widget.Base;
import de.garvovel.base.gui.widget.dialog.BaseDialog;
import de.garvovel.base.gui.widget.dialog.DialogContext;
import de.garvovel.base.gui.widget.dialog.DialogListener;
import de.garvovel.base.gui.widget.icon.IconView;
import de.garvovel.base.gui.widget.icon.prefab.BaseIcon;
import de.garvovel.msm2.gui.layout.type.RES;

public class SignatureDialog extends BaseDialog {
    
    public SignatureDialog(BaseActivity activity, DialogContext context, DialogListener listener) {
        super(activity, context, listener);
    }
    
    @Override
    protected void onCreateHeader(Base base, LinearLayout rootLayout) {
        // The base header is built first, and the icon is then appended to its title bar layout.
        super.onCreateHeader(base, rootLayout);
        UIRect param = new UIRect(UI.scale(150));
        param.r = UI.scale(10);
        
        IconView accept = IconView.create(base, param);
        // END together with CENTER_VERTICAL places the icon at the trailing edge of the title bar,
        // centred vertically.
        gravity(accept, Gravity.END | Gravity.CENTER_VERTICAL);
        accept.setIconScale(0.32f);
        accept.setIcon(BaseIcon.CHECK);
        accept.setIconColor(RES.DIALOG_BUTTON);
        // Dismissing here is the close control this dialog builds, since the context makes the
        // dialog non-cancelable.
        accept.setOnClickListener(v -> dismiss());
        
        getTitleBarLayout().addView(accept);
    }
    
    @Override
    protected void onCreateContent(Base base, LinearLayout rootLayout) {
        SignatureDialogView view = SignatureDialogView.create(base);
        view.setListener(((SignatureDialogContext) context).listener);
        rootLayout.addView(view);
    }
    
}
