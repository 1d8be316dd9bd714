/*
 * Wraps the system location manager, looked up through the application's service lookup, in
 * helpers that tolerate its absence: each one calls getManager anew and treats a null manager as
 * disabled or as a no-op. performServiceTask checks the device-wide location switch. If the switch
 * is off, it opens the location source settings and checks again on ON_RESUME, then calls exactly
 * one of the callback's two methods. requestUpdates and removeUpdates drop SecurityException, so
 * callers obtain the location permission first.
 */
package de.garvovel.feature.job_detail.location;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.provider.Settings;

import de.garvovel.base.app.BaseApplication;
import de.garvovel.base.gui.activity.ActivityEvent;
import de.garvovel.base.gui.control.Controller;

public class LocationUtil
{
    /**
     * Gets the result of performServiceTask; onLocationDenied does nothing by default, so
     * implementers only have to handle the enabled case.
     */
    public interface ServiceCallback
    {
        void onLocationEnabled();
        default void onLocationDenied() {}
    }

    public static void performServiceTask(ServiceCallback callback)
    {
        if (isLocationEnabled())
        {
            callback.onLocationEnabled();
        }
        else
        {
            // Location is off: open the settings screen, and only after it returns a result wait
            // for ON_RESUME, so the check reads the setting as the user left it.
            Controller.requestResult(
                new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                (activity, result) -> Controller.listenForEvent(ActivityEvent.ON_RESUME, (activity1, event) ->
                {
                    if (isLocationEnabled())
                    {
                        callback.onLocationEnabled();
                    }
                    else
                    {
                        callback.onLocationDenied();
                    }
                })
            );
        }
    }

    @SuppressLint("MissingPermission")
    public static void requestUpdates(String provider, android.location.LocationListener listener)
    {
        android.location.LocationManager manager = getManager();

        if (manager != null)
        {
            // Without permission the call throws and registers nothing; the exception is dropped
            // so the caller carries on.
            try
            {
                // A minimum time of zero and a minimum distance of zero ask for every update the
                // provider sends.
                manager.requestLocationUpdates(provider, 0, 0, listener);
            }
            catch (SecurityException e)
            {
            }
        }
    }

    @SuppressLint("MissingPermission")
    public static void removeUpdates(android.location.LocationListener listener)
    {
        android.location.LocationManager manager = getManager();

        if (manager != null)
        {
            try
            {
                manager.removeUpdates(listener);
            }
            catch (SecurityException e)
            {
            }
        }
    }

    public static boolean isProviderEnabled(String provider)
    {
        android.location.LocationManager manager = getManager();

        // A missing manager counts as a disabled provider.
        return manager != null && manager.isProviderEnabled(provider);
    }

    public static boolean isLocationEnabled()
    {
        // The manager's isLocationEnabled exists only from API 28 (P); on older versions this
        // method always returns true.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P)
        {
            android.location.LocationManager manager = getManager();

            return manager != null && manager.isLocationEnabled();
        }

        return true;
    }

    public static android.location.LocationManager getManager()
    {
        // May return null, and each helper here checks for that.
        return BaseApplication.instance().getService(android.location.LocationManager.class);
    }
}
