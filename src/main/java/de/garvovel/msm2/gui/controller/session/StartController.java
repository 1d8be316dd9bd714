/*
 * Unlocks the database with the PIN on a worker thread and reacts to migration events reported
 * during that unlock. Each attempt passes a new StartController to loginAsync as its
 * MigrationListener. Its callbacks lock on that instance and move UI work onto the UI thread. If
 * migration errors were collected, a request alert offers to mail a JSON report of them. A
 * successful finish with no errors goes to the menu, to the lock screen, or back into the current
 * activity.
 */
package de.garvovel.msm2.gui.controller.session;

import de.garvovel.base.gui.widget.dialog.Alert;
import de.garvovel.base.sys.sync.SyncHandler;
import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.debug.UIDebugUtil;
import de.garvovel.msm2.R;
import de.garvovel.msm2.app.MSMUtil;
import de.garvovel.msm2.app.session.SessionManager;
import de.garvovel.msm2.db.dao.migration.MigrationListener;
import de.garvovel.msm2.gui.activity.UnlockActivity;
import de.garvovel.msm2.gui.activity.abs.MSMActivity;
import de.garvovel.msm2.gui.context.UnlockContext;
import de.garvovel.msm2.gui.controller.MenuController;
import de.garvovel.msm2.gui.dialog.MSMAlert;
import de.garvovel.msm2.util.IntentUtil;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class StartController implements MigrationListener {

		/**
		 * Blocks a second unlock while one is running. The flag is set on the caller's thread and
		 * cleared on the worker thread after loginAsync returns or throws.
		 */
		private static volatile boolean busy;

		public static void unlockDatabase (String pin) {
				if (busy == false) {
						// While an unlock is running, further calls are ignored without a message.
						// An invalid PIN is reported only when no unlock is running.
						if (Util.valid(pin)) {
								busy = true;
								SyncHandler.thread(() -> { try { SessionManager.INSTANCE.loginAsync(pin, new StartController()); } finally { busy = false; } });
						} else {
								MSMAlert.showError(R.string.unlock_pin_missing);
						}
				}
		}

		/**
		 * Created, updated and dismissed only inside UI-thread tasks.
		 */
		private Alert     progress;

		/**
		 * Stays null until the first error is reported. onMigrationFinished uses null to mean a
		 * clean migration.
		 */
		private JSONArray errors;

		@Override
		public void onMigrationStarted () {
				synchronized (this) {
						if (progress == null) {
								SyncHandler.ui(() -> progress = MSMAlert.showImportantProgress(R.string.db_migration_progress));
						}
				}
		}

		@Override
		public void onMigrationProgress (String message) {
				synchronized (this) {
						SyncHandler.ui(() -> {
								if (progress != null) {
										progress.setText(message);
										progress.update();
								}
						});
				}
		}

		@Override
		public void onMigrationError (JSONObject info) {
				synchronized (this) {
						if (errors == null) { errors = new JSONArray(); }
						errors.put(info);
				}
		}

		@Override
		public void onMigrationFinished (boolean success) {
				synchronized (this) {
						SyncHandler.ui(() -> {
								if (progress != null) { progress.dismiss(); }
								// Collected errors win over the success flag. With no errors and
								// success false, the alert is only dismissed.
								if (errors != null) {
										onMigrationFailed(errors);
								} else if (success) {
										onDatabaseOpened();
								}
						});
				}
		}

		private void onMigrationFailed (final JSONArray errors) {
				MSMAlert.showRequest(R.string.title_error, R.string.db_migration_error, (dialog, action) -> {
						// The report is built and mailed only if the user confirms the request.
						if (action.confirm) { sendDatabaseMigrationProtocol(errors); }
				});
		}

		private void onDatabaseOpened () {
				final MSMActivity activity = MSMUtil.getMSMActivity();
				// On the unlock screen, an unlocked device goes on to the menu and a locked one
				// stays behind lockApplication. Any other activity is unlocked in place. A null
				// activity is left alone.
				if (activity instanceof UnlockActivity) {
						if (SessionManager.INSTANCE.isDeviceUnlocked()) {
								UnlockContext.INSTANCE.setUnlocked();
								MenuController.INSTANCE.start();
						} else {
								activity.lockApplication();
						}
				} else if (activity != null) {
						UnlockContext.INSTANCE.setUnlocked();
						activity.unlockApplication();
				}
		}

		private void sendDatabaseMigrationProtocol (final JSONArray errors) {
				try {
						JSONObject object = new JSONObject();
						object.put("errors", errors);
						// If the export returns no file, no mail is started. Any exception while
						// building or sending the report is swallowed.
						File file = UIDebugUtil.exportJSON(object);
						if (file != null) {
								IntentUtil.startMailIntent(file, "MSM2-App-Report: Migration Error (DB)", "Während der Datenmigration der MSM2-App ist ein Fehler aufgetreten.", "support@vendor.example");
						}
				} catch (Exception ignore) {}
		}
}
