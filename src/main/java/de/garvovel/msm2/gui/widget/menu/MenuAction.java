/*
 * Each constant is one menu entry and holds four things: the fragment it opens, its icon, an icon
 * scale, and a string resource for its label. Declaration order is the order of the buttons in
 * MainMenu.
 */
package de.garvovel.msm2.gui.widget.menu;

import de.garvovel.base.gui.widget.icon.IconID;
import de.garvovel.msm2.R;
import de.garvovel.msm2.gui.activity.fragment.MSMFragment;

public enum MenuAction {

	JOB_OVERVIEW(MSMFragment.ID.JOB_OVERVIEW, MenuIcon.JOB_OVERVIEW, 1.00f, R.string.title_job_overview),
	JOBS_STORED(MSMFragment.ID.JOB_UNSCHEDULED, MenuIcon.JOBS_STORED, 1.00f, R.string.title_stored_jobs),
	JOBS_FINISHED(MSMFragment.ID.JOB_FINISHED, MenuIcon.JOBS_FINISHED, 1.00f, R.string.title_finished_jobs),
	STASH(MSMFragment.ID.STASH, MenuIcon.STASH, 1.00f, R.string.title_stash),
	STATISTICS(MSMFragment.ID.UI_ACCOUNT_STATS, MenuIcon.STATISTICS, 0.90f, R.string.title_statistics),
	SETTINGS(MSMFragment.ID.UI_SETTINGS, MenuIcon.SETTINGS, 0.95f, R.string.title_settings),
	/**
	 * LOGOUT opens no fragment, so MainMenu's selection lookup never picks it.
	 */
	LOGOUT(null, MenuIcon.LOGOUT, 0.95f, R.string.title_logout);

	public final IconID icon;
	/**
	 * MenuButton multiplies this by 0.48 when it draws the icon.
	 */
	public final float scale;
	public final MSMFragment.ID fragment;
	public final int text;

	MenuAction(final MSMFragment.ID fragment, final IconID icon, final float scale, final int text) {
		this.fragment = fragment;
		this.icon = icon;
		this.scale = scale;
		this.text = text;
	}
}
