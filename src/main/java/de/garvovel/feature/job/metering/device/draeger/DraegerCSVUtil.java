/*
 * Reads a semicolon-separated Dräger CSV export. The first line names the columns, and the last
 * line is taken as the latest measurement. Its first column holds the date and time, and a result
 * is built only if that time is no more than five minutes old. Manufacturer and device type are
 * fixed, the serial number is passed in, and the remaining columns are mapped to attributes by
 * header name. Unknown columns are dropped.
 */
package de.garvovel.feature.job.metering.device.draeger;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.garvovel.feature.job.metering.MeteringAttribute;
import de.garvovel.feature.job.metering.MeteringEntry;
import de.garvovel.feature.job.metering.MeteringResult;
import de.garvovel.feature.job.metering.util.MeteringConstants;
import de.garvovel.feature.job.metering.util.MeteringSource;
import de.garvovel.msm2.util.date.DateFormat;
import de.garvovel.msm2.util.file.FileUtil;

import java.io.File;
import java.util.Date;
import java.util.List;

public class DraegerCSVUtil implements MeteringConstants
{
    /**
     * Header names that must match exactly, including spacing and case.
     */
    private static final String O2_PERCENT = "O2 / Vol%";
    private static final String LAMBDA = "Lambda";
    private static final String CO_NORM_PPM = "CO-0 / ppm";
    private static final String CO_DIL_PPM = "CO / ppm";
    private static final String CO2_PERCENT = "CO2 / Vol%";

    @Nullable
    public static MeteringResult read(long timestamp, @NonNull File file, String serialNumber)
    {
        MeteringResult result = null;
        List<String> list = FileUtil.readLines(file);

        // At least a header line and one data line are required.
        if (list != null && list.size() > 1)
        {
            String[] keys = list.get(0).split(";");
            String[] values = list.get(list.size() - 1).split(";"); // latest entry

            if (keys.length > 1 && values.length > 1)
            {
                long ms = getTime(values[0]);
                long now = new Date().getTime();

                // ms > 0 means the time parsed. With a measurement at 10:00:00, a read at 10:04:59
                // is accepted and one at 10:05:01 is rejected. A time later than now gives a
                // negative difference and also passes.
                if (ms > 0L && now > 0L && (now - ms) <= 5 * 60 * 1000) // 5min
                {
                    MeteringSource source = MeteringSource.read(timestamp, file);

                    if (source != null)
                    {
                        result = new MeteringResult(source);
                        result.setDatetime(ms);
                        result.add(MeteringEntry.create(MeteringAttribute.MANUFACTURER, "Dräger"));
                        result.add(MeteringEntry.create(MeteringAttribute.DEVICE_TYPE, "FG7000"));
                        result.add(MeteringEntry.create(MeteringAttribute.SERIAL_NUMBER, serialNumber));

                        // Columns pair by index from 1 and stop at the shorter row, so a truncated
                        // data line maps only its leading columns.
                        for (int i = 1; i < keys.length && i < values.length; i++)
                        {
                            // Unmapped columns return null, which add ignores.
                            result.add(read(keys[i], values[i]));
                        }
                    }
                }
            }
        }
        return result;
    }

    @Nullable
    private static MeteringEntry read(String key, String value)
    {
        MeteringEntry entry = null;

        if (key != null && value != null)
        {
            switch (key)
            {
                case O2_PERCENT:
                    entry = MeteringEntry.create(MeteringAttribute.O2_PERCENT, value);
                    break;

                case CO2_PERCENT:
                    entry = MeteringEntry.create(MeteringAttribute.CO2_PERCENT, value);
                    break;

                case CO_DIL_PPM:
                    entry = MeteringEntry.create(MeteringAttribute.CO_DIL_PPM, value);
                    break;

                case CO_NORM_PPM:
                    entry = MeteringEntry.create(MeteringAttribute.CO_NORM_PPM, value);
                    break;

                case LAMBDA:
                    entry = MeteringEntry.create(MeteringAttribute.LAMBDA, value);
                    break;
            }

            // "T-G / °C" maps to flue-gas temperature and "T-VL / °C" to air temperature.
            if (entry == null && key.endsWith("C"))
            {
                if (key.startsWith("T-G /"))
                {
                    entry = MeteringEntry.create(MeteringAttribute.T_FLUE_DEG, value);
                }
                else if (key.startsWith("T-VL /"))
                {
                    entry = MeteringEntry.create(MeteringAttribute.T_AIR_DEG, value);
                }
            }
        }
        return entry;
    }

    /**
     * Returns 0 for null; the caller also treats 0 as unparsed.
     */
    private static long getTime(String value)
    {
        long time = 0L;

        if (value != null)
        {
            // Each pair of spaces collapses once in a single pass, so three spaces become two.
            // Exactly 17 characters selects the short format, and any other length the
            // 19-character one.
            value = value.trim().replace("  ", " ");

            if (value.length() == 17)
            {
                time = DateFormat.DRAEGER_17.getTime(value);
            }
            else
            {
                time = DateFormat.DRAEGER_19.getTime(value);
            }
        }
        return time;
    }
}
