/*
 * Runs a PIN change as queued background work. schedule() enqueues a new handle as a TASK together
 * with a completion listener. onRun() asks the session manager to change the PIN and stores the
 * outcome, which wasSuccessful() then reports.
 */
package de.garvovel.msm2.work.task.pin;

import de.garvovel.base.sys.work.WorkHandle;
import de.garvovel.base.sys.work.WorkType;
import de.garvovel.msm2.app.session.SessionManager;

public class PinHandle extends WorkHandle
{
	//########################################################################
	// Fields
	
	private final String oldPin;
	private final String newPin;
	
	/**
	 * Stays false until onRun() has set it, so reading it earlier reports failure.
	 */
	private boolean success;
	
	
	
	//########################################################################
	// Construction
	
	private PinHandle( String oldPin, String newPin )
	{
		this.oldPin = oldPin;
		this.newPin = newPin;
	}
	
	
	
	//########################################################################
	// Status
	
	public static boolean available() {
		return notEnqueued( WorkType.TASK, PinHandle.class );
	}
	
	public static void schedule( String oldPin, String newPin, Listener onFinish ) {
		enqueue( WorkType.TASK, new PinHandle( oldPin, newPin ), onFinish );
	}
	
	public boolean wasSuccessful() {
		return this.success;
	}
	
	
	
	//########################################################################
	// Work
	
	@Override protected void onRun()
	{
		this.success = SessionManager.INSTANCE.changePin( this.oldPin, this.newPin );
	}
}
