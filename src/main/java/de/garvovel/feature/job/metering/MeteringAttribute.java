/*
 * Defines the fields of one measurement. Each field has a German display title and a mapper key
 * under the "messung." prefix. Measured values also carry a linked ZIVAttribute. Lookups lead back
 * from a ZIV key or a mapper key to the attribute, and numeric() decides whether MeteringEntry
 * validates a value as a number.
 */
package de.garvovel.feature.job.metering;

import androidx.annotation.Nullable;

import de.garvovel.feature.job.metering.ziv.ZIVAttribute;

public enum MeteringAttribute
{
    FILENAME("Dateiname", "dateiname"),
    MANUFACTURER("Hersteller", "hersteller"),
    SERIAL_NUMBER("Seriennummer", "sn"),
    DEVICE_TYPE("Typ", "typ"),
    DATE("Datum", "datum", ZIVAttribute.DATE),
    TIME("Uhrzeit", "zeit", ZIVAttribute.TIME),
    O2_PERCENT("O2 %", "o2_percent", ZIVAttribute.O2_PERCENT),
    CO2_PERCENT("CO2 %", "co2_percent", ZIVAttribute.CO2_PERCENT),
    CO_NORM_PPM("CO (unverdünnt)", "co_norm_ppm", ZIVAttribute.CO_NORM_PPM),
    CO_DIL_PPM("CO (verdünnt)", "co_dil_ppm", ZIVAttribute.CO_DIL_PPM),
    T_AIR_DEG("Luft °C", "t_air_deg", ZIVAttribute.T_AIR_DEG),
    T_FLUE_DEG("Abgas °C", "t_flue_deg", ZIVAttribute.T_FLUE_DEG),
    LAMBDA("Lambda", "lambda", ZIVAttribute.LAMBDA),
    EFFICIENCY("Wirkungsgrad", "efficiency", ZIVAttribute.EFFICIENCY),
    Q_FLUE_PERCENT("Q-Abgas %", "q_flue_percent", ZIVAttribute.Q_FLUE_PERCENT);

    /**
     * Prepended to every mapper key, so "co_norm_ppm" is stored as "messung.co_norm_ppm";
     * fromMapper relies on this prefix.
     */
    private static final String MAPPER_PREFIX = "messung.";

    public final String title;
    public final String mapper;
    public final ZIVAttribute ziv;

    /**
     * Used by filename, manufacturer, serial number and type, which have no ZIV counterpart and
     * are therefore never numeric.
     */
    MeteringAttribute(String title, String mapper)
    {
        this(title, mapper, null);
    }

    MeteringAttribute(String title, String mapper, ZIVAttribute ziv)
    {
        this.title = title;
        this.mapper = MAPPER_PREFIX + mapper;
        this.ziv = ziv;
    }

    /**
     * True only when a ZIV counterpart exists and it declares a unit.
     */
    public boolean numeric()
    {
        return (ziv != null && ziv.unit != null);
    }

    public static boolean isFilename(String mapper)
    {
        return FILENAME.mapper.equals(mapper);
    }

    @Nullable
    public static MeteringAttribute fromZIV(String key)
    {
        MeteringAttribute attribute = null;

        if (key != null)
        {
            for (MeteringAttribute a : values())
            {
                if (a.ziv != null && a.ziv.key.equals(key))
                {
                    attribute = a;
                    break;
                }
            }
        }
        return attribute;
    }

    public static MeteringAttribute fromMapper(String mapper)
    {
        MeteringAttribute attribute = null;

        // Keys outside the "messung." namespace are rejected before any scan, and the comparison
        // is case-sensitive.
        if (mapper != null && mapper.startsWith(MAPPER_PREFIX))
        {
            for (MeteringAttribute a : values())
            {
                if (a.mapper.equals(mapper))
                {
                    attribute = a;
                    break;
                }
            }
        }
        return attribute;
    }
}
