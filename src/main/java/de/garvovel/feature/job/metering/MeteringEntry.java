/*
 * Pairs one attribute with its string value. Instances come only from create, which normalises
 * numeric values before storing them.
 */
package de.garvovel.feature.job.metering;

public class MeteringEntry
{
    public final MeteringAttribute attribute;
    public final String value;

    private MeteringEntry(MeteringAttribute attribute, String value)
    {
        this.attribute = attribute;
        this.value = value;
    }

    /**
     * Returns null if either argument is null. For numeric attributes a decimal comma becomes a
     * point, so "20,5" is stored as "20.5".
     */
    public static MeteringEntry create(MeteringAttribute attribute, String value)
    {
        MeteringEntry entry = null;

        if (attribute != null && value != null)
        {
            if (attribute.numeric())
            {
                if (value.contains(","))
                {
                    value = value.replace(',', '.');
                }
                try
                {
                    Double.valueOf(value);
                }
                catch (NumberFormatException ignore)
                {
                    // A value that does not parse, such as "n/a", still yields an entry, but with
                    // a null value.
                    value = null;
                }
            }
            entry = new MeteringEntry(attribute, value);
        }
        return entry;
    }
}
