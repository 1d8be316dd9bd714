/*
 * Static factories that build the login widgets with shared resource ids, text styles and input
 * types, giving LoginView, LoginRenewView and LockView the same layout and look. Each factory
 * creates its view through the Base parent's vertical, text or edit helpers. createOuterLayout
 * instead builds a plain FrameLayout on the activity with the accent background.
 */
package de.garvovel.msm2.gui.widget.login;

import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.garvovel.base.gui.activity.BaseActivity;
import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.widget.Base;
import de.garvovel.base.gui.widget.group.BaseLinearLayout;
import de.garvovel.base.gui.widget.icon.IconView;
import de.garvovel.msm2.R;
import de.garvovel.msm2.gui.layout.type.RES;
import de.garvovel.msm2.gui.layout.type.RID;
import de.garvovel.msm2.gui.layout.type.TID;
import de.garvovel.msm2.gui.layout.type.VID;
import de.garvovel.msm2.gui.widget.menu.MenuIcon;

public class LoginViewUtil {
	public static FrameLayout createOuterLayout(BaseActivity activity) {
		FrameLayout layout = new FrameLayout(activity);
		UI.background(layout, RES.ACCENT);
		return layout;
	}

	public static LinearLayout createInnerLayout(Base parent) {
		BaseLinearLayout layout = parent.vertical(UI.WRAP);
		UI.gravity(layout, Gravity.CENTER);
		return layout;
	}

	public static View createLogo(Base parent) {
		IconView logo = IconView.create(parent, RID.LOGIN_LOGO);
		logo.setIcon(MenuIcon.HERWIG_ACCENT);
		logo.setIconColor(RES.WHITE);
		logo.setIconScale(0.98f);
		return logo;
	}

	public static TextView createMessage(Base parent, int text) {
		return parent.text(RID.LOGIN_MESSAGE, TID.LOGIN_MESSAGE, text);
	}

	public static TextView createUser(Base parent) {
		return parent.text(RID.LOGIN_USER, TID.LOGIN_USER);
	}

	/**
	 * An email keyboard without suggestions, so the typed address is not replaced by autocorrect.
	 */
	private static final int EMAIL_INPUT_TYPE = InputType.TYPE_CLASS_TEXT
			| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
			| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;

	/**
	 * With enabled false the field stays visible but cannot be edited, as PasswordRenewView uses
	 * it for a fixed email.
	 */
	public static EditText createEmailInput(Base parent, boolean enabled) {
		EditText input = parent.edit(RID.LOGIN_LABEL, TID.LOGIN_LABEL, 0,
				R.string.login_email_hint);
		input.setInputType(EMAIL_INPUT_TYPE);
		input.setEnabled(enabled);
		return input;
	}

	public static EditText createPasswordInput(Base parent, int hintText) {
		return parent.edit(RID.LOGIN_LABEL, TID.LOGIN_PASSWORD, 0, hintText);
	}

	/**
	 * Sets the left margin to 0 and the top to half of VID.LOGIN_MARGIN, and passes -1 to
	 * UI.margin for the other two sides.
	 */
	public static void shortenTopMargin(View view) {
		UI.margin(view, 0, VID.LOGIN_MARGIN / 2, -1, -1);
	}

	public static TextView createButton(Base parent, int text) {
		return parent.text(RID.LOGIN_BUTTON, TID.LOGIN_BUTTON, text);
	}

	/**
	 * Uses the same text style as the main button but its own RID.LOGIN_SKIP layout.
	 */
	public static TextView createSkipButton(Base parent, int text) {
		return parent.text(RID.LOGIN_SKIP, TID.LOGIN_BUTTON, text);
	}

	public static TextView createLabel(Base parent) {
		return parent.text(RID.LOGIN_LABEL, TID.LOGIN_LABEL);
	}
}
