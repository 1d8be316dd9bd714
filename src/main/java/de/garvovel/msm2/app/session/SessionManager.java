/*
 * Holds process-wide session state: the current JWT in memory, a lazily created SessionUser and a
 * logged-in flag. A first login runs prepareLogin, then loginAccepted, then loginComplete.
 * loginComplete wipes all local data, opens a new database with the PIN, and stores credentials,
 * the PIN hash and settings. Later starts go through loginAsync, which checks the PIN against the
 * stored hash before opening the database. logout stops sync and workers, clears the user, wipes
 * the data and cached singletons, and then restarts the workers.
 */
package de.garvovel.msm2.app.session;

import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.debug.UIDebugUtil;
import de.garvovel.feature.app.interval.IntervalReceiver;
import de.garvovel.feature.app.log.AppLog;
import de.garvovel.feature.job.aggregation.AggregationUtil;
import de.garvovel.feature.job_events.equipment.EquipmentSync;
import de.garvovel.feature.job_list.JobInfoController;
import de.garvovel.feature.job_list.timesheet.TimesheetContext;
import de.garvovel.feature.stash.Stash;
import de.garvovel.msm2.app.AppSettings;
import de.garvovel.msm2.app.MSMApplication;
import de.garvovel.msm2.db.DaoManager;
import de.garvovel.msm2.db.dao.PropertyDao;
import de.garvovel.msm2.db.dao.PropertyKey;
import de.garvovel.msm2.db.dao.UserDao;
import de.garvovel.msm2.db.dao.migration.MigrationListener;
import de.garvovel.msm2.db.job.JobStore;
import de.garvovel.msm2.gui.context.LoginContext;
import de.garvovel.msm2.gui.context.MenuContext;
import de.garvovel.msm2.gui.context.UnlockContext;
import de.garvovel.msm2.gui.context.job.JobSyncGetContext;
import de.garvovel.msm2.gui.context.job.JobSyncPostContext;
import de.garvovel.msm2.gui.controller.JobListController;
import de.garvovel.msm2.gui.controller.JobsFinishedController;
import de.garvovel.msm2.gui.controller.MessageController;
import de.garvovel.msm2.gui.controller.session.LoginRenewController;
import de.garvovel.msm2.gui.detail.Job_detail.JobDetailStack;
import de.garvovel.msm2.gui.detail.job.JobStack;
import de.garvovel.msm2.gui.detail.settings.PinLockOption;
import de.garvovel.msm2.gui.detail.settings.SettingsStack;
import de.garvovel.msm2.gui.detail.stats.AccountStatsStack;
import de.garvovel.msm2.gui.detail.test.TStack;
import de.garvovel.msm2.util.HashUtil;
import de.garvovel.msm2.util.file.MSMFile;
import de.garvovel.msm2.work.data.settings.MSMSettings;
import de.garvovel.msm2.work.data.settings.MSMSettingsProject;
import de.garvovel.msm2.work.device.DeviceSync;
import de.garvovel.msm2.work.device.DeviceSyncInfo;
import de.garvovel.msm2.work.rest.job.JobPostProjects;
import de.garvovel.msm2.work.rest.job.JobStartHandle;
import de.garvovel.msm2.work.rest.login.TokenHandle;
import de.garvovel.msm2.work.task.img.ImageLoader;
import de.garvovel.msm2.work.task.job.JobListUpdater;

import org.json.JSONObject;

public final class SessionManager {

	/**
	 * All three salts feed generateHashedPin. Changing any of them makes every stored PIN hash
	 * stop matching, so existing users could no longer unlock.
	 */
	private static final String PIN_SALT_1 = "743uzdfuz3487rfuh3498ruuh398zrgr";
	private static final String PIN_SALT_2 = "jn983498ugfji43nhu9ubfokp3490fd9";
	private static final String PIN_SALT_3 = "k3409fgbvbhbzer34kfgh807e56uboiz";

	public static final SessionManager INSTANCE = new SessionManager();

	/**
	 * Kept only in memory. A null value makes shouldRefreshToken report true, and logout resets it
	 * to null.
	 */
	private JWT token = null;

	private SessionUser user;

	/**
	 * Set to true only by loginComplete and loginAsync on success. It is cleared at the start of
	 * each attempt and on logout, so a failed attempt leaves the session logged out.
	 */
	private boolean loggedIn;

	public String getTokenValue() {
		return token != null ? token.raw : null;
	}

	public boolean shouldRefreshToken() {
		return token == null || token.shouldRefreshBeforeExpiration();
	}

	/**
	 * A malformed token, or one without exp, leaves the current token in place and returns false.
	 */
	public boolean updateToken(String tokenValue) {
		JWT parsed = JWT.parse(tokenValue);
		if (parsed != null) {
			token = parsed;
			return true;
		}
		return false;
	}

	public static String getDeviceID() {
		return UserDao.INSTANCE.getDeviceID();
	}

	public static boolean hasDeviceID() {
		return Util.valid(getDeviceID());
	}

	public boolean hasUser() {
		return getUser().isUserSet();
	}

	public String getUsername() {
		return getUser().getUsername();
	}

	/**
	 * Email is loaded from UserDao on first use when it is not held in memory, and then cached in
	 * SessionUser.
	 */
	public String getEmail() {
		if (!getUser().hasEmail()) {
			getUser().setEmail(UserDao.INSTANCE.getEmail());
		}
		return getUser().getEmail();
	}

	public String getServerURL() {
		return getUser().getServerURL();
	}

	/**
	 * SessionUser strips whitespace from the URL. The result tells only whether a device ID
	 * already exists.
	 */
	public boolean prepareLogin(String serverURL) {
		getUser().setServerURL(serverURL);
		return hasDeviceID();
	}

	public void loginAccepted(String email, String password) {
		getUser().setLoginData(email, password);
	}

	/**
	 * Runs only while no user with both username and PIN hash exists. Otherwise nothing changes
	 * and it returns false, because loggedIn was just cleared. deleteDatabase does not clear the
	 * in-memory SessionUser, so email, password and settings survive the wipe and are written into
	 * the newly opened database. applyLogin stores the username as it stands, and setSettings then
	 * replaces it with the one from the settings.
	 */
	public boolean loginComplete(final String pin) {
		loggedIn = false;
		if (!getUser().isUserSet()) {
			deleteDatabase();
			openDatabase(pin, null);
			String email = getUser().getEmail();
			String password = getUser().getPassword();
			String pinHash = generateHashedPin(pin);
			MSMSettings settings = getUser().getSettings();
			getUser().applyLogin(pinHash);
			UserDao.INSTANCE.set(email, password);
			setSettings(settings);
			loggedIn = true;
			UserDao.INSTANCE.getDeviceID(); // called only for its side effect
			AppSettings.check();
		}
		return isLoggedIn();
	}

	public long getAccountID() {
		MSMSettings settings = getSettings();
		// Returns 0 when settings or their account are missing.
		return settings != null && settings.account != null ? settings.account.id : 0;
	}

	public MSMSettings getSettings() {
		return getUser().getSettings();
	}

	public MSMSettingsProject[] getProjects() {
		MSMSettings settings = getSettings();
		return settings != null ? settings.projects : null;
	}

	/**
	 * Memory and username change only after the JSON has been stored in PropertyDao. If building
	 * or storing fails, the call has no effect.
	 */
	public void setSettings(MSMSettings settings) {
		if (settings != null) {
			JSONObject json = settings.buildJSON();
			if (json != null && PropertyDao.INSTANCE.set(PropertyKey.USER_SETTINGS, json.toString())) {
				getUser().setSettings(settings);
			}
		}
	}

	/**
	 * The PIN is checked first. On a wrong PIN, loggedIn stays false and the database is not
	 * opened. The listener is passed on to DaoManager.open.
	 */
	public void loginAsync(final String pin, final MigrationListener listener) {
		loggedIn = false;
		if (isPinValid(pin)) {
			loggedIn = true;
			openDatabase(pin, listener);
			IntervalReceiver.onLoggedIn();
			AppSettings.check();
			UIDebugUtil.reset();
		}
	}

	/**
	 * Sync is stopped and workers are cancelled before the data is wiped, so no background job
	 * touches the database while it is deleted. Workers restart afterwards with no user.
	 */
	public void logout() {
		DeviceSync.INSTANCE.stopAndWait();
		MSMApplication.instance().cancelWorkers();
		loggedIn = false;
		token = null;
		getUser().clear();
		deleteDatabase();
		MSMApplication.instance().startWorkers();
	}

	/**
	 * Uses the same lazy load from UserDao as getEmail.
	 */
	public String getPassword() {
		if (!getUser().hasPassword()) {
			getUser().setPassword(UserDao.INSTANCE.getPassword());
		}
		return getUser().getPassword();
	}

	/**
	 * The in-memory password changes only if the UserDao update succeeds.
	 */
	public boolean updatePassword(String password) {
		if (UserDao.INSTANCE.updatePassword(password)) {
			getUser().setPassword(password);
			return true;
		}
		return false;
	}

	public boolean isLoggedIn() {
		return loggedIn;
	}

	public boolean isLoggedOut() {
		return !isLoggedIn();
	}

	public boolean isPinValid(String pin) {
		return isValid(pin);
	}

	/**
	 * When the old PIN does not match, it returns false and changes nothing. Otherwise the
	 * database is opened with the new PIN before the new hash is saved.
	 */
	public boolean changePin(String oldPin, String newPin) {
		if (isPinValid(oldPin)) {
			openDatabase(newPin, null);
			String newPinHash = generateHashedPin(newPin);
			getUser().changePinHash(newPinHash);
			return true;
		}
		return false;
	}

	public boolean isDeviceLocked() {
		return UserDao.INSTANCE.isDeviceLocked();
	}

	public boolean isDeviceUnlocked() {
		return !isDeviceLocked();
	}

	public void setDeviceLocked(boolean locked) {
		UserDao.INSTANCE.setDeviceLocked(locked);
	}

	/**
	 * Created on first use. The SessionUser constructor reads the stored username, PIN hash and
	 * server URL from preferences.
	 */
	private SessionUser getUser() {
		if (user == null) {
			user = new SessionUser();
		}
		return user;
	}

	private void openDatabase(String pin, MigrationListener listener) {
		DaoManager daos = MSMApplication.instance().daos();
		if (daos != null) {
			daos.open(pin, listener);
		}
	}

	/**
	 * Besides the database, this clears UserDao and resets cached controllers, contexts, stacks,
	 * settings and temporary files, so nothing from the previous account stays. A new cached
	 * component that holds account data needs a reset call here too.
	 */
	private void deleteDatabase() {
		DaoManager daos = MSMApplication.instance().daos();
		if (daos != null) {
			daos.deleteDatabase();
		}
		UserDao.INSTANCE.clear();
		ImageLoader.INSTANCE.clear();
		JobListUpdater.INSTANCE.clear();
		JobPostProjects.INSTANCE.clear();
		LoginRenewController.INSTANCE.reset();
		JobStore.INSTANCE.reset();
		TimesheetContext.INSTANCE.reset();
		JobSyncPostContext.INSTANCE.reset();
		MessageController.INSTANCE.reset();
		JobSyncGetContext.INSTANCE.reset();
		DeviceSyncInfo.INSTANCE.reset();
		UnlockContext.INSTANCE.reset();
		LoginContext.INSTANCE.reset();
		MenuContext.INSTANCE.reset();
		AppLog.INSTANCE.reset();
		Stash.INSTANCE.reset();
		JobListController.STORED.context.reset();
		JobListController.OVERVIEW.context.reset();
		JobsFinishedController.INSTANCE.context.reset();
		AggregationUtil.unload();
		JobInfoController.reset();
		JobStartHandle.reset();
		TokenHandle.reset();
		PinLockOption.reset();
		AppSettings.reset();
		UIDebugUtil.reset();
		EquipmentSync.reset();
		AccountStatsStack.INSTANCE.clear();
		JobDetailStack.INSTANCE.clear();
		JobStack.INSTANCE.clear();
		SettingsStack.INSTANCE.clear();
		TStack.INSTANCE.clear();
		MSMFile.cleanup(MSMApplication.instance());
	}

	private boolean isValid(String pin) {
		String hash1 = getUser().getPinHash();
		String hash2 = generateHashedPin(pin);
		// Both hashes must be non-empty. With no stored hash, for example before the first login,
		// every PIN is rejected.
		return Util.valid(hash1) && Util.valid(hash2) && hash1.equals(hash2);
	}

	/**
	 * The PIN is hashed with SHA-1 three times, each time with a different salt appended. The
	 * three results are joined in order and hashed again. The output is deterministic, so it can
	 * be compared with the hash saved by applyLogin or changePinHash.
	 */
	private String generateHashedPin(String pin) {
		final String h1 = HashUtil.sha1(pin + PIN_SALT_1);
		final String h2 = HashUtil.sha1(pin + PIN_SALT_2);
		final String h3 = HashUtil.sha1(pin + PIN_SALT_3);
		return HashUtil.sha1(h1 + h2 + h3);
	}
}
