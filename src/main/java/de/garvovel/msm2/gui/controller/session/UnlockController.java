/*
 * Decides when a lockable activity must show its lock, and applies remote lock, wipe and unlock
 * results. onResume locks the activity when the unlock context is locked, the session is logged
 * out, or inactivity has reached the PIN lock time, and then starts an async poll; onPause stops
 * it. Each poll run handles at most one pending item: first a finished unlock request, otherwise a
 * lock flag, otherwise a wipe flag. The chosen action is posted to run against the current
 * lockable activity.
 */
package de.garvovel.msm2.gui.controller.session;

import de.garvovel.base.gui.activity.ActivityStack;
import de.garvovel.base.gui.control.Controller;
import de.garvovel.base.sys.sync.AsyncTask;
import de.garvovel.msm2.app.MSMUtil;
import de.garvovel.msm2.app.session.SessionManager;
import de.garvovel.msm2.gui.activity.UnlockActivity;
import de.garvovel.msm2.gui.activity.abs.MSMActivity;
import de.garvovel.msm2.gui.activity.abs.MSMActivityType;
import de.garvovel.msm2.gui.context.UnlockContext;
import de.garvovel.msm2.gui.controller.MenuController;
import de.garvovel.msm2.gui.detail.settings.PinLockOption;
import de.garvovel.msm2.work.rest.unlock.UnlockHandle;

public final class UnlockController extends Controller {

		public static final UnlockController INSTANCE = new UnlockController();

		public void onUnlockButtonClick (String pin) {
				StartController.unlockDatabase(pin);
		}

		/* ---------- device lock ---------- */

		private boolean       lock;

		private boolean       wipe;

		/**
		 * The pending unlock request. While it is non-null, further validate clicks are ignored. A
		 * null return from request leaves it null, so the next click tries again.
		 */
		private UnlockHandle unlock;

		public void onValidateDeviceLockButtonClick () {
				if (this.unlock == null) {
						UnlockHandle unlock = UnlockHandle.request();
						if (unlock != null) this.unlock = unlock;
				}
		}

		public void onLockDevice () {
				this.lock = true;
		}

		public void onWipeDevice () {
				this.wipe = true;
		}

		public boolean isLoggedIn (MSMActivity activity) {
				// Example: if PinLockOption.minutes is 5, the limit is 300 s, and exactly 300
				// seconds inactive already counts as timed out because the comparison is >=.
				boolean timedOut = ActivityStack.INSTANCE.getSecondsInactive() >= getSecondsTillPinLock();
				boolean lockable = activity.getType().lockable();
				boolean locked = UnlockContext.INSTANCE.isLocked();
				boolean logout = SessionManager.INSTANCE.isLoggedOut();
				// A non-lockable activity ignores the timeout but still needs an unlocked context
				// and a session that is not logged out.
				return locked == false && (lockable == false || timedOut == false) && logout == false;
		}

		/* ---------- unlock device ---------- */

		public void onResume (MSMActivity activity) {
				if (activity.isLockable()) {
						boolean timedOut = ActivityStack.INSTANCE.getSecondsInactive() >= getSecondsTillPinLock();
						boolean locked = UnlockContext.INSTANCE.isLocked();
						boolean logout = SessionManager.INSTANCE.isLoggedOut();
						if (locked || timedOut || logout) {
								activity.lockApplication();
						}
						startAsyncTask();
				}
		}

		public void onPause (MSMActivity activity) {
				if (activity.isLockable()) {
						stopAsyncTask();
				}
		}

		@Override
		public void onAsync (AsyncTask task) {
				// The field is read once, so the finished check and isUnlocked use the same
				// handle. It is cleared before posting so it is handled only once; a finished
				// handle that is not unlocked is simply dropped.
				UnlockHandle unlock = this.unlock;
				if (unlock != null && unlock.isFinished()) {
						this.unlock = null;
						if (unlock.isUnlocked()) {
								task.post(this::unlockDevice);
						}
				} else if (lock) {
						this.lock = false;
						task.post(this::lockDevice);
				} else if (wipe) {
						this.wipe = false;
						task.post(this::wipeDevice);
				}
		}

		/* ---------- data ---------- */

		private int getSecondsTillPinLock () {
				// Converts the configured minutes to seconds, for comparison with
				// ActivityStack.getSecondsInactive.
				return PinLockOption.minutes() * 60;
		}

		/* ---------- async ---------- */

		private void wipeDevice () {
				MSMActivity activity = MSMUtil.getLockableActivity();
				if (activity != null) {
						// Open windows are dismissed before the logout and before the switch to
						// the login screen.
						activity.windows.dismiss();
						SessionManager.INSTANCE.logout();
						startActivity(MSMActivityType.LOGIN, true);
				}
		}

		private void lockDevice () {
				MSMActivity activity = MSMUtil.getLockableActivity();
				if (activity != null) {
						// The locked flag is stored in the session before the lock screen is
						// shown.
						SessionManager.INSTANCE.setDeviceLocked(true);
						activity.windows.dismiss();
						activity.lockApplication();
				}
		}

		private void unlockDevice () {
				MSMActivity activity = MSMUtil.getLockableActivity();
				if (activity != null) {
						SessionManager.INSTANCE.setDeviceLocked(false);
						// On the unlock screen itself, unlocking moves on to the menu; any other
						// activity unlocks in place.
						if (activity instanceof UnlockActivity) {
								MenuController.INSTANCE.start();
						} else {
								activity.unlockApplication();
						}
				}
		}
}
