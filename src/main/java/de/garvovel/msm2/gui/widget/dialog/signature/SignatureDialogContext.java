/*
 * Alert setup for the signature dialog: it names SignatureDialog as the dialog class, sets the
 * sign title, turns cancelling off and carries the SignatureListener that the view draws into.
 */
package de.garvovel.msm2.gui.widget.dialog.signature;

import de.garvovel.base.gui.widget.dialog.Alert;
import de.garvovel.msm2.R;

public class SignatureDialogContext extends Alert {
    
    public final SignatureListener listener;
    
    public SignatureDialogContext(SignatureListener listener) {
        super(SignatureDialog.class);
        setTitle(R.string.option_sign);
        notCancelable();
        this.listener = listener;
    }
    
    @Override
    public void onDismiss() {
        super.onDismiss();
        // A null listener is skipped, and the base dismiss handling still runs.
        if (listener != null) {
            listener.updateSignature();
        }
    }
    
}
