/*
 * Builds a slide-out menu with a header (logo and close icon), one MenuButton per MenuAction in a
 * vertical column, a spacer and an info line. Clicks on buttons tagged with a MenuAction go to
 * MenuController and then hide the menu, while the close icon only hides it. Each opening notifies
 * the controller, marks the button whose fragment is active in the current MenuActivity, and shows
 * or hides the STASH button from Stash.INSTANCE. Buttons are found again through the MenuAction
 * tag that MenuButton sets on itself.
 */
package de.garvovel.msm2.gui.widget.menu;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.garvovel.base.gui.activity.ActivityStack;
import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.widget.Base;
import de.garvovel.base.gui.widget.Fragment;
import de.garvovel.base.gui.widget.group.BaseFrameLayout;
import de.garvovel.base.gui.widget.icon.IconView;
import de.garvovel.base.gui.widget.icon.prefab.BaseIcon;
import de.garvovel.base.gui.widget.menu.SlideMenu;
import de.garvovel.base.gui.widget.menu.SlideMenuParams;
import de.garvovel.feature.stash.Stash;
import de.garvovel.msm2.gui.activity.MenuActivity;
import de.garvovel.msm2.gui.controller.MenuController;
import de.garvovel.msm2.gui.layout.type.RES;
import de.garvovel.msm2.gui.layout.type.RID;
import de.garvovel.msm2.gui.layout.type.TID;

public class MainMenu extends SlideMenu implements View.OnClickListener {

	private final IconView close;
	/**
	 * Holds only MenuButton children, in MenuAction declaration order; find() casts its children
	 * on that basis.
	 */
	private final LinearLayout buttons;

	public MainMenu(final Base base) {
		super(base, SlideMenuParams.basic(RES.MENU_BACKGROUND));
		final BaseFrameLayout header = base.frame(UI.MATCH);
		UI.weight(header, 0.82f);
		final IconView logo = IconView.create(base, RID.MENU_LOGO);
		logo.setIconColor(RES.MENU_TEXT);
		logo.setIcon(MenuIcon.HERWIG);
		logo.setIconScale(0.95f);
		this.close = IconView.create(base, RID.MENU_CLOSE);
		this.close.setIconColor(RES.MENU_TEXT);
		this.close.setIcon(BaseIcon.CROSS);
		this.close.setOnClickListener(this);
		this.close.setIconScale(0.32f);
		this.buttons = base.vertical(UI.MATCH_WRAP);
		this.buttons.setGravity(Gravity.CENTER);
		// Every action gets a button, STASH included; whether STASH is visible is decided later,
		// on each opening.
		for(final MenuAction id: MenuAction.values()) {
			this.buttons.addView(MenuButton.create(base.activity(), id, this));
		}

		final TextView info = base.text(UI.MATCH_WRAP, TID.MENU_INFO, buildInfo());
		info.setLetterSpacing(0.05f);
		header.addView(logo);
		header.addView(this.close);
		addView(header);
		addView(this.buttons);
		addView(base.spacer(1f));
		addView(info);
	}

	/**
	 * Does nothing if no button carries the action; the value is drawn as a badge only when it is
	 * zero or more.
	 */
	public void setValue(final MenuAction id, final int value) {
		final MenuButton button = find(id);
		if(button != null)
			button.setValue(value);
	}

	@Override
	public void onClick(final View view) {
		// Only menu buttons carry a MenuAction tag, so this tells them apart from the close icon.
		// The controller is told before the menu hides.
		if(view.getTag() instanceof MenuAction) {
			MenuController.INSTANCE.onMenuButtonClick((MenuAction)view.getTag());
			hide();
		}
		else {
			if(view == this.close)
				hide();
		}
	}

	@Override
	protected void onOpening() {
		MenuController.INSTANCE.onMenuOpening();
		// The active fragment may have changed since the last opening, so selection and STASH
		// visibility are recomputed here.
		updateMenuButtons();
	}

	@Override
	protected void onClosed() {
		MenuController.INSTANCE.onMenuClosing();
	}

	private void updateMenuButtons() {
		final MenuAction active = getSelectedMenuButtonID();
		for(int i = 0; i < this.buttons.getChildCount(); i++) {
			final View button = this.buttons.getChildAt(i);
			// Every button has a non-null tag, so a null active action leaves all buttons
			// unselected.
			button.setSelected(button.getTag() == active);
			if(button.getTag() == MenuAction.STASH) {
				if(Stash.INSTANCE.isEnabled())
					UI.setVisibility(button, View.VISIBLE);
				else
					UI.setVisibility(button, View.GONE);
			}
		}
	}

	/**
	 * Returns the first action whose fragment id equals the active fragment's id. Returns null
	 * when no MenuActivity is active, it has no fragment, or nothing matches.
	 */
	private MenuAction getSelectedMenuButtonID() {
		final MenuActivity menuActivity = ActivityStack.INSTANCE.getActive(MenuActivity.class);
		if(menuActivity != null) {
			final Fragment fragment = menuActivity.getActiveFragment();
			if(fragment != null) {
				for(final MenuAction id: MenuAction.values()) {
					if(id.fragment == fragment.id())
						return id;
				}
			}
		}
		return null;
	}

	/**
	 * Linear scan by tag; null when no child has the action.
	 */
	private MenuButton find(final MenuAction id) {
		for(int i = 0; i < this.buttons.getChildCount(); i++) {
			final View button = this.buttons.getChildAt(i);
			if(button.getTag() == id)
				return (MenuButton)button;
		}
		return null;
	}

	private String buildInfo() {
		final String version = "2304251545";
		final StringBuilder build = new StringBuilder("Herwig (");
		// A dot goes before every even index except 0, so "123456" would become "12.34.56" and the
		// result "Herwig (12.34.56)".
		for(int i = 0; i < version.length(); i++) {
			if(i > 0 && i % 2 == 0)
				build.append('.');
			build.append(version.charAt(i));
		}
		build.append(")");
		return build.toString();
	}
}
