/*
 * Holds app-wide switches as static persisted properties, each defaulting to false or 0, with a
 * getter and setter for each. The job visibility and aggregation setters write and call
 * JobStore.notifyJobsUpdated only when the effective value changes. The other setters write every
 * time. reset calls unload on all six properties and invalidates the UI field mode, and check
 * raises the stored increment to at least TARGET.
 */
package de.garvovel.msm2.app;

import de.garvovel.detail.debug.UIDebugUtil;
import de.garvovel.detail.ui.UIFieldInfo;
import de.garvovel.feature.job.aggregation.AggregationUtil;
import de.garvovel.msm2.db.dao.PropertyKey;
import de.garvovel.msm2.db.dao.property.BooleanProperty;
import de.garvovel.msm2.db.dao.property.LongProperty;
import de.garvovel.msm2.db.job.JobStore;

public final class AppSettings {
  private static final long TARGET = 0x001L;
  private static final BooleanProperty SHOW_RESCHEDULED_JOBS = new BooleanProperty(PropertyKey.SHOW_RESCHEDULED_JOBS, false);
  private static final BooleanProperty HAS_USER_NOTIFICATIONS = new BooleanProperty(PropertyKey.HAS_USER_NOTIFICATIONS, false);
  private static final BooleanProperty KEEP_SEARCH_FILTERS = new BooleanProperty(PropertyKey.KEEP_SEARCH_FILTERS, false);
  private static final BooleanProperty AGGREGATE_JOBS = new BooleanProperty(PropertyKey.AGGREGATE_JOBS, false);
  private static final BooleanProperty DEBUG_UI_FIELDS = new BooleanProperty(PropertyKey.DEBUG_UI_FIELDS, false);
  private static final LongProperty APP_INCREMENT = new LongProperty(PropertyKey.APP_INCREMENT, 0L);
  public static void reset() {
    UIFieldInfo.invalidateMode();
    SHOW_RESCHEDULED_JOBS.unload();
    HAS_USER_NOTIFICATIONS.unload();
    KEEP_SEARCH_FILTERS.unload();
    AGGREGATE_JOBS.unload();
    DEBUG_UI_FIELDS.unload();
    APP_INCREMENT.unload();
  }

  /**
   * Only ever raises the stored value: with TARGET at 1, a stored 0 becomes 1 and a stored 5 stays
   * 5.
   */
  public static void check() {
    LongProperty increment = APP_INCREMENT;
    if(increment.get() < TARGET) {
      increment.set(TARGET);
    } //if
  } //check

  public static boolean showRescheduledJobs() {
    return SHOW_RESCHEDULED_JOBS.get();
  } //showRescheduledJobs

  /**
   * Writing and notifying only on a change keeps repeated calls with the same value from
   * triggering job update notifications.
   */
  public static void showRescheduledJobs(boolean state) {
    if(showRescheduledJobs() != state) {
      SHOW_RESCHEDULED_JOBS.set(state);
      JobStore.notifyJobsUpdated();
    } //if
  } //showRescheduledJobs

  public static boolean keepSearchFilters() {
    return KEEP_SEARCH_FILTERS.get();
  } //keepSearchFilters

  /**
   * There is no change check and no notification; the new value only affects later reads.
   */
  public static void keepSearchFilters(boolean state) {
    KEEP_SEARCH_FILTERS.set(state);
  } //keepSearchFilters

  public static boolean hasUserNotifications() {
    return HAS_USER_NOTIFICATIONS.get();
  } //hasUserNotifications

  public static void setUserNotifications(boolean state) {
    HAS_USER_NOTIFICATIONS.set(state);
  } //setUserNotifications

  public static boolean aggregationEnabled() {
    return UIDebugUtil.allowsAggregation() && AGGREGATE_JOBS.get();
  } //aggregationEnabled

  /**
   * The comparison uses the gated getter, so when UIDebugUtil disallows aggregation the current
   * value reads as false. Then enableAggregation(false) does nothing even if true is stored, while
   * enableAggregation(true) writes, notifies and resets AggregationUtil on every call.
   */
  public static void enableAggregation(boolean state) {
    if(aggregationEnabled() != state) {
      AGGREGATE_JOBS.set(state);
      JobStore.notifyJobsUpdated();
      AggregationUtil.reset();
    } //if
  } //enableAggregation

  public static boolean debugUIFields() {
    return UIDebugUtil.allowFieldDebugInfo() && DEBUG_UI_FIELDS.get();
  } //debugUIFields

  /**
   * Unlike the other setters with a change check, this writes every time and always calls
   * UIFieldInfo.invalidateMode, even when the value is unchanged.
   */
  public static void debugUIFields(boolean state) {
    DEBUG_UI_FIELDS.set(state);
    UIFieldInfo.invalidateMode();
  } //debugUIFields
} //AppSettings
