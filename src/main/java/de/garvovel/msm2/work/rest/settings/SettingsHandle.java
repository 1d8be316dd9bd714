/*
 * Downloads the settings from the settings endpoint and stores them in SessionManager. request
 * enqueues a new handle only when available(SettingsHandle.class) returns true.
 */
package de.garvovel.msm2.work.rest.settings;

import de.garvovel.base.sys.rest.RestTask;
import de.garvovel.msm2.app.session.SessionManager;
import de.garvovel.msm2.work.data.settings.MSMSettings;
import de.garvovel.msm2.work.rest.MSMEndpoint;

/**
 *
 * The type Settings handle.
 *
 */
public class SettingsHandle extends RestTask {

    //===========================================================================================

    /**
     * Request.
     */
    public static void request() {
        if (available(SettingsHandle.class)) {
            SettingsHandle settingsHandle = new SettingsHandle();
            enqueue(settingsHandle);
        }
    }

    //===========================================================================================

    @Override
    protected void onRun() {
        // Sends no request body, and stores whatever MSMSettings.parse returns without checking
        // it.
        MSMSettings settings = MSMSettings.parse(requestJSON(MSMEndpoint.SETTINGS, NO_JSON));
        SessionManager.INSTANCE.setSettings(settings);
    }

    @Override
    public int getPriority() {
        return 1;
    }
}
