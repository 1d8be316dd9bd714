/*
 * Collects the entries of one measurement, keyed by attribute, with at most one entry per
 * attribute; a later add replaces an earlier one. The constructor records the source file path as
 * the FILENAME entry. setDatetime stores a timestamp along with matching DATE and TIME entries.
 * When no timestamp was set, getTimestamp parses those entries and caches the result, and
 * getDatetime formats it. fromQRCode builds a result from scanned QR text.
 */
package de.garvovel.feature.job.metering;

import androidx.annotation.Nullable;

import de.garvovel.base.sys.util.Logger;
import de.garvovel.feature.job.metering.device.mru.MRUQRParser;
import de.garvovel.feature.job.metering.device.woehler.WoehlerQRParser;
import de.garvovel.feature.job.metering.util.MeteringSource;
import de.garvovel.msm2.util.date.DateFormat;
import de.garvovel.msm2.util.date.SimpleDate;
import de.garvovel.msm2.util.date.SimpleTime;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class MeteringResult
{
    private static final Logger LOGGER = new Logger(MeteringResult.class);

    /**
     * These hold the moment the object was created, not the measurement time held in DATE and
     * TIME.
     */
    public final SimpleDate date = SimpleDate.today();
    public final SimpleTime time = SimpleTime.now();
    private final Map<MeteringAttribute, MeteringEntry> entries;
    public final MeteringSource source;
    /**
     * Zero means not yet known; getTimestamp fills it lazily.
     */
    private long timestamp;

    public MeteringResult(MeteringSource source)
    {
        this.entries = new HashMap<>(MeteringAttribute.values().length);
        this.source = source;

        // source must be non-null, because its file path becomes the first entry.
        add(MeteringEntry.create(MeteringAttribute.FILENAME, source.getFilepath()));
    }

    @Nullable
    public static MeteringResult fromQRCode(long job, String data)
    {
        // MRU format is tried first, Wöhler second; null if neither parser accepts the data. Both
        // take the job ID, for which the metering file is created.
        MeteringResult result = MRUQRParser.parse(job, data);

        if (result == null)
        {
            result = WoehlerQRParser.parse(job, data);
        }

        return result;
    }

    public void setDatetime(long datetimeInMillis)
    {
        this.timestamp = datetimeInMillis;

        add(MeteringEntry.create(MeteringAttribute.DATE, DateFormat.GERMAN_DATE.format(datetimeInMillis)));
        add(MeteringEntry.create(MeteringAttribute.TIME, DateFormat.TIME_LONG.format(datetimeInMillis)));
    }

    public void add(MeteringAttribute key, String value)
    {
        add(MeteringEntry.create(key, value));
    }

    public void add(MeteringEntry entry)
    {
        // Null entries, which create returns for null input, are silently ignored.
        if (entry != null)
        {
            entries.put(entry.attribute, entry);
        }
    }

    public String get(MeteringAttribute key)
    {
        MeteringEntry entry = entries.get(key);
        return (entry != null ? entry.value : null);
    }

    public long getTimestamp()
    {
        // If the DATE or TIME entry is missing or unparsable, the timestamp stays 0 and is retried
        // on the next call. Fields not set here keep the values of the current time.
        if (timestamp == 0L)
        {
            SimpleDate date = SimpleDate.parse(get(MeteringAttribute.DATE));
            SimpleTime time = SimpleTime.parse(get(MeteringAttribute.TIME));

            if (date != null && time != null)
            {
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, date.year);
                calendar.set(Calendar.MONTH, date.month);
                calendar.set(Calendar.DAY_OF_MONTH, date.day);
                calendar.set(Calendar.HOUR_OF_DAY, time.hour);
                calendar.set(Calendar.MINUTE, time.minute);
                calendar.set(Calendar.SECOND, time.second);
                timestamp = calendar.getTimeInMillis();
            }
        }
        return timestamp;
    }

    @Nullable
    public String getDatetime()
    {
        String datetime = null;
        long timestamp = getTimestamp();

        // Returns null when no timestamp can be derived.
        if (timestamp != 0L)
        {
            datetime = DateFormat.DEFAULT_REAL_UTC.format(timestamp);
        }
        return datetime;
    }

    public int count()
    {
        return entries.size();
    }

    public void print()
    {
        LOGGER.info("metering result [" + source.getFilepath() + "]");

        // HashMap iteration, so the log order of the entries is unspecified.
        for (Map.Entry<MeteringAttribute, MeteringEntry> entry : entries.entrySet())
        {
            LOGGER.info("  " + entry.getKey() + " = " + entry.getValue().value);
        }
    }
}
