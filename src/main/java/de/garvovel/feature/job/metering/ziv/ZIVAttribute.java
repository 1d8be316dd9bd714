/*
 * Maps each ZIV measurement to its XML element name and the unit it expects. Date and time carry
 * no unit.
 */
package de.garvovel.feature.job.metering.ziv;

public enum ZIVAttribute
{
  DATE("Date", null),
  TIME("Time", null),
  O2_PERCENT("O2", ZIVUnit.VOL_PERCENT),
  CO2_PERCENT("CO2", ZIVUnit.VOL_PERCENT),
  CO_NORM_PPM("CO_Norm", ZIVUnit.PPM),
  CO_DIL_PPM("CO_Dil", ZIVUnit.PPM),
  T_AIR_DEG("T_Air", ZIVUnit.DEG_C),
  T_FLUE_DEG("T_Flue", ZIVUnit.DEG_C),
  LAMBDA("Lambda", ZIVUnit.NONE),
  EFFICIENCY("Efficiency", ZIVUnit.PERCENT),
  Q_FLUE_PERCENT("Q_Flue", ZIVUnit.PERCENT);

  public final String  key;
  public final ZIVUnit unit;

  ZIVAttribute(String key, ZIVUnit unit)
  {
    this.key = key;
    this.unit = unit;
  }

  /**
   * Returns false for DATE and TIME whatever the argument, and LAMBDA accepts any unit, even null.
   * Every other attribute needs the exact unit: O2_PERCENT matches VOL_PERCENT but not PERCENT.
   */
  public boolean match(ZIVUnit otherUnit)
  {
    boolean match = false;
    if (this.unit != null)
    {
      if (this == LAMBDA)
      {
        // Accept any unit
        // e.g. null for other manufacturer
        match = true;
      }
      else
      {
        match = (otherUnit == this.unit);
      }
    }
    return match;
  }
}
