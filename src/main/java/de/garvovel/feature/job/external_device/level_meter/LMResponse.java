/*
 * Turns one JSON message from the level meter into an immutable LMResponse and answers queries
 * about it. parse checks the name, type and params fields and returns null for anything unusable.
 * The constructor then derives status and error from the params object through LMStatus.parse and
 * LMError.parse. The is, hasError and getError methods read those derived values, and the opt
 * methods read raw fields from params.
 */
package de.garvovel.feature.job.external_device.level_meter;

import de.garvovel.base.sys.util.Logger;
import de.garvovel.base.sys.util.Util;

import org.json.JSONArray;
import org.json.JSONObject;

public class LMResponse {

    public final long id;
    public final Name name;
    public final Type type;
    public final JSONObject json;
    public final JSONObject params;
    public final LMStatus status;
    public final LMError error;

    private LMResponse(long id, Name name, Type type, JSONObject json) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.json = json;
        this.params = json.optJSONObject(LMUtil.Keys.PARAMS);
        // LMStatus.parse yields null for every name except status and statusChange, so both is
        // methods return false for all other messages.
        this.status = LMStatus.parse(name.key, params);
        this.error = LMError.parse(params);
    }

    /**
     * Returns null rather than throwing. The message is rejected when its name or type string is
     * missing or matches no key (optString gives an empty string, which matches no key), or when
     * params is absent or JSON null. A missing id defaults to 0.
     */
    public static LMResponse parse(JSONObject data) {
        if (data == null) {
            return null;
        }
        final Name name = Name.parse(data.optString(LMUtil.Keys.NAME));
        final Type type = Type.parse(data.optString(LMUtil.Keys.TYPE));
        if (name == null || type == null || data.isNull(LMUtil.Keys.PARAMS)) {
            return null;
        }
        return new LMResponse(data.optLong(LMUtil.Keys.ID), name, type, data);
    }

    public void print() {
        Logger.info(this, "");
        Logger.info(this, toString());
        Logger.info(this, params);
    }

    public boolean is(LMStatus.DeviceState state) {
        return status != null && status.state == state;
    }

    public boolean is(LMStatus.DeviceState... states) {
        return status != null && status.is(states);
    }

    public boolean hasError(int expectedCode) {
        return error != null && error.code == expectedCode;
    }

    /**
     * True when getError finds text that Util.valid accepts, so an error object with empty text,
     * or an ERROR state with no message, does not count as an error.
     */
    public boolean hasError() {
        final String message = getError();
        return Util.valid(message);
    }

    /**
     * An explicit error object takes priority over the status. Only when there is none does an
     * ERROR device state supply its deviceStateMessage.
     */
    public String getError() {
        if (error != null) {
            return error.text;
        }
        if (status != null && status.is(LMStatus.DeviceState.ERROR)) {
            return status.message;
        }
        return null;
    }

    /**
     * These read from params, which parse only checks for being present and not JSON null. Missing
     * keys give the org.json defaults: an empty string, 0 or null.
     */
    public String optString(String key) {
        return params.optString(key);
    }

    public int optInt(String key) {
        return params.optInt(key);
    }

    public long optLong(String key) {
        return params.optLong(key);
    }

    public JSONObject optJSON(String key) {
        return params.optJSONObject(key);
    }

    public JSONArray optArray(String key) {
        return params.optJSONArray(key);
    }

    @Override
    public String toString() {
        String text = "name [" + name + "] type [" + type + "] id [" + id + "]";
        if (status != null) {
            text += " " + status;
        }
        if (error != null) {
            text += " " + error;
        }
        return text;
    }

    public enum Name {
        UNKNOWN("unknown"),
        INIT("init"),
        ABORT("abort"),
        COMPLETE("complete"),
        CONFIRMATION("confirmation"),
        STATUS("status"),
        STATUS_CHANGE("statusChange"),
        MB_SCAN("mbScan"),
        MB_SCAN_SELECT("mbScanSelect"),
        MB_SCAN_REPORT("mbScanReport"),
        MB_REGISTER("mbRegister"),
        MB_UNREGISTER("mbUnregister"),
        MB_CELL_STATUS("mbCellStatus"),
        MB_CELL_STATUS_REPORT("mbCellStatusReport"),
        MB_SPEED_TEST("mbSpeedTest"),
        MB_SPEED_TEST_STATUS("mbSpeedTestStatus"),
        SPEED_TEST_START_RE("speedTestStartResponse"),
        SPEED_TEST_STATUS_RE("speedTestStatusResponse"),
        WMB_TEST("wmbTest"),
        WMB_TEST_REPORT("wmbTestReport"),
        WMB_SCAN("wmbScan"),
        WMB_SCAN_REPORT("wmbScanReport"),
        LORA_SCAN_REPORT("loraScanReport"),
        DFU_START("dfuStart"),
        DFU_START_RESPONSE("dfuStartResponse"),
        DFU_SECTION("dfuSection"),
        DFU_VALIDATE("dfuValidate");
        public final String key;

        Name(String key) {
            this.key = key;
        }

        /**
         * Exact, case-sensitive match on key found by a linear scan over all constants:
         * "statusChange" gives STATUS_CHANGE, while "StatusChange" gives null.
         */
        static Name parse(String rawValue) {
            for (Name name : Name.values()) {
                if (name.key.equals(rawValue)) {
                    return name;
                }
            }
            return null;
        }
    }

    public enum Type {
        UNKNOWN("unknown"),
        COMMAND("command"),
        RESPONSE("response"),
        INDICATION("indication");
        public final String key;

        Type(String key) {
            this.key = key;
        }

        static Type parse(String rawValue) {
            for (Type type : Type.values()) {
                if (type.key.equals(rawValue)) {
                    return type;
                }
            }
            return null;
        }
    }
}
