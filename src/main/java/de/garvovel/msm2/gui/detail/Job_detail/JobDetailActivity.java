/*
 * Hosts the job detail screen: onCreate creates a JobDetailFragment for this activity and attaches
 * it, resume and pause are passed on to that fragment, and destroying the activity clears the
 * shared JobDetailStack.
 */
package de.garvovel.msm2.gui.detail.Job_detail;

import de.garvovel.detail.ui.UIFragment;
import de.garvovel.msm2.gui.activity.abs.MSMActivity;
import de.garvovel.msm2.gui.activity.abs.MSMActivityType;

public final class JobDetailActivity extends MSMActivity {
	
	private JobDetailFragment fragment;
	
	@Override
	public MSMActivityType getType() {
		return MSMActivityType.JOB_DETAIL;
	}
	
	@Override
	public UIFragment getActiveDetailFragment() {
		return this.fragment;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The fragment exists only after onCreate has run, so this relies on onCreate coming
		// first.
		this.fragment.resume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		this.fragment.pause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing drops the job and type, so the next start must call setup again.
		JobDetailStack.INSTANCE.clear();
	}
	
	@Override
	protected void onCreate() {
		super.onCreate();
		this.fragment = new JobDetailFragment(this);
		this.fragment.attach();
	}
	
}
