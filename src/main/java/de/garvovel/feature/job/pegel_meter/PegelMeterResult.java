/*
 * Parses a comma-separated level meter record into a timestamp and a list of per-cell entries, and
 * can turn those entries into a JSON report. The constructor checks the prefix, cuts off
 * everything from the last '*', and finds the entry stride of 9 or 10 fields from the record's
 * shape. It then builds one Entry for each complete block after the five header fields. Invalid
 * input throws IllegalArgumentException or a NumberFormatException.
 */
package de.garvovel.feature.job.pegel_meter;

import de.garvovel.base.sys.util.Util;
import de.garvovel.feature.job.external_device.level_meter.util.RAT;
import de.garvovel.msm2.util.date.DateFormat;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PegelMeterResult {

    private static final String PM_RESULT = "$PMRES";

    /**
     * Entry.network is compared with these ordinals: GSM 1, UMTS 2, LTE 3. Values 0, 4 or others
     * give no RAT.
     */
    public enum Network {
        ALL, GSM, UMTS, LTE, LO_RA
    }

    public static class Entry {
        public final int mcc;
        public final int mnc;
        public final int network;
        public final int band;
        public final int rssi;
        public final int status;

        /**
         * Only offsets 0, 1, 2, 3 and 8 of a block are read. Offset 0 holds the three-digit mcc
         * followed by the mnc, and an empty status field becomes -1.
         */
        private Entry(final String[] parts, final int position) {
            mcc = Integer.parseInt(parts[position].substring(0, 3));
            mnc = Integer.parseInt(parts[position].substring(3));
            network = Integer.parseInt(parts[position + 1]);
            band = Integer.parseInt(parts[position + 2]);
            rssi = Integer.parseInt(parts[position + 3]);
            if (Util.valid(parts[position + 8]))
                status = Integer.parseInt(parts[position + 8]);
            else
                status = -1;
        }

        public boolean wasSuccessful() {
            return status == 0;
        }

        public boolean isGerman() {
            return mcc == 262;
        }

        public RAT rat() {
            if (network == Network.GSM.ordinal())
                return RAT.GSM;
            else if (network == Network.UMTS.ordinal())
                return RAT.UMTS;
            else if (network == Network.LTE.ordinal())
                return RAT.LTE;

            return null;
        }
    }

    public final long timestampSeconds;
    public final List<Entry> entries;

    public PegelMeterResult(final String raw) {
        if (raw == null || !raw.startsWith(PM_RESULT))
            throw new IllegalArgumentException("not a pegel meter result");

        String data = raw;

        // The last '*' and everything after it are removed before splitting.
        int checksum = data.lastIndexOf("*");

        if (checksum != -1)
            data = data.substring(0, checksum);

        // String.split drops trailing empty strings, so "a,b," would give two parts. Appending -1
        // keeps the last field and the part count intact.
        if (data.endsWith(","))
            data += "-1";

        final String[] parts = data.split(",");
        final int stride = getStride(parts);

        if (stride == -1)
            throw new IllegalArgumentException("invalid format");

        // Field 4 is converted to milliseconds by the date format and stored in seconds.
        timestampSeconds = DateFormat.PEGEL_METER_TIMESTAMP.getTime(parts[4]) / 1000;

        entries = new ArrayList<>(8);

        for (int i = 5; i < parts.length; i += stride) {
            // A block with fewer than stride fields left at the end is skipped.
            if (i + stride <= parts.length)
                entries.add(new Entry(parts, i));
        }
    }

    public JSONObject buildJSON() {
        try {
            JSONArray cells = new JSONArray();

            for (Entry entry : entries) {
                // Only successful entries with a known RAT are reported, and the band is written
                // as a string.
                if (entry.status == 0) {
                    RAT rat = entry.rat();

                    if (rat != null)
                        cells.put(new JSONObject().put("mcc", entry.mcc)
                                .put("mnc", entry.mnc)
                                .put("rat", rat.key())
                                .put("rxLevel", entry.rssi)
                                .put("band", String.valueOf(entry.band)));
                }
            }

            return new JSONObject().put("type", "Pegel Meter Result")
                    .put("name", "Mobile Scan Report")
                    .put("id", 1)
                    .put("params", new JSONObject().put("timestamp", timestampSeconds)
                            .put("cells", cells));
        }
        catch (JSONException ex) {
            // A JSON error yields an empty object instead of a partial report.
            return new JSONObject();
        }
    }

    private static int getStride(final String[] parts) {
        // The first entry's field must hold at least a three-digit mcc plus two mnc digits. Its
        // mcc prefix then locates the second entry.
        if (parts.length > 6 && parts[5].length() >= 5) {
            final String snippet = parts[5].substring(0, 3);

            // Five header fields plus one block of 9 gives 14 parts. Otherwise a stride of 9 is
            // accepted when the next block, at index 14, starts with the same mcc; 15 parts or a
            // match at index 15 means a stride of 10.
            if (parts.length == 14 || (parts.length > 15 && parts[14].startsWith(snippet)))
                return 9;
            else if (parts.length == 15 || (parts.length > 16 && parts[15].startsWith(snippet)))
                return 10;
        }

        return -1;
    }
}
