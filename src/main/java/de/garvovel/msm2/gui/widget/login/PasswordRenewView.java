/*
 * Login form reused for setting a new password. It has no logo, shows a message line and a
 * read-only email, and its button sends only the password to PasswordRenewController.
 */
package de.garvovel.msm2.gui.widget.login;

import de.garvovel.base.gui.widget.Parent;
import de.garvovel.msm2.R;
import de.garvovel.msm2.gui.controller.session.PasswordRenewController;

public class PasswordRenewView extends LoginView {
	private boolean visible;

	public PasswordRenewView(Parent parent) {
		super(parent, false, true, false);

		setLoginListener((email, password) -> PasswordRenewController.INSTANCE.onRenewPassword(password));
	}

	public boolean isVisible() {
		return visible;
	}

	public void show(String email, boolean locked) {
		super.attach();

		reset();

		setEmail(email);

		if (locked) {
			setText(R.string.password_renew_text_locked);
		} else {
			setText(R.string.password_renew_text_default);
		}

		visible = true;
	}

	@Override
	public void detach() {
		super.detach();
		visible = false;
		// Clears both fields after hiding, so a typed password is not kept for the next show.
		reset();
	}
}
