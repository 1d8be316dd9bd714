/*
 * Formats level-meter events into prefixed lines and passes them to the shared AppLog singleton,
 * but only while AppLog is in its LEVEL_METER mode. The three EDLogger callbacks take free text
 * and also skip messages that Util.valid rejects. The other callbacks log typed values (state,
 * device info, device type) and the JSON of requests and responses. Callers use the single shared
 * INSTANCE.
 */
package de.garvovel.feature.job.external_device.level_meter;

import de.garvovel.base.sys.util.Util;
import de.garvovel.feature.app.log.AppLog;
import de.garvovel.feature.job.external_device.EDLogger;

import org.json.JSONObject;

public class LMLogger implements EDLogger {

    public static final LMLogger INSTANCE = new LMLogger();

    @Override
    public void onProgress(String message) {
        if (enabled() && Util.valid(message)) {
            AppLog.INSTANCE.insert("[LM] PROGRESS: " + message);
        }
    }

    @Override
    public void onSuccess(String message) {
        if (enabled() && Util.valid(message)) {
            AppLog.INSTANCE.insert("[LM] SUCCESS: " + message);
        }
    }

    @Override
    public void onError(String message) {
        if (enabled() && Util.valid(message)) {
            AppLog.INSTANCE.insert("[LM] ERROR: " + message);
        }
    }

    /**
     * Checked on every call rather than cached, so a change of AppLog's mode takes effect at the
     * next event.
     */
    public boolean enabled() {
        return AppLog.INSTANCE.mode() == AppLog.Mode.LEVEL_METER;
    }

    public void onScanStarted(String deviceName) {
        if (enabled()) {
            AppLog.INSTANCE.insert("[LM] START: " + deviceName);
        }
    }

    public void onStateChanged(LMStatus.DeviceState state) {
        if (enabled()) {
            AppLog.INSTANCE.insert("[LM] STATE: " + state);
        }
    }

    public void onInitialized(LMDeviceInfo info) {
        if (enabled()) {
            // A null info is still logged, as a marked warning line, so a missing device-info
            // record shows up in the log.
            if (info != null) {
                AppLog.INSTANCE.insert("[LM] DEVICE INFO [" + info.version + "]");
            } else {
                AppLog.INSTANCE.insert("[LM] [!] DEVICE INFO MISSING");
            }
        }
    }

    public void onSelected(LMDeviceType deviceType) {
        if (enabled()) {
            AppLog.INSTANCE.insert("[LM] BLUETOOTH DEVICE SELECTED: " + deviceType);
        }
    }

    public void onRequest(LMCommand command) {
        if (enabled()) {
            // The command's value is wrapped in a JSONObject and stored under the "data" key of
            // the entry that AppLog builds.
            AppLog.INSTANCE.insert(json -> {
                json.put("data", new JSONObject(command.value));
            }, "[LM] >> REQUEST >>");
        }
    }

    public void onResponse(JSONObject response) {
        if (enabled()) {
            AppLog.INSTANCE.insert((json) -> {
                json.put("data", response);
            }, "[LM] << RESPONSE <<");
        }
    }
}
