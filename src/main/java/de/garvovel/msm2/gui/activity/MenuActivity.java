/*
 * Main screen that hosts the job list fragments together with a MainMenu, a login-renew view and a
 * password-renew view. Controllers are registered in the constructor, and the views are created in
 * onCreate after LoginContext is reset. The public update methods forward to whichever fragment is
 * active. Back presses are blocked while the menu animates or a renew view is visible.
 */
package de.garvovel.msm2.gui.activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.garvovel.base.gui.widget.Fragment;
import de.garvovel.feature.app.update.AppUpdateNotifier;
import de.garvovel.feature.job_list.JobInfoController;
import de.garvovel.msm2.gui.activity.abs.MSMActivityType;
import de.garvovel.msm2.gui.activity.abs.MSMFragmentActivity;
import de.garvovel.msm2.gui.activity.fragment.JobListFragment;
import de.garvovel.msm2.gui.activity.fragment.JobsFinishedFragment;
import de.garvovel.msm2.gui.activity.fragment.MSMFragment;
import de.garvovel.msm2.gui.context.LoginContext;
import de.garvovel.msm2.gui.context.MenuContext;
import de.garvovel.msm2.gui.controller.MenuController;
import de.garvovel.msm2.gui.controller.MessageController;
import de.garvovel.msm2.gui.controller.session.LoginRenewController;
import de.garvovel.msm2.gui.controller.session.PasswordRenewController;
import de.garvovel.msm2.gui.widget.job_list.data.JobListHelper;
import de.garvovel.msm2.gui.widget.login.LoginRenewView;
import de.garvovel.msm2.gui.widget.login.PasswordRenewView;
import de.garvovel.msm2.gui.widget.menu.MainMenu;
import de.garvovel.msm2.gui.widget.menu.MenuAction;
import de.garvovel.msm2.work.task.job.JobListType;

public class MenuActivity
	extends MSMFragmentActivity
{
	private @NonNull MainMenu menu;
	private @NonNull LoginRenewView loginRenewView;
	private @NonNull PasswordRenewView passwordRenewView;

	public MenuActivity()
	{
		// Registration happens in the constructor, before onCreate or any other callback of this
		// activity.
		register(LoginRenewController.INSTANCE);
		register(PasswordRenewController.INSTANCE);
		register(MenuController.INSTANCE);
	}

	@NonNull
	@Override
	public MSMActivityType getType()
	{
		return MSMActivityType.MENU;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Each return to this screen starts with the menu closed, then runs the app update,
		// message and job info hooks.
		hideMenu();

		AppUpdateNotifier.onMenuActivityResumed();

		//	present queued messages to user
		MessageController.INSTANCE.displayPendingMessages();

		JobInfoController.onResume();
	}

	public void onMenuButtonClick()
	{
		menu.toggle();
	}

	public void hideMenu()
	{
		if (menu.isVisible()) {
			menu.hide();
		}
	}

	public void updateMenuItems()
	{
		menu.setValue(MenuAction.JOB_OVERVIEW, MenuContext.INSTANCE.getOverviewJobCount());
		menu.setValue(MenuAction.JOBS_STORED, MenuContext.INSTANCE.getStoredJobCount());
		menu.setValue(MenuAction.JOBS_FINISHED, MenuContext.INSTANCE.getFinishedJobCount());
	}

	public void updateSyncView()
	{
		// JOB_OVERVIEW and JOB_UNSCHEDULED are both shown by JobListFragment, and JOB_FINISHED by
		// JobsFinishedFragment; any other fragment, or none, is left alone.
		final Fragment fragment = getActiveFragment();

		if (fragment != null) {
			if (fragment.id() == MSMFragment.ID.JOB_OVERVIEW || fragment.id() == MSMFragment.ID.JOB_UNSCHEDULED) {
				((JobListFragment)fragment).onUpdateSyncView();
			}
			else if (fragment.id() == MSMFragment.ID.JOB_FINISHED) {
				((JobsFinishedFragment)fragment).onUpdateSyncView();
			}
		}
	}

	public void updateJobList()
	{
		Fragment fragment = getActiveFragment();

		if (fragment != null) {
			if (fragment.id() == MSMFragment.ID.JOB_OVERVIEW || fragment.id() == MSMFragment.ID.JOB_UNSCHEDULED) {
				((JobListFragment)fragment).onUpdateJobList();
			}
			else if (fragment.id() == MSMFragment.ID.JOB_FINISHED) {
				((JobsFinishedFragment)fragment).onUpdateJobList();
			}
		}
	}

	@Nullable
	public JobListFragment getJobListFragment(final JobListType listType)
	{
		// STORED maps to the JOB_UNSCHEDULED fragment; any other list type gets null.
		if (listType == JobListType.OVERVIEW) {
			return (JobListFragment)getFragment(MSMFragment.ID.JOB_OVERVIEW);
		}
		else if (listType == JobListType.STORED) {
			return (JobListFragment)getFragment(MSMFragment.ID.JOB_UNSCHEDULED);
		}

		return null;
	}

	public boolean isLoginRenewViewVisible()
	{
		return loginRenewView.isVisible();
	}

	public void showLoginRenewView(final boolean display)
	{
		loginRenewView.display(display);
	}

	public void hideLoginRenewView()
	{
		// Detaches the view, whereas showLoginRenewView only switches its display.
		loginRenewView.detach();
	}

	public PasswordRenewView getPasswordRenewView()
	{
		return passwordRenewView;
	}

	@Override
	protected boolean allowBackPress()
	{
		// Checks run in this order: an animating menu or a visible renew view swallows the press,
		// a visible menu is closed and also swallows it, and only otherwise does the superclass
		// decide.
		if (menu.isAnimating()) {
			return false;
		}

		if (loginRenewView.isVisible()) {
			return false;
		}

		if (passwordRenewView.isVisible()) {
			return false;
		}

		if (menu.isVisible()) {
			menu.hide();
			return false;
		}

		return super.allowBackPress();
	}

	@Override
	protected Fragment.ID[] getFragmentIDS()
	{
		return MSMFragment.ID.MENU_IDS;
	}

	@Override
	protected void onCreate()
	{
		super.onCreate();

		// The login context is reset once the menu screen is created, and JobListHelper is set up
		// before the views exist.
		LoginContext.INSTANCE.reset();

		JobListHelper.setup();

		//	setup views
		menu = new MainMenu(this);
		loginRenewView = new LoginRenewView(this);
		passwordRenewView = new PasswordRenewView(this);
	}

	@Override
	protected void onPostCreate()
	{
		super.onPostCreate();
		requestAppPermissions();
	}
}
