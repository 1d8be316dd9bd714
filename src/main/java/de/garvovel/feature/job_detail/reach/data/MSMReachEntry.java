/*
 * Builds read-only display entries of reason, time and user for reach attempts, from two sources.
 * One source is the local MSMReach items still awaiting upload, whose reason text is looked up in
 * the session settings. The other is a server JSON array with the keys "grund", "zeitpunkt" and
 * "nameKuerzel". buildInfo turns a server array into a numbered text block headed by a localized
 * title. Every source time passes through DateFormat.FUTILE_REACH_INFO.
 */
package de.garvovel.feature.job_detail.reach.data;

import de.garvovel.base.sys.util.Logger;
import de.garvovel.base.sys.util.Util;
import de.garvovel.feature.job_detail.reach.ReachStatus;
import de.garvovel.msm2.R;
import de.garvovel.msm2.app.session.SessionManager;
import de.garvovel.msm2.util.date.DateFormat;
import de.garvovel.msm2.work.data.settings.MSMSettings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MSMReachEntry {

    /**
     * Resolved once, when the class is initialized, not on each buildInfo call.
     */
    private static final String INFO_TITLE = Util.string(
            R.string.job_list_futile_reach_info_title);

    public final String         reason;
    public final String         time;
    public final String         user;

    /*
     * Constructor(s)
     */

    private MSMReachEntry(String reason, String time, String user) {
        super();
        this.reason = reason;
        this.time = time;
        this.user = user;
    }

    /*
     * API
     */

    public static List<MSMReachEntry> parse(MSMReach data, long jobTypeID) {
        List<MSMReachEntry> result = null;
        if (data != null) {
            final List<MSMReachItem> items = data.items();
            if (items != null && !items.isEmpty()) {
                MSMReachEntry entry;
                for (MSMReachItem item : items) {
                    if (item.status() == ReachStatus.UPLOAD_REQUIRED) {
                        entry = parse(item, jobTypeID);
                        if (entry != null) {
                            if (result == null) {
                                result = new ArrayList<MSMReachEntry>(items.size());
                            }
                            result.add(entry);
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * A null or empty array gives null, but a non-empty array whose elements are all invalid gives
     * an empty list.
     */
    public static List<MSMReachEntry> parse(JSONArray array) {
        if (array != null && array.length() > 0) {
            final List<MSMReachEntry> result = new ArrayList<MSMReachEntry>(array.length());
            MSMReachEntry entry;
            for (int i = 0; i < array.length(); i++) {
                entry = parse(array.optJSONObject(i));
                if (entry != null) {
                    result.add(entry);
                }
            }
            return result;
        }
        return null;
    }

    /**
     * Only elements whose time formats successfully are numbered. For three elements where the
     * second time fails, the result is the title, then "1.  " and the first time, a newline, then
     * "2.  " and the third time. The title comes directly before the first entry with no newline.
     */
    public static String buildInfo(JSONArray array) {
        if (array != null && array.length() > 0) {
            int number = 1;
            JSONObject entryObj;
            String time;
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < array.length(); i++) {
                entryObj = array.optJSONObject(i);
                if (entryObj != null) {
                    time = formatTime(entryObj.optString("zeitpunkt"));
                    if (Util.valid(time)) {
                        if (number == 1) {
                            builder.append(INFO_TITLE);
                        } else {
                            builder.append('\n');
                        }
                        builder.append(number++);
                        builder.append(".  ");
                        builder.append(time);
                    }
                }
            }
            // This can still be empty when no element had a usable time.
            return builder.toString();
        }
        return "";
    }

    /*
     * Helper
     */

    private static MSMReachEntry parse(MSMReachItem item, long jobTypeID) {
        final MSMSettings settings = SessionManager.INSTANCE.getSettings();
        if (settings != null) {
            final String reason = settings.findReachReson(jobTypeID, item.reasonID);
            // The item's stored millisecond timestamp is formatted directly, with no standardize
            // step as in formatTime.
            final String time = DateFormat.FUTILE_REACH_INFO.format(item.timestamp);

            if (Util.valid(reason) && Util.valid(reason)) {
                return new MSMReachEntry(reason, time, null);
            }
        }
        return null;
    }

    private static MSMReachEntry parse(JSONObject json) {
        if (json != null) {
            final String reason = json.optString("grund");
            final String time = formatTime(json.optString("zeitpunkt"));
            final String user = json.optString("nameKuerzel");

            // Both reason and formatted time must be valid. The user field may be empty because
            // optString returns an empty string when the key is absent.
            if (Util.valid(reason) && Util.valid(time)) {
                return new MSMReachEntry(reason, time, user);
            }
        }
        return null;
    }

    /**
     * Any exception from standardizing or formatting is logged and turned into a null result,
     * which callers then check with Util.valid.
     */
    private static String formatTime(String json) {
        try {
            return DateFormat.FUTILE_REACH_INFO.format(
                    DateFormat.standardize(json));
        } catch (Exception e) {
            Logger.error(MSMReachEntry.class, e.getMessage());
            return null;
        }
    }
}
