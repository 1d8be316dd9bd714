/*
 * Maps a stored source string to its enum constant; parse returns null when no constant matches.
 */
package de.garvovel.msm2.work.data.util;

import de.garvovel.base.sys.util.Util;

public enum MSMSourceType
{
    GAS_DEVICES("gasgeräte");

    public final String value;

    MSMSourceType(String value)
    {
        this.value = value;
    }

    /**
     * Also returns null when Util.valid rejects s.
     */
    public static MSMSourceType parse(String s)
    {
        if (Util.valid(s))
        {
            for (MSMSourceType type : values())
            {
                if (type.value.equals(s)) return type;
            }
        }

        return null;
    }
}
