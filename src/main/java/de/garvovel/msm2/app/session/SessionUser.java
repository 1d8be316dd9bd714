/*
 * Keeps the user's identity in memory and mirrors username, PIN hash and server URL in
 * MSMPreferences. Email and password are held in memory only. Settings are parsed lazily from
 * PropertyDao and cached. A user counts as set only when both username and PIN hash are non-empty.
 */
package de.garvovel.msm2.app.session;

import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.app.MSMPreferences;
import de.garvovel.msm2.db.dao.PropertyDao;
import de.garvovel.msm2.db.dao.PropertyKey;
import de.garvovel.msm2.work.data.settings.MSMSettings;

public final class SessionUser {

	private static final String API_MIGRATION_FROM = "api-old.example";
	private static final String API_MIGRATION_TO = "api-new.example";

	private String username;
	private String pinHash;
	private String serverURL;

	private String email;
	private String password;

	private MSMSettings settings;

	/**
	 * A stored server URL that contains the old API host is rewritten to the new host and saved
	 * back, so later starts read the migrated value directly.
	 */
	public SessionUser() {
		username = MSMPreferences.INSTANCE.get(MSMPreferences.Key.USER_NAME);
		pinHash = MSMPreferences.INSTANCE.get(MSMPreferences.Key.USER_PIN_HASH);
		serverURL = MSMPreferences.INSTANCE.get(MSMPreferences.Key.API_SERVER);
		if (serverURL != null && serverURL.contains(API_MIGRATION_FROM)) {
			serverURL = serverURL.replace(API_MIGRATION_FROM, API_MIGRATION_TO);
			MSMPreferences.INSTANCE.apply(MSMPreferences.Key.API_SERVER, serverURL);
		}
	}

	public boolean isUserSet() {
		return Util.valid(username) && Util.valid(pinHash);
	}

	public String getUsername() {
		return username;
	}

	public String getPinHash() {
		return pinHash;
	}

	/**
	 * The username is written as currently held. After setLoginData it is null until setSettings
	 * supplies one.
	 */
	public void applyLogin(String pinHash) {
		this.pinHash = pinHash;
		MSMPreferences.INSTANCE.apply(MSMPreferences.Key.USER_NAME, username);
		MSMPreferences.INSTANCE.apply(MSMPreferences.Key.USER_PIN_HASH, this.pinHash);
		MSMPreferences.INSTANCE.apply(MSMPreferences.Key.API_SERVER, serverURL);
	}

	public void changePinHash(String pinHash) {
		this.pinHash = pinHash;
		MSMPreferences.INSTANCE.apply(MSMPreferences.Key.USER_PIN_HASH, this.pinHash);
	}

	/**
	 * Clearing username and settings makes isUserSet false, and the next getSettings reloads from
	 * PropertyDao.
	 */
	public void setLoginData(String email, String password) {
		this.email = email;
		this.password = password;
		this.username = null;
		this.settings = null;
	}

	public boolean hasEmail() {
		return Util.valid(email);
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public boolean hasPassword() {
		return Util.valid(password);
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getServerURL() {
		return serverURL;
	}

	public void setServerURL(String serverURL) {
		this.serverURL = serverURL;
		if (serverURL != null) {
			this.serverURL = serverURL.replaceAll("\\s", "");
		}
	}

	public void clear() {
		email = null;
		password = null;
		username = null;
		pinHash = null;
		serverURL = null;
		MSMPreferences.INSTANCE.clear(MSMPreferences.Key.USER_NAME);
		MSMPreferences.INSTANCE.clear(MSMPreferences.Key.USER_PIN_HASH);
		MSMPreferences.INSTANCE.clear(MSMPreferences.Key.API_SERVER);
	}

	/**
	 * Parsed from PropertyDao only while no settings are cached. Later calls return the cached
	 * object.
	 */
	public MSMSettings getSettings() {
		if (settings == null) {
			settings = MSMSettings.parse(PropertyDao.INSTANCE.get(PropertyKey.USER_SETTINGS));
		}
		return settings;
	}

	public void setSettings(MSMSettings settings) {
		this.settings = settings;
		if (settings != null) {
			updateUsername(settings.getUsername());
		}
	}

	/**
	 * A null or empty username from the settings keeps the previous one.
	 */
	private void updateUsername(String username) {
		if (Util.valid(username)) {
			this.username = username;
			MSMPreferences.INSTANCE.apply(MSMPreferences.Key.USER_NAME, this.username);
		}
	}
}
