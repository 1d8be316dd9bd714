/*
 * Stores the reach attempts recorded for one job as a running count plus a list of MSMReachItem
 * entries, and converts them to and from JSON. An instance comes from stored JSON (parse), from a
 * job's count (create) or from the count constructor. Later attempts are added with append.
 * status() rolls the items' upload states into one value.
 */
package de.garvovel.feature.job_detail.reach.data;

import android.location.Location;

import com.lorvinia.jsonodm.odm.ODMObject;

import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.context.image.CReachImage;
import de.garvovel.feature.job_detail.reach.ReachStatus;
import de.garvovel.msm2.work.data.MSMJobInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An ODMObject that can be reconstructed from and be serialized to JSON Information.
 */
public class MSMReach extends ODMObject {

    private int              count;

    private List<MSMReachItem> items;

    /*
     * Constructor(s)
     */

    public MSMReach(JSONObject json) {
        super();
        items = parseList(json, "items", MSMReachItem.class);
        count = json.optInt("count");
    }

    /**
     * The items list stays null until the first append, so items() can return null.
     */
    public MSMReach(int count) {
        super();
        this.count = count;
    }

    /*
     * ODMObject
     */

    @Override
    public JSONObject toJSON(Config config) throws JSONException {
        final JSONObject json = new JSONObject();
        json.put("count", count);
        put(json, "items", items, config);
        return json;
    }

    /*
     * API
     */

    public static MSMReach create(MSMJobInfo job) {
        final int count = job.getVergeblicheAnfahrt();
        // Returns null when the job reports zero or fewer attempts, so callers must handle a
        // missing MSMReach.
        return count > 0 ? new MSMReach(count) : null;
    }

    public static MSMReach parse(byte[] bytes) {
        final JSONObject json = Util.parseJsonData(bytes);
        // Yields null when the bytes do not parse into a JSON object.
        return json != null ? new MSMReach(json) : null;
    }

    /**
     * A null or empty item list counts as SYNCHRONIZED; one item needing upload is enough to
     * report UPLOAD_REQUIRED.
     */
    public ReachStatus status() {
        if (items != null) {
            for (MSMReachItem item : items) {
                if (item.status() == ReachStatus.UPLOAD_REQUIRED) {
                    return ReachStatus.UPLOAD_REQUIRED;
                }
            }
        }
        return ReachStatus.SYNCHRONIZED;
    }

    public int count() {
        return count;
    }

    public List<MSMReachItem> items() {
        return items;
    }

    /**
     * Builds a new list rather than adding to the current one, so a list obtained earlier from
     * items() is left unchanged.
     */
    public void append(int reasonID, int subReasonID, String comment,
            List<CReachImage> images, Location coordinate) {
        final int size = items != null ? items.size() + 1 : 1;
        final List<MSMReachItem> newItems = new ArrayList<MSMReachItem>(size);
        if (items != null) {
            newItems.addAll(items);
        }
        // The count is incremented before use, so it doubles as the new item's attempt number:
        // with count 2 the item gets attempt 3 and count becomes 3.
        newItems.add(new MSMReachItem(++count, reasonID, subReasonID, comment,
                images, coordinate));
        items = newItems;
    }
}
