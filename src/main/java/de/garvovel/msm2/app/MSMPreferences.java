/*
 * Singleton wrapper around the app's private shared preferences file, storing string values under
 * either an enum Key, whose name becomes the stored key, or a raw string key.
 */
package de.garvovel.msm2.app;

import android.content.SharedPreferences;

import lombok.val;

public final class MSMPreferences {
  /**
   * This is created when the class is first used and reads MSMApplication.instance(), so no access
   * may happen before the application object exists.
   */
  public  static final MSMPreferences INSTANCE = new MSMPreferences();

  private static final String PREFERENCE_FILE = "config";

  private final SharedPreferences settings;

  private MSMPreferences() {
    val application = MSMApplication.instance();
    // Mode 0 is Context.MODE_PRIVATE.
    settings = application.getSharedPreferences(PREFERENCE_FILE, 0);
  } //MSMPreferences

  public void clear(Key key) {
    clear(key.name());
  } //clear

  public void clear(String key) {
    settings.edit()
      .remove(key)
      .apply();
  } //clear

  public String get(Key key) {
    return get(key.name());
  } //get

  /**
   * Returns null when the key was never set.
   */
  public String get(String key) {
    return settings.getString(key, null);
  } //get

  public void apply(Key key, String value) {
    apply(key.name(), value);
  } //apply

  /**
   * apply and clear write to disk asynchronously, but a read right afterwards already sees the new
   * value in memory.
   */
  public void apply(String key, String value) {
    settings.edit()
      .putString(key, value)
      .apply();
  } //apply

  /**
   * commit blocks until the value is written to disk, and it exists only for enum keys.
   */
  public void commit(Key key, String value) {
    settings.edit()
      .putString(key.name(), value)
      .commit();
  } //commit

  public enum Key {
    USER_NAME,
    USER_PIN_HASH  ,
    API_SERVER     ,
    PIN_LOCK_TIMEOUT,
    LANGUAGE,
    /** Where the update check reads the version file; unset, it reads AppVersionHandle's address. */
    UPDATE_URL,
    ;
  } //Key
} //MSMPreferences
