/*
 * Holds a job's appointment list together with a pending delete-request flag and the time that
 * deletion was requested, read from and written to JSON. add appends an entry and cancels any
 * pending delete, notifyDeleteRequestRequired raises the flag and stamps the current UTC time, and
 * notifyDeleteRequestSuccessful lowers it again. toUploadJSON serializes the state and numbers
 * each entry with its list position.
 */
package de.garvovel.msm2.work.data;

import com.lorvinia.jsonodm.odm.ODMObject;

import de.garvovel.base.sys.util.Logger;
import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.util.date.DateFormat;
import de.garvovel.msm2.util.date.DateUtil;
import de.garvovel.msm2.util.date.SimpleDate;
import de.garvovel.msm2.util.date.SimpleTime;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MSMDates extends ODMObject {
    private final static String SEND_DELETE_DATE_REQUEST = "sendDeleteDateRequest";
    private final static String DELETE_DATE_TIMESTAMP = "deleteDateTimestamp";

    private boolean sendDeleteDateRequest;
    private String deleteDateTimestamp;
    private List<MSMDateItem> dates;

    /**
     * With null JSON the list stays null and the flag false; parse returns null instead when the
     * bytes don't yield a JSON object.
     */
    public MSMDates(JSONObject json) {
        if (json != null) {
            this.dates = parseList(json, "termine", MSMDateItem.class);
            this.sendDeleteDateRequest = json.optBoolean(SEND_DELETE_DATE_REQUEST);
            this.deleteDateTimestamp = json.optString(DELETE_DATE_TIMESTAMP);
        }
    }

    @Override
    public JSONObject toJSON(Config cfg) throws JSONException {
        JSONObject json = new JSONObject().put(SEND_DELETE_DATE_REQUEST, sendDeleteDateRequest).put(DELETE_DATE_TIMESTAMP, deleteDateTimestamp);
		put(json, "termine", dates, cfg);
        return json;
    }

    public static MSMDates parse(byte[] data) {
        JSONObject json = Util.parseJsonData(data);

        return json != null ? new MSMDates(json) : null;
    }

    public void clear() {
        // Only drops the entries; the delete flag and timestamp are left as they are.
        dates = null;
    }

    public MSMDateItem last() {
        return dates != null && !dates.isEmpty() ? dates.get(dates.size() - 1) : null;
    }

    public void add(SimpleDate date, SimpleTime time, String comment) {
        // Date and time are combined into one standardized start string; the entry is added only
        // if that string or the comment passes Util.valid.
        String start = DateFormat.standardize(DateUtil.createLocalDate(date, time));

        if (Util.valid(start) || Util.valid(comment)) {
            // Builds a new list holding the old entries plus the new one and swaps it in, instead
            // of adding to the existing list.
            List<MSMDateItem> list = new ArrayList<>(dates != null ? 1 + dates.size() : 1);
            if (dates != null) {
                list.addAll(dates);
            }

            list.add(new MSMDateItem(start, comment));
            dates = list;
            // Adding an appointment cancels any pending delete request.
            sendDeleteDateRequest = false;
        }
    }

    public boolean isCreateRequestRequired() {
        // True whenever any entry exists, regardless of whether it was already sent.
        return dates != null && !dates.isEmpty();
    }

    public boolean isDeleteRequestRequired() {
        return sendDeleteDateRequest;
    }

    public String getDeleteTimestamp() {
        return deleteDateTimestamp;
    }

    public void notifyDeleteRequestRequired() {
        this.sendDeleteDateRequest = true;
        // The timestamp records when deletion was requested; a later successful notification
        // clears only the flag.
        deleteDateTimestamp = DateFormat.DEFAULT_REAL_UTC.current();
    }

    public void notifyDeleteRequestSuccessful() {
        sendDeleteDateRequest = false;
    }

    public JSONObject toUploadJSON() {
        JSONObject json;

        try {
            json = toJSON(Config.DEFAULT);

            JSONArray array = json.optJSONArray(Keys.DATES);
            for (int i = 0; i < array.length(); i++) {
                JSONObject date = array.optJSONObject(i);
                if (date != null) {
                    // Each entry gets its position as "index", so the third entry carries 2.
                    date.put(Keys.DATE_INDEX, i);
                }
            }
        } catch (JSONException e) {
            // On a JSON failure the error is logged and the caller receives null.
            json = null;
            Logger.error(this, "unable to build upload json: " + e.getMessage());
        }

        return json;
    }

    private interface Keys {
        String DATES = "termine";
        String DATE_INDEX = "index";
    }
}
