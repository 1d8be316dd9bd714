package de.garvovel.feature.job.metering.util;

/**
 * Provides constants for file names and file age
 *
 */
public interface MeteringConstants
{
  String CSV_SUFFIX   = ".csv";
  String XML_SUFFIX   = ".xml";

  long MAX_FILE_AGE_IN_SECONDS      = 5 * 60;
  /**
   * 5 * 60 = 300 seconds, and 300 * 1000 = 300000 milliseconds.
   */
  long MAX_FILE_AGE_IN_MILLI_SECONDS = MAX_FILE_AGE_IN_SECONDS * 1000;

  boolean DEBUG = false;
}
