/*
 * Units named in an element's "Unit" attribute, each with its exact text form.
 */
package de.garvovel.feature.job.metering.ziv;

public enum ZIVUnit
{
  NONE("UNIT_NONE"),
  PERCENT("UNIT_PERCENT"),
  VOL_PERCENT("UNIT_VOL_PERCENT"),
  PPM("UNIT_PPM"),
  DEG_C("UNIT_DEG_C");

  public static final String KEY = "Unit";
  public final String key;

  ZIVUnit(String key)
  {
    this.key = key;
  }

  /**
   * Linear search by exact, case-sensitive key. Null or unknown text gives null: "UNIT_PPM" gives
   * PPM, but "unit_ppm" gives null.
   */
  public static ZIVUnit parse(String value)
  {
    ZIVUnit unit = null;

    if (value != null)
    {
      for (ZIVUnit u : values())
      {
        if (u.key.equals(value))
        {
          unit = u;
          break;
        }
      }
    }

    return unit;
  }
}
