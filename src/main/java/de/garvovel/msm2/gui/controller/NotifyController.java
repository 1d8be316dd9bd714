/*
 * Vibrates briefly on data changes when user notifications are enabled, at most once per
 * ten-second window and only with the vibrate permission granted.
 */
package de.garvovel.msm2.gui.controller;

import android.os.Vibrator;

import de.garvovel.base.app.BaseApplication;
import de.garvovel.msm2.app.AppSettings;
import de.garvovel.msm2.app.MSMApplication;

public final class NotifyController
{
    private static final long MIN_VIBRATION_INTERVAL = 10000L;

    public static final NotifyController INSTANCE = new NotifyController();

    private long lastVibrationTimestamp;

    public void notifyDataChanged()
    {
        if (AppSettings.hasUserNotifications())
        {
            long t = System.currentTimeMillis();
            // The timestamp starts at 0, so the first call vibrates; a call 4000 ms after the last
            // vibration is skipped without updating the timestamp, one 10001 ms after vibrates.
            if ((t - lastVibrationTimestamp) > MIN_VIBRATION_INTERVAL)
            {
                lastVibrationTimestamp = t;
                vibrate();
            }
        }
    }

    private void vibrate()
    {
        if (BaseApplication.instance().hasPermission("android.permission.VIBRATE"))
        {
            Vibrator vibrator = MSMApplication.instance().getService(Vibrator.class);
            if (vibrator != null)
            {
                vibrator.vibrate(150);
            }
        }
    }
}
