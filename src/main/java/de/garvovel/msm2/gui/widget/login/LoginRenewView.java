/*
 * Password renewal screen layered over the app. It shows the session's email and three password
 * fields. The button, or the done/next action in the third field, hands all three entries to
 * LoginRenewController. display and detach are guarded by the visible flag, so repeated calls do
 * nothing, and both clear the fields so entered passwords do not stay in the views. When shown as
 * skippable, a skip button lets the user dismiss the layer.
 */
package de.garvovel.msm2.gui.widget.login;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.garvovel.base.gui.control.Controller;
import de.garvovel.base.gui.widget.Layer;
import de.garvovel.base.gui.widget.Parent;
import de.garvovel.msm2.R;
import de.garvovel.msm2.app.session.SessionManager;
import de.garvovel.msm2.gui.controller.session.LoginRenewController;
import de.garvovel.msm2.gui.layout.type.RID;

public class LoginRenewView extends Layer implements View.OnClickListener,
		TextView.OnEditorActionListener {
	private final TextView text;
	private final TextView email;
	private final EditText input1;
	private final EditText input2;
	private final EditText input3;
	private final TextView next;
	private final TextView skip;

	private boolean visible;

	public LoginRenewView(Parent parent) {
		super(parent, Type.FRAME, RID.LOGIN_LAYOUT);

		layout().setClickable(true);

		LinearLayout inner = LoginViewUtil.createInnerLayout(this);
		addView(inner);

		// 0 leaves the message empty until display picks the text by whether skipping is allowed.
		text = LoginViewUtil.createMessage(this, 0);
		email = LoginViewUtil.createLabel(this);
		input1 = LoginViewUtil.createPasswordInput(this,
				R.string.login_renew_line_1);
		input2 = LoginViewUtil.createPasswordInput(this,
				R.string.login_renew_line_2);
		input3 = LoginViewUtil.createPasswordInput(this,
				R.string.login_renew_line_3);
		next = LoginViewUtil.createButton(this, R.string.login_renew_button);
		skip = LoginViewUtil.createSkipButton(this, R.string.login_renew_skip);

		LoginViewUtil.shortenTopMargin(input1);
		LoginViewUtil.shortenTopMargin(input3);
		LoginViewUtil.shortenTopMargin(skip);

		input3.setOnEditorActionListener(this);

		next.setOnClickListener(this);
		skip.setOnClickListener(this);

		inner.addView(text);
		inner.addView(email);
		inner.addView(input1);
		inner.addView(input2);
		inner.addView(input3);
		inner.addView(next);
		inner.addView(skip);
	}

	public boolean isVisible() {
		return visible;
	}

	public void display(boolean skippable) {
		if (!visible) {
			visible = true;

			email.setText(SessionManager.INSTANCE.getEmail());
			input1.setText(null);
			input2.setText(null);
			input3.setText(null);

			if (skippable) {
				text.setText(R.string.login_renew_text_2);
				skip.setVisibility(View.VISIBLE);
				skip.setEnabled(true);
			} else {
				text.setText(R.string.login_renew_text_1);
				skip.setVisibility(View.GONE);
				skip.setEnabled(false);
			}

			// Attaches only on the change from hidden to visible, so a second display call neither
			// clears typed text nor attaches twice.
			super.attach();
		}
	}

	@Override
	public void detach() {
		if (visible) {
			email.setText(null);
			input1.setText(null);
			input2.setText(null);
			input3.setText(null);

			// Skip also ends here, so dismissing by skip clears the fields the same way.
			super.detach();
			visible = false;
		}
	}

	@Override
	public void onClick(View view) {
		// The three texts go out as typed; any matching or format checks are left to
		// LoginRenewController.
		if (next.equals(view)) {
			LoginRenewController.renewPassword(input1.getText().toString(),
					input2.getText().toString(), input3.getText().toString());
		} else if (skip.equals(view)) {
			detach();
		}
	}

	@Override
	public boolean onEditorAction(TextView view, int action, KeyEvent keyEvent) {
		// Returning true marks the action as handled; other actions keep the default keyboard
		// behaviour.
		if (action == EditorInfo.IME_ACTION_DONE
				|| action == EditorInfo.IME_ACTION_NEXT) {
			Controller.hideKeyboard();
			next.performClick();
			return true;
		} else {
			return false;
		}
	}
}
