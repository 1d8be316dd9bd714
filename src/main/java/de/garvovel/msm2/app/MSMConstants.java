/*
 * Compile-time constants shared across the app: version strings, debug credentials, feature and
 * logging switches, size and timing limits, and build time stamps.
 */
package de.garvovel.msm2.app;

import de.garvovel.msm2.BuildConfig;

public interface MSMConstants {
  String MSM_VERSION = "Partner";
  /**
   * BUILD_VERSION is declared further down but is a constant, so it is inlined here, and
   * APP_VERSION comes out as the version name followed by the build number in parentheses.
   */
  String APP_VERSION = MSM_VERSION + " (" + MSMConstants.BUILD_VERSION + ")";
  String STASH_PACKAGE = "de.garvovel.stash";
  String SUPPORT_MAIL = "support@helpdesk.example";
  /**
   * In a release build, where BuildConfig.DEBUG is false, all three debug credentials are null.
   */
  String DEBUG_MAIL = BuildConfig.DEBUG ? "" : null;
  String DEBUG_PASS = BuildConfig.DEBUG ? "" : null;
  String DEBUG_PIN = BuildConfig.DEBUG ? "" : null;

  int DATABASE_VERSION = 43;

  int MIN_PIN_LENGTH = 4;
  int MIN_PASSWORD_LENGTH = 8;

  boolean DEBUG = BuildConfig.DEBUG;
  boolean ALWAYS_INITIALIZE_SCENARIO = false;
  boolean ENABLE_JOB_JOURNAL = true;

  boolean LOG_METERING = false;
  boolean LOG_DEVICE_IMPORT = false;
  boolean LOG_INTERVAL = false;

  boolean USE_DEMO_PLANNER_JOBS = false;
  boolean USE_DE_PARAM_DEMO_REQUEST = false;
  boolean USE_Q4_DEMO_SCAN_RESULT = false;
  boolean USE_EDGE_TO_EDGE_LAYOUT = true;
  boolean SHOW_JOB_DETAIL_RESCHEDULE_OPTION = false;

  int GALLERY_IMAGE_WIDTH = 1024;
  int GALLERY_IMAGE_HEIGHT = 768;
  /**
   * In milliseconds; MSMUtil.calculateProgressDelay pads shorter operations up to this length.
   */
  long MINIMUM_PROGRESS_RUNTIME = 350L;

  long MILLIS_PER_SECOND = 1000L;
  long MILLIS_PER_MINUTE = 60L * MILLIS_PER_SECOND;
  long MILLIS_PER_HOUR = 60L * MILLIS_PER_MINUTE;
  /**
   * Each unit builds on the one before: 24 × 60 × 60 × 1000 gives 86,400,000.
   */
  long MILLIS_PER_DAY = 24L * MILLIS_PER_HOUR;

  /*
   * build time info
   */
  String BUILD_VERSION = "2304251545";
  String BUILD_MONTH = "04";
  String BUILD_DAY   = "23";
  String BUILD_HOUR  = "15";
  String BUILD_MINUTE= "45";
  String BUILD_YEAR  = "25";
} //MSMConstants
