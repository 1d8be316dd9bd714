/*
 * Selects the screen mode and answers layout questions from it. JOB and TEST count as job modes
 * and allow closing navigation, while DEFAULT and JOB_DETAIL use the default top bar and hide
 * empty navigation.
 */
package de.garvovel.detail.context;

import de.garvovel.base.gui.widget.icon.IconID;
import de.garvovel.base.gui.widget.icon.prefab.BaseIcon;

public enum CMode {
	
	DEFAULT,
	JOB,
	JOB_DETAIL,
	TEST;
	
	
	public boolean isJob() {
		return this == JOB || this == TEST;
	}
	public boolean isTest() {
		return this == TEST;
	}
	
	public boolean hasDefaultTopBar() {
		return this == DEFAULT || 
			   this == JOB_DETAIL;
	}
	public IconID topBarIcon() {
		return this == JOB_DETAIL
			   ? BaseIcon.CHEVRON_L
			   : BaseIcon.MENU;
	}
	
	public boolean allowCloseNavigation() {
		return this == JOB ||
			   this == TEST;
	}
	
	public boolean hideEmptyNavigation() {
		return this == DEFAULT   ||
			   this == JOB_DETAIL;
	}
}
