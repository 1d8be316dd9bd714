/*
 * Collects app and device attributes into one static map and hands them out either as a JSON
 * object or as request headers. Fixed values are filled once when the class loads; the session's
 * device ID is added later by ensureDeviceID, which both public methods call first. Each output
 * skips entries whose value fails Util.valid. All methods are synchronized on the class, so map
 * reads and the one-time ID insert do not interleave.
 */
package de.garvovel.msm2.work.rest;

import android.os.Build;

import de.garvovel.base.sys.util.Logger;
import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.app.session.SessionManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceInfo {

    /**
     * Set only after a valid ID has been stored; from then on the session is not asked again, so a
     * later change of the device ID is not picked up.
     */
    private static boolean hasDeviceID = false;
    private static final String APP_VERSION = "app.version";
    private static final String DEVICE_IMEI = "device.imei";
    private static final String DEVICE_NAME = "device.name";
    private static final String BUILD_OS = "build.os";
    private static final String BUILD_SDK = "build.sdk";
    private static final String BUILD_MANUFACTURER = "build.manufacturer";
    private static final String BUILD_HARDWARE = "build.hardware";
    private static final String BUILD_CODENAME = "build.codename";
    /**
     * Keys serve both as JSON property names in build and as HTTP header names in setDeviceInfo.
     */
    private static final HashMap<String, String> INFO = new HashMap<>();

    /**
     * Entries with an invalid value are left out, so a null codename or manufacturer simply does
     * not appear in the JSON.
     */
    public static synchronized JSONObject build() throws JSONException {
        ensureDeviceID();
        JSONObject json = new JSONObject();
        Set<Map.Entry<String, String>> iterator = INFO.entrySet();
        for (Map.Entry<String, String> entry : iterator) {
            if (Util.valid(entry.getValue())) {
                json.put(entry.getKey(), entry.getValue());
            }
        }
        return json;
    }

    /**
     * A null builder is ignored. Request.Builder.header replaces any earlier value under the same
     * name, so repeated calls do not duplicate headers.
     */
    public static synchronized void setDeviceInfo(Request.Builder builder) {
        if (builder != null) {
            ensureDeviceID();
            Set<Map.Entry<String, String>> iterator = INFO.entrySet();
            for (Map.Entry<String, String> entry : iterator) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (Util.valid(key) && Util.valid(value)) {
                    builder.header(key, value);
                }
            }
        }
    }

    /**
     * Retried on every build or setDeviceInfo call until the session returns a valid ID, so
     * requests sent before that carry no device.imei entry.
     */
    private static synchronized void ensureDeviceID() {
        if (!hasDeviceID) {
            String deviceID = SessionManager.getDeviceID();
            if (Util.valid(deviceID)) {
                hasDeviceID = true;
                INFO.put(DEVICE_IMEI, deviceID);
            }
        }
    }

    static {
        INFO.put(APP_VERSION, "Anton (2304251545)");
        INFO.put(BUILD_OS, "Android");
        // If a Build field is missing at run time, the entries after it are skipped and only the
        // error is logged; app version and OS are already stored by then.
        try {
            String name = Build.MODEL;
            if (!Util.valid(name)) {
                // A blank model name is replaced by a fixed fallback so device.name is never
                // empty.
                name = "Unbekannt";
            }
            INFO.put(DEVICE_NAME, name);
            INFO.put(BUILD_SDK, String.valueOf(Build.VERSION.SDK_INT));
            INFO.put(BUILD_CODENAME, Build.VERSION.CODENAME);
            INFO.put(BUILD_MANUFACTURER, Build.MANUFACTURER);
            INFO.put(BUILD_HARDWARE, Build.HARDWARE);
        } catch (NoSuchFieldError ex) {
            Logger.error(DeviceInfo.class, ex.getMessage());
        }
    }
}
