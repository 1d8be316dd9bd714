/*
 * Parses the device status carried in status and statusChange messages into an immutable value:
 * device state, battery state and level, and a state message. LMResponse builds one through parse,
 * and callers test the state with is, or with isScanState against SCAN_STATES.
 */
package de.garvovel.feature.job.external_device.level_meter;

import de.garvovel.base.sys.util.Util;

import org.json.JSONObject;

public class LMStatus {

    /**
     * The scan, registration, speed-test and test states that isScanState checks against.
     */
    public static final DeviceState[] SCAN_STATES = new DeviceState[]{DeviceState.MB_SCAN, DeviceState.MB_REGISTERING, DeviceState.MB_REGISTERED, DeviceState.MB_SPEEDTEST, DeviceState.WMB_SCAN, DeviceState.WMB_TEST};
    public final DeviceState state;
    public final BatteryState batteryState;
    public final int batteryLevel;
    public final String message;

    private LMStatus(DeviceState state, BatteryState batteryState, int batteryLevel, String message) {
        this.state = state;
        this.batteryState = batteryState;
        this.batteryLevel = batteryLevel;
        this.message = message;
    }

    public static LMStatus parse(String name, JSONObject data) {
        if (name == null || data == null) {
            return null;
        }
        if (!name.equals(LMResponse.Name.STATUS.key) && !name.equals(LMResponse.Name.STATUS_CHANGE.key)) {
            return null;
        }
        final DeviceState state;
        try {
            // valueOf needs the exact constant name, such as "MB_SCAN". An absent field gives "",
            // which throws, so the whole status is discarded.
            state = DeviceState.valueOf(data.optString("deviceState"));
        } catch (IllegalArgumentException ignored) {
            return null;
        }
        BatteryState batteryState;
        try {
            // Unlike the device state, an unmatched battery state keeps the status and falls back
            // to UNKNOWN. Matching is by constant name, such as "CHARGING", not by key.
            batteryState = BatteryState.valueOf(data.optString("batteryState"));
        } catch (IllegalArgumentException ignored) {
            batteryState = BatteryState.UNKNOWN;
        }
        // -1 marks a missing level.
        final int batteryLevel = data.optInt("batteryLevel", -1);
        final String message = data.optString("deviceStateMessage");
        return new LMStatus(state, batteryState, batteryLevel, message);
    }

    public static boolean isScanState(DeviceState state) {
        return Util.contains(SCAN_STATES, state);
    }

    public boolean is(DeviceState... states) {
        return Util.contains(states, state);
    }

    @Override
    public String toString() {
        String text = "state [" + state + "]";
        // Levels of 0 or below, including the -1 default, leave the battery part out of the text.
        if (batteryLevel > 0 && batteryState != null) {
            text += " battery [" + batteryLevel + "%] [" + batteryState + "]";
        }
        if (message != null) {
            text += " message [" + message + "]";
        }
        return text;
    }

    public enum DeviceState {
        UNKNOWN,
        IDLE,
        INIT,
        ERROR,
        FW_UPDATE,
        SERVICE_MODE,
        MB_SCAN,
        MB_REGISTERING,
        MB_REGISTERED,
        MB_SPEEDTEST,
        WMB_SCAN,
        WMB_TEST
    }

    public enum BatteryState {

        UNKNOWN("unknown"),
        CHARGING("charging"),
        DISCHARGING("discharging");

        public final String key;

        BatteryState(String key) {
            this.key = key;
        }
    }
}
