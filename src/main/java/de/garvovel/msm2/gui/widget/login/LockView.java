/*
 * Full-screen overlay for a locked device: a clickable frame layer with a centred message and one
 * button whose click goes to UnlockController.
 */
package de.garvovel.msm2.gui.widget.login;

import android.widget.LinearLayout;
import android.widget.TextView;

import de.garvovel.base.gui.widget.Layer;
import de.garvovel.base.gui.widget.Parent;
import de.garvovel.msm2.R;
import de.garvovel.msm2.gui.controller.session.UnlockController;
import de.garvovel.msm2.gui.layout.type.RID;

public class LockView extends Layer {
	public LockView(Parent parent) {
		super(parent, Type.FRAME, RID.LOGIN_OVERLAY);

		// Clickable so that touches stop at the overlay instead of reaching views beneath it.
		layout().setClickable(true);

		LinearLayout inner = LoginViewUtil.createInnerLayout(this);
		addView(inner);

		TextView button = LoginViewUtil.createButton(this, R.string.lock_button);
		button.setOnClickListener(v -> UnlockController.INSTANCE.onValidateDeviceLockButtonClick());

		inner.addView(LoginViewUtil.createMessage(this, R.string.lock_text));
		inner.addView(button);
	}

}
