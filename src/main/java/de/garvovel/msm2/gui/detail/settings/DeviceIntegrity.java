package de.garvovel.msm2.gui.detail.settings;

/**
 * Invoked by the device check button on the settings page.
 */
public class DeviceIntegrity {

    public static void check() {
    }

}
