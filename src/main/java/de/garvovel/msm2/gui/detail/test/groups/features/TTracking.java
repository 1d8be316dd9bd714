/*
 * Declares a form group with a start section and an end section, each holding one scan button and
 * four text lines for client time, GPS time, latitude and longitude. onCreate builds each field's
 * JSON through MSMFactory, gives both buttons "enabled" conditions that compare the client time
 * fields against null, and wraps the two sections in a group named by TrackingIds.NAME. The ids in
 * TrackingIds tie each button to a source and each text line to a mapper from
 * UITrackingController's START or FINISH type.
 */
package de.garvovel.msm2.gui.detail.test.groups.features;

import de.garvovel.detail.MSMFactory;
import de.garvovel.detail.context.CID;
import de.garvovel.detail.context.verify.CCompare;
import de.garvovel.detail.control.UITrackingController;
import de.garvovel.msm2.gui.detail.test.groups.TGroup;

import org.json.JSONException;
import org.json.JSONObject;

public class TTracking extends TGroup {

    @Override
    protected JSONObject onCreate() throws JSONException {

        JSONObject startGPS = MSMFactory.button(TrackingIds.START);
        JSONObject startClientTime = MSMFactory.textLine(TrackingIds.START_CLIENT_TIME);
        JSONObject startGpsTime = MSMFactory.textLine(TrackingIds.START_GPS_TIME);
        JSONObject startLatitude = MSMFactory.textLine(TrackingIds.START_LATITUDE);
        JSONObject startLongitude = MSMFactory.textLine(TrackingIds.START_LONGITUDE);

        JSONObject endGPS = MSMFactory.button(TrackingIds.END);
        JSONObject endClientTime = MSMFactory.textLine(TrackingIds.END_CLIENT_TIME);
        JSONObject endGpsTime = MSMFactory.textLine(TrackingIds.END_GPS_TIME);
        JSONObject endLatitude = MSMFactory.textLine(TrackingIds.END_LATITUDE);
        JSONObject endLongitude = MSMFactory.textLine(TrackingIds.END_LONGITUDE);

        // The start button is enabled only while the start client time is null, so a start scan is
        // offered until a start time is present.
        startGPS.put("enabled", new JSONObject().put(CCompare.NULL.key, ref(TrackingIds.START_CLIENT_TIME)));
        // The end button needs both conditions at once: start client time set and end client time
        // still null, which puts the end scan after the start scan and offers it only until an end
        // time is present.
        endGPS.put("enabled", new JSONObject()
                .put(CCompare.NOT_NULL.key, ref(TrackingIds.START_CLIENT_TIME))
                .put(CCompare.NULL.key, ref(TrackingIds.END_CLIENT_TIME))
        );

        //Ebenen
        return group(TrackingIds.NAME,
                section("Start", startGPS, startClientTime, startGpsTime, startLatitude, startLongitude),
                section("Ende", endGPS, endClientTime, endGpsTime, endLatitude, endLongitude)
        );
    }

    @Override
    public boolean excludeFromTest() {
        // Always returns true, so this group counts as excluded wherever TGroup's excludeFromTest
        // is checked.
        return true;
    }

    /**
     * Start and end fields reuse the same labels; the START and END CIDs are separate objects that
     * differ only in the UITrackingController type they are bound to.
     */
    private interface TrackingIds {
        String NAME = "GPS-Zeiterfassung";

        CID START = new CID("GPS-Scan").source(UITrackingController.Type.START.button);
        /**
         * Each text line calls disable() and gets its value through a mapper bound to one field of
         * the START type, while the button above uses source() with the START button instead.
         */
        CID START_CLIENT_TIME = new CID("Client Time").disable().mapper(UITrackingController.Type.START.clientTime);
        CID START_GPS_TIME = new CID("GPS Time").disable().mapper(UITrackingController.Type.START.gpsTime);
        CID START_LATITUDE = new CID("Latitude").disable().mapper(UITrackingController.Type.START.gpsLat);
        CID START_LONGITUDE = new CID("Longitude").disable().mapper(UITrackingController.Type.START.gpsLng);

        CID END = new CID("GPS-Scan").source(UITrackingController.Type.FINISH.button);
        CID END_CLIENT_TIME = new CID("Client Time").disable().mapper(UITrackingController.Type.FINISH.clientTime);
        CID END_GPS_TIME = new CID("GPS Time").disable().mapper(UITrackingController.Type.FINISH.gpsTime);
        CID END_LATITUDE = new CID("Latitude").disable().mapper(UITrackingController.Type.FINISH.gpsLat);
        CID END_LONGITUDE = new CID("Longitude").disable().mapper(UITrackingController.Type.FINISH.gpsLng);
    }
}
