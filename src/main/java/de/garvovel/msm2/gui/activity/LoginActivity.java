/*
 * Login screen: a full-screen frame holds a LoginView filled in from LoginContext, two language
 * buttons, a hidden device-info button and a settings button. A login click passes the entered
 * email, the password and the context's server to LoginController. A language click switches the
 * app language and refreshes the strings. App permissions are requested in onPostCreate, once the
 * views exist.
 */
package de.garvovel.msm2.gui.activity;

import android.view.View;

import androidx.annotation.NonNull;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.layout.res.UIR;
import de.garvovel.base.gui.layout.type.UIRect;
import de.garvovel.base.gui.widget.Layer;
import de.garvovel.msm2.app.MSMDeviceID;
import de.garvovel.msm2.app.MSMLanguage;
import de.garvovel.msm2.gui.activity.abs.MSMActivity;
import de.garvovel.msm2.gui.activity.abs.MSMActivityType;
import de.garvovel.msm2.gui.context.LoginContext;
import de.garvovel.msm2.gui.controller.session.LoginController;
import de.garvovel.msm2.gui.layout.type.RES;
import de.garvovel.msm2.gui.widget.login.LanguageButton;
import de.garvovel.msm2.gui.widget.login.LoginView;
import de.garvovel.msm2.gui.widget.login.settings.InfoButton;
import de.garvovel.msm2.gui.widget.login.settings.LoginSettingsButton;

public class LoginActivity
	extends MSMActivity
{
	private @NonNull LoginView view;

	//	languages
	private LanguageButton[] languages;

	//	device info
	private @NonNull InfoButton info;

	@Override
	public MSMActivityType getType()
	{
		return MSMActivityType.LOGIN;
	}

	@Override
	protected UIR getBackgroundColor()
	{
		return RES.LOGIN_BACKGROUND;
	}

	@Override
	protected void onCreate()
	{
		super.onCreate();

		//	setup fullscreen frame
		final Layer container = new Layer(this, Layer.Type.FRAME, UI.MATCH);
		container.attach();

		// Only the top and bottom insets are applied as padding, so the content clears those
		// system areas while keeping the full width.
		requestInsets(
			insets -> UI.padding(container.layout(),
				0,
				insets.top,
				0,
				insets.bottom
			)
		);

		//	login view
		view = new LoginView(container, true, false, true);
		view.setEmail(LoginContext.INSTANCE.getEmail());
		view.setPassword(LoginContext.INSTANCE.getPassword());
		view.setLoginListener((email, password) ->
			LoginController.onLoginButtonClick(email, password, LoginContext.INSTANCE.getServer()));
		view.attach();

		//	language buttons
		final int bs = UI.even(128);
		final int d = UI.scale(50);
		final int m = UI.scale(70);
		final int y = UI.scale(30);
		this.languages = new LanguageButton[] {
			LanguageButton.create(this, MSMLanguage.DE, new UIRect(d, y, bs, bs)),
			LanguageButton.create(this, MSMLanguage.EN, new UIRect(m + bs, y, bs, bs)),
		};

		final MSMLanguage language = MSMLanguage.get();

		for (LanguageButton button : languages) {
			button.setOnClickListener(this::onLanguageSelected);
			// Only the button for the current language starts out selected.
			button.setSelected(button.language == language);
			container.addView(button);
		}
		this.info = InfoButton.create(this);
		this.info.setVisibility(View.GONE);
		this.info.setOnClickListener(v -> MSMDeviceID.showDialog());
		container.addView(this.info);

		final LoginSettingsButton button = LoginSettingsButton.create(this);
		button.setOnClickListener(v -> LoginController.showSettings());
		container.addView(button);

		addView(UI.navigationBarSpacer(this));
	}

	@Override
	protected void onPostCreate()
	{
		super.onPostCreate();
		requestAppPermissions();
	}

	private void onLanguageSelected(final View view)
	{
		// Strings and selection change only when MSMLanguage.set returns true.
		if (MSMLanguage.set(((LanguageButton)view).language)) {
			this.view.updateStrings();

			for (LanguageButton button : languages) {
				button.setSelected(button == view);
			}
		}
	}

	public void showDeviceInfoButton()
	{
		// The null check covers calls made before onCreate has created the button; nothing shown
		// here hides it again.
		if (info != null) {
			info.setVisibility(View.VISIBLE);
		}
	}
}
