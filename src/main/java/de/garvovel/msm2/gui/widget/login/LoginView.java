/*
 * Email and password login form built as a frame layer, optionally topped by a logo and a message
 * line. The button, or the done/next action on the password field, passes the current texts to the
 * registered Listener; with no listener the click does nothing. setEnabled keeps the email field
 * disabled when the view was built with a non-editable email. The getters and setters let callers
 * prefill or read the fields.
 */
package de.garvovel.msm2.gui.widget.login;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.garvovel.base.gui.control.Controller;
import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.widget.Layer;
import de.garvovel.base.gui.widget.Parent;
import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.R;
import de.garvovel.msm2.gui.layout.type.RID;

public class LoginView extends Layer implements TextView.OnEditorActionListener {
	public interface Listener {
		void onLogin(String email, String password);
	}

	/**
	 * Fixed at construction and ANDed in by setEnabled, so enabling the form never unlocks a
	 * read-only email.
	 */
	private final boolean editableEmail;
	private final TextView text;
	private final EditText email;
	private final EditText password;
	private final TextView button;

	private Listener listener;

	public LoginView(Parent parent, boolean showLogo, boolean showText,
			boolean isEmailEditable) {
		super(parent, Type.FRAME, RID.LOGIN_LAYOUT);

		this.editableEmail = isEmailEditable;

		layout().setClickable(true);

		LinearLayout inner = LoginViewUtil.createInnerLayout(this);
		addView(inner);

		if (showLogo) {
			inner.addView(LoginViewUtil.createLogo(this));
		}

		if (showText) {
			text = LoginViewUtil.createMessage(this, 0);
			UI.margin(text, 0, 0, 0, 0);
			inner.addView(text);
		} else {
			// Stays null without the message line, so setText works only on views built with
			// showText true.
			text = null;
		}

		email = LoginViewUtil.createEmailInput(this, isEmailEditable);
		password = LoginViewUtil.createPasswordInput(this,
				R.string.login_password_hint);
		button = LoginViewUtil.createButton(this, R.string.login_button_text);

		LoginViewUtil.shortenTopMargin(password);

		password.setOnEditorActionListener(this);

		// The lambda reads listener at click time, so a listener set after construction still
		// receives the login.
		button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onLogin(email.getText().toString(), password.getText()
                        .toString());
            }
        });

		inner.addView(email);
		inner.addView(password);
		inner.addView(button);
	}

	public void setLoginListener(Listener listener) {
		this.listener = listener;
	}

	public void setEnabled(boolean enabled) {
		email.setEnabled(enabled && editableEmail);
		password.setEnabled(enabled);
		button.setEnabled(enabled);
	}

	public void setText(int textRes) {
		text.setText(textRes);
	}

	public String getEmail() {
		return email.getText().toString();
	}

	public void setEmail(String email) {
		this.email.setText(email);
	}

	public String getPassword() {
		return password.getText().toString();
	}

	public void setPassword(String pass) {
		password.setText(pass);
	}

	public void reset() {
		email.setText(null);
		password.setText(null);
	}

	/**
	 * Re-reads both hints and the button label through Util.string; the message line and any
	 * entered text stay as they are.
	 */
	public void updateStrings() {
		email.setHint(Util.string(R.string.login_email_hint));
		password.setHint(Util.string(R.string.login_password_hint));
		button.setText(Util.string(R.string.login_button_text));
	}

	@Override
	public boolean onEditorAction(TextView view, int action, KeyEvent keyEvent) {
		// Hides the keyboard and goes through performClick, so the listener gets the same call as
		// from the button.
		if (action == EditorInfo.IME_ACTION_DONE
				|| action == EditorInfo.IME_ACTION_NEXT) {
			Controller.hideKeyboard();
			button.performClick();
			return true;
		} else {
			return false;
		}
	}
}
