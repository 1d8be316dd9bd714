/*
 * Holds one reach attempt: attempt number, reason and sub-reason IDs, comment, time, optional
 * location and attached images. A new item gets a random UUID and the current time. It can also be
 * restored from the JSON that toJSON writes for local storage. toUploadJSON builds the separate
 * payload sent to the server, with the UUID as "mobileTrxId" and the image names. Syncing has two
 * flags: notifyJSONUploaded marks the data as sent, and each image's notifyUploadSuccessful marks
 * that image. status() reports SYNCHRONIZED only when the data and every image are sent.
 */
package de.garvovel.feature.job_detail.reach.data;

import android.location.Location;

import com.lorvinia.jsonodm.odm.ODMObject;

import de.garvovel.base.sys.util.Logger;
import de.garvovel.detail.context.image.CReachImage;
import de.garvovel.feature.job_detail.reach.ReachStatus;
import de.garvovel.msm2.util.date.DateFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MSMReachItem extends ODMObject {

    public final String             uuid;
    public final int                attempt;
    public final int                reasonID;
    public final int                subReasonID;
    public final String             comment;
    public final long               timestamp;

    public final List<MSMReachImage> images;

    public final double             latitude;
    public final double             longitude;

    /**
     * False for new items; it becomes true only through notifyJSONUploaded and is persisted so the
     * state survives a reload.
     */
    private boolean                 jsonUploaded;

    /*
     * Constructor(s)
     */

    public MSMReachItem(int attempt, int reasonID, int subReasonID,
            String comment, List<CReachImage> images, Location coordinate) {
        super();
        this.uuid = UUID.randomUUID().toString();
        this.attempt = attempt;
        this.reasonID = reasonID;
        this.subReasonID = subReasonID;
        this.comment = comment;
        this.timestamp = System.currentTimeMillis();

        this.images = parseImages(images);

        // Without a location both values are 0.0, which toJSON and toUploadJSON read as "no
        // coordinate", so an exact 0,0 position is likewise left out.
        this.latitude = coordinate != null
                ? coordinate.getLatitude() : 0.0;

        this.longitude = coordinate != null
                ? coordinate.getLongitude() : 0.0;
    }

    /**
     * Absent keys take the opt defaults: 0 for numbers, false for jsonUploaded, 0.0 for
     * coordinates and an empty string for the comment.
     */
    public MSMReachItem(JSONObject json) {
        super();
        this.uuid = json.optString("uuid");
        this.attempt = json.optInt("anfahrt");
        this.reasonID = json.optInt("grundId");
        this.subReasonID = json.optInt("subgrundId");
        this.comment = json.optString("kommentar");
        this.timestamp = json.optLong("timestamp");
        this.jsonUploaded = json.optBoolean("jsonUploaded");

        this.latitude = json.optDouble("latitude", 0.0);
        this.longitude = json.optDouble("longitude", 0.0);

        this.images = parseList(json, "images", MSMReachImage.class);
    }

    /*
     * ODMObject
     */

    @Override
    public JSONObject toJSON(Config config) throws JSONException {
        // Optional fields are written only when set. Reading them back with the opt defaults
        // restores the same values, except that a null comment returns as an empty string.
        final JSONObject json = new JSONObject()
            .put("uuid", uuid)
            .put("anfahrt", attempt)
            .put("grundId", reasonID)
            .put("timestamp", timestamp);

        if (subReasonID > 0) {
            json.put("subgrundId", subReasonID);
        }

        if (jsonUploaded) {
            json.put("jsonUploaded", true);
        }

        if (comment != null) {
            json.put("kommentar", comment);
        }

        if (latitude != 0.0 || longitude != 0.0) {
            json.put("latitude", latitude);
            json.put("longitude", longitude);
        }

        put(json, "images", images, config);
        return json;
    }

    /*
     * Helpers
     */

    private static List<MSMReachImage> parseImages(List<CReachImage> images) {
        if (images != null && !images.isEmpty()) {
            final List<MSMReachImage> result = new ArrayList<MSMReachImage>(images.size());
            for (CReachImage image : images) {
                result.add(new MSMReachImage(image.filepath));
            }
            return result;
        }
        return null;
    }

    /*
     * API
     */

    public ReachStatus status() {
        if (!jsonUploaded) {
            return ReachStatus.UPLOAD_REQUIRED;
        }

        if (images != null) {
            for (MSMReachImage img : images) {
                if (img.status() == ReachStatus.UPLOAD_REQUIRED) {
                    return ReachStatus.UPLOAD_REQUIRED;
                }
            }
        }

        return ReachStatus.SYNCHRONIZED;
    }

    public boolean isJsonUploadRequired() {
        return !jsonUploaded;
    }

    public void notifyJSONUploaded() {
        jsonUploaded = true;
    }

    /**
     * The time is sent as a formatted UTC string rather than milliseconds, and the coordinates as
     * strings rather than numbers as in toJSON.
     */
    public JSONObject toUploadJSON() {
        final JSONObject json = new JSONObject();
        try {
            final String time = DateFormat.DEFAULT_REAL_UTC.format(timestamp);
            final JSONArray names = new JSONArray();
            if (images != null) {
                for (MSMReachImage image : images) {
                    // One name per image, in list order. announcementName can be null when an
                    // image's path cannot be resolved.
                    names.put(image.announcementName());
                }
            }

            json.put("anfahrt", attempt);
            json.put("grundId", reasonID);
            json.put("kommentar", comment);
            json.put("zeitpunkt", time);
            json.put("mobileTrxId", uuid);
            json.put("dateinamen", names);

            if (subReasonID > 0) {
                json.put("subgrundId", subReasonID);
            }

            if (latitude != 0.0 || longitude != 0.0) {
                json.put("latitude", String.valueOf(latitude));
                json.put("longitude", String.valueOf(longitude));
            }

        } catch (JSONException e) {
            // A JSONException is only logged, so the caller may get a partly filled object.
            Logger.error(this, e);
        }
        return json;
    }
}
