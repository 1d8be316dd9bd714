/*
 * Static helpers for session and network checks, padding progress displays to a minimum runtime,
 * finding the active activity or fragment by type, and building two-line select option text.
 */
package de.garvovel.msm2.app;

import de.garvovel.base.gui.activity.ActivityStack;
import de.garvovel.base.gui.activity.BaseActivity;
import de.garvovel.base.gui.widget.Fragment;
import de.garvovel.base.gui.widget.text.TextBuilder;
import de.garvovel.base.gui.widget.text.TextSpan;
import de.garvovel.base.sys.rest.NetworkUtil;
import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.app.session.SessionManager;
import de.garvovel.msm2.gui.activity.abs.MSMActivity;
import de.garvovel.msm2.gui.activity.abs.MSMFragmentActivity;
import de.garvovel.msm2.gui.layout.type.RES;

import lombok.val;

public class MSMUtil {
  public static boolean isNetworkAvailableAndLoggedIn() {
    val loggedIn = isLoggedIn();
    // The network is queried only when logged in, so the result is true only when both hold.
    val connected = loggedIn && NetworkUtil.isNetworkAvailable();
    val result = loggedIn && connected;
    return result;
  } //isNetworkAvailableAndLoggedIn

  public static boolean isLoggedIn() {
    // A session counts as logged in only while the device is also unlocked.
    val result = SessionManager.INSTANCE.isLoggedIn() && SessionManager.INSTANCE.isDeviceUnlocked();
    return result;
  } //isLoggedIn

  /**
   * Takes a start time from System.currentTimeMillis and returns how long to wait so the whole run
   * lasts MINIMUM_PROGRESS_RUNTIME. A start 100 ms ago gives 250, and a start 400 ms ago gives 0.
   */
  public static long calculateProgressDelay(long start) {
    val end = System.currentTimeMillis();
    val millis = end - start;
    val remaining = MSMConstants.MINIMUM_PROGRESS_RUNTIME - millis;
    val delay = Math.max(remaining, 0L);
    return delay;
  } //calculateProgressDelay

  public static <T extends BaseActivity> boolean isActive(Class<T> type) {
    val activity = ActivityStack.INSTANCE.getActive();
    return type.isInstance(activity);
  } //isActive

  public static <T extends BaseActivity> T getActiveActivity(Class<T> type) {
    val activity = ActivityStack.INSTANCE.getActive();
    // isInstance is false for null, so both a missing active activity and an activity of another
    // type return null.
    if(type.isInstance(activity)) {
      val cast = type.cast(activity);
      return cast;
    } //if
    return null;
  } //getActiveActivity

  /**
   * Looks only at the active activity, and only when it is an MSMFragmentActivity.
   */
  public static <T extends Fragment> T getFragment(Class<T> type) {
    val activity = MSMUtil.<MSMFragmentActivity>getActiveActivity(MSMFragmentActivity.class);
    if(activity != null) {
      val fragment = activity.getFragment(type);
      return fragment;
    } //if
    return null;
  } //getFragment

  public static MSMActivity getMSMActivity() {
    val activity = getActiveActivity(MSMActivity.class);
    return activity;
  } //getMSMActivity

  public static MSMActivity getLockableActivity() {
    val activity = MSMUtil.<MSMActivity>getActiveActivity(MSMActivity.class);
    // Returns null unless the active activity is an MSMActivity that reports itself lockable.
    return activity != null && activity.isLockable() ? activity : null;
  } //getLockableActivity

  public static CharSequence buildSelectOption(String key, String value) {
    // Needs both parts; if either is empty, the value is returned as is, which may itself be empty
    // or null. Otherwise the key line is followed by a tightly spaced gap and the value in lighter
    // text at 90% size.
    if(!Util.isEmpty(key) && !Util.isEmpty(value)) {
      val tb = new TextBuilder();
      tb.append(key);
      tb.append("\n\n", TextSpan.spacing(0.1f));
      tb.append(value, new TextSpan(0, RES.TEXT_LITE, 0.90f));
      return tb.build();
    } //if
    return value;
  } //buildSelectOption
} //MSMUtil
