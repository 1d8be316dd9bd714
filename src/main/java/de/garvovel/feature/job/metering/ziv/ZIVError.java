/*
 * Error codes read from an element's "Error" attribute.
 */
package de.garvovel.feature.job.metering.ziv;

public enum ZIVError
{
  ERR_NONE,
  ERR_OVERFLOW,
  ERR_NOT_VALID;

  public static final String KEY = "Error";

  /**
   * Returns null for null, for "ERR_NONE" and for any unknown text. Only the overflow and
   * not-valid names are recognised.
   */
  public static ZIVError parse(String value)
  {
    ZIVError error = null;

    if (value != null)
    {
      if (value.equals(ERR_OVERFLOW.name()))
      {
        error = ERR_OVERFLOW;
      }
      else if (value.equals(ERR_NOT_VALID.name()))
      {
        error = ERR_NOT_VALID;
      }
    }
    return error;
  }
}
