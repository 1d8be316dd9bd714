/*
 * Shows a simpler app bar with one icon button and a centered title; update sets only the scenario
 * title. The action of the button depends on the hosting activity: a MenuActivity gets its menu
 * handler called and a JobDetailActivity goes back. Title clicks go to TestController.
 */
package de.garvovel.detail.ui;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import de.garvovel.base.gui.activity.BaseActivity;
import de.garvovel.base.gui.widget.Layer;
import de.garvovel.base.gui.widget.Parent;
import de.garvovel.base.gui.widget.icon.IconID;
import de.garvovel.base.gui.widget.icon.IconView;
import de.garvovel.msm2.gui.activity.MenuActivity;
import de.garvovel.msm2.gui.controller.TestController;
import de.garvovel.msm2.gui.detail.Job_detail.JobDetailActivity;
import de.garvovel.msm2.gui.layout.type.RES;
import de.garvovel.msm2.gui.layout.type.RID;
import de.garvovel.msm2.gui.layout.type.TID;
import de.garvovel.msm2.gui.widget.top.TopBar;

public class UITopBar extends Layer implements UIFragment.TopBar, View.OnClickListener {
	
	private final TextView title;
	private final IconView button;
	
	// --------------------------------
	// setup
	// --------------------------------
	
	public UITopBar(Parent parent, final IconID icon) {
		
		super(parent, Type.FRAME, RID.APP_BAR);
		
		attach();
		
		// The bar itself listens for the button's clicks, and onClick picks them out by view.
		button = IconView.create(this, TopBar.makeIconRect(0));
		button.setIconColor(RES.BAR_BUTTON);
		button.setOnClickListener(this);
		button.setIconScale(0.475f);
		button.setIcon(icon);
		addView(button);
		
		title = text(RID.BAR_TITLE, TID.BAR_TITLE, 0);
		title.setEllipsize(TextUtils.TruncateAt.END);
		title.setGravity(Gravity.CENTER);
		// Title clicks are passed on to TestController, as in UITitleBar.
		title.setOnClickListener(UITopBar::onTopBarTitleClick);
		addView(title);
		
	}
	
	private static void onTopBarTitleClick(final View view) {
		TestController.onTopBarTitleClick();
	}
	
	// --------------------------------
	// title
	// --------------------------------
	
	@Override
	public void update(UIScenario scenario) {
		
		title.setText(scenario.title());
		
	}
	
	// --------------------------------
	// button
	// --------------------------------
	
	@Override
	public void onClick(View view) {
		// Only the button is handled here; the title has a listener of its own.
		if(view == button) {
			onMenuButtonClick();
		}
	}
	
	private void onMenuButtonClick() {
		final BaseActivity base = activity();
		// Any other activity type ignores the button.
		if(base instanceof MenuActivity) {
			((MenuActivity) base).onMenuButtonClick();
		} else if(base instanceof JobDetailActivity) {
			// In job detail the button acts like the back key.
			base.onBackPressed();
		}
	}
	
}
