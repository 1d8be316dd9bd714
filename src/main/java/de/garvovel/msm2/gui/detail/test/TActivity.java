/*
 * Hosts the test screen around one TFragment bound to the shared TStack: onCreate builds and
 * attaches it, and resume and pause are forwarded to it after the base class has handled them.
 */
package de.garvovel.msm2.gui.detail.test;

import de.garvovel.detail.ui.UIFragment;
import de.garvovel.msm2.gui.activity.abs.MSMActivity;
import de.garvovel.msm2.gui.activity.abs.MSMActivityType;

public class TActivity extends MSMActivity
{
	private TFragment fragment;

	@Override
	public MSMActivityType getType ()
	{
		return MSMActivityType.TEST;
	}

	@Override
	public UIFragment getActiveDetailFragment ()
	{
		return fragment;
	}

	@Override
	public void onResume ()
	{
		super.onResume();

		fragment.resume();
	}

	@Override
	public void onPause ()
	{
		super.onPause();

		fragment.pause();
	}

	@Override
	protected void onCreate ()
	{
		super.onCreate();

		fragment = new TFragment(this);
		fragment.attach();
	}

	@Override
	protected void onStop ()
	{
		// Persists the stack's pending changes before the base stop runs.
		TStack.INSTANCE.saveInvalidated();

		super.onStop();
	}
}
