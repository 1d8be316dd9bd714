package de.garvovel.feature.job_detail.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.provider.Settings;
import android.text.format.DateUtils;

import de.garvovel.base.gui.activity.ActivityEvent;
import de.garvovel.base.gui.control.Controller;
import de.garvovel.base.gui.widget.dialog.Alert;
import de.garvovel.base.gui.widget.dialog.BaseDialog;
import de.garvovel.base.gui.widget.dialog.DialogAction;
import de.garvovel.base.gui.widget.dialog.DialogEvent;
import de.garvovel.base.sys.sync.SyncHandler;
import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.R;
import de.garvovel.msm2.gui.dialog.MSMAlert;

/**
 * Fetches one GPS fix and reports exactly one outcome to the receiver, then stops listening. Each
 * instance is used once and is created only through fetch.
 */
public final class LocationController implements LocationListener
{
    private static final String GPS_PROVIDER = android.location.LocationManager.GPS_PROVIDER;
    /**
     * Overall limit for a fix, counted from the moment updates are requested: 30 * 1000 = 30000
     * ms.
     */
    private static final long TIMEOUT = 30 * DateUtils.SECOND_IN_MILLIS;

    /**
     * Volatile because the polling thread reads it while stop clears it on the main thread. Null
     * means the fetch is finished and further results are ignored.
     */
    private volatile Receiver receiver;
    private final boolean showDialog;
    private final int progressText;
    private long cancelTimeout;

    private long start;
    private Alert progress;

    private LocationController(Receiver receiver, boolean showDialog, int progressText, long cancelTimeout)
    {
        this.receiver = receiver;
        this.showDialog = showDialog;
        // A progressText of 0 means none was given and selects the default text.
        this.progressText = progressText != 0 ? progressText : R.string.gps_tracking_await_location_text;
        this.cancelTimeout = cancelTimeout;
    }

    @Override
    public void onProviderDisabled(String provider) {}

    @Override
    public void onProviderEnabled(String provider) {}

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}

    @Override
    public void onLocationChanged(Location location)
    {
        // The first fix ends the fetch. Later fixes reach stop with a null receiver and deliver
        // nothing.
        stop(location, null);
    }

    private void start()
    {
        android.location.LocationManager manager = LocationUtil.getManager();
        if (manager == null)
        {
            stop(null, Error.UNABLE);
            return;
        }

        if (LocationUtil.isProviderEnabled(GPS_PROVIDER))
        {
            onLocationProviderEnabled();
        }
        else
        {
            MSMAlert.showRequest(R.string.title_attention, R.string.gps_tracking_enable_provider_text, this::onProviderRequestResult);
        }
    }

    /**
     * Only the first call that finds a receiver reports to it, so the result, timeout and dialog
     * dismissal cannot each deliver an outcome. Later calls only dismiss the dialog.
     */
    private void stop(Location location, Error error)
    {
        if (Util.onMainThread())
        {
            if (receiver != null)
            {
                if (location != null)
                {
                    receiver.onReceiveLocation(location);
                }
                else if (error != null)
                {
                    receiver.onLocationFailed(error);
                }

                // Cleared before the dialog is dismissed, so the ABORTED call fired by that
                // dismissal finds no receiver. Clearing it also ends the polling loop.
                receiver = null;
                LocationUtil.removeUpdates(this);
            }

            if (progress != null)
            {
                progress.dismiss();
                progress = null;
            }
        }
        else
        {
            // Calls from the polling thread or the location callback are re-posted to the UI
            // thread.
            SyncHandler.ui(() -> stop(location, error));
        }
    }

    private void onProviderRequestResult(BaseDialog dialog, DialogAction action)
    {
        if (action.confirm)
        {
            onLocationRequestConfirmed();
        }
        else
        {
            stop(null, Error.UNAUTHORIZED);
        }
    }

    private void onLocationRequestConfirmed()
    {
        if (Controller.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
        {
            // The provider state is checked again on the next resume, after the user returns from
            // the settings screen.
            Controller.listenForEvent(ActivityEvent.ON_RESUME, (activity, event) ->
            {
                if (LocationUtil.isProviderEnabled(GPS_PROVIDER))
                {
                    onLocationProviderEnabled();
                }
                else
                {
                    stop(null, Error.UNAUTHORIZED);
                }
            });
        }
        else
        {
            stop(null, Error.UNABLE);
        }
    }

    private void onLocationProviderEnabled()
    {
        Controller.performRestrictedTask(Manifest.permission.ACCESS_FINE_LOCATION, new Controller.RestrictedTask()
        {
            @Override
            public void onPermissionGranted()
            {
                onLocationPermissionGranted();
            }

            @Override
            public void onPermissionDenied()
            {
                stop(null, Error.UNAUTHORIZED);
            }
        });
    }

    @SuppressLint("MissingPermission")
    private void onLocationPermissionGranted()
    {
        LocationUtil.requestUpdates(GPS_PROVIDER, this);
        // Both the cancel delay and TIMEOUT are measured from this timestamp.
        start = System.currentTimeMillis();

        if (showDialog)
        {
            progress = Alert.progress().setup(R.string.title_wait, progressText);

            // With a positive cancelTimeout the dialog cannot be cancelled and abort stays
            // disabled until the polling loop unlocks them.
            if (cancelTimeout > 0)
            {
                progress.notCancelable();
            }

            progress.showForEvent((dialog, event) ->
            {
                if (event == DialogEvent.ON_SHOW)
                {
                    if (cancelTimeout > 0)
                    {
                        dialog.enable(DialogAction.ABORT, false);
                    }
                }
                else if (event == DialogEvent.ON_DISMISS)
                {
                    // Every dismissal reports ABORTED, including the one made by stop. It has no
                    // effect once a result has been delivered.
                    stop(null, Error.ABORTED);
                }
            });
        }

        // Polls every 100 ms until a result clears the receiver. Example: with cancelTimeout
        // 10000, abort unlocks after 10 s and TIMEOUT fires at 30 s. A cancelTimeout of 30000 or
        // more never unlocks before the timeout.
        SyncHandler.thread(() ->
        {
            while (receiver != null)
            {
                long current = System.currentTimeMillis();

                if (cancelTimeout > 0 && current >= start + cancelTimeout)
                {
                    // Reset to 0 so the unlock is posted only once.
                    cancelTimeout = 0;

                    SyncHandler.ui(() ->
                    {
                        if (progress != null)
                        {
                            BaseDialog dialog = progress.current();

                            if (dialog != null)
                            {
                                dialog.enable(DialogAction.ABORT, true);
                                dialog.setCancelable(true);
                            }
                        }
                    });
                }

                if (current >= start + TIMEOUT)
                {
                    stop(null, Error.TIMEOUT);

                    return;
                }

                Util.sleep(100);
            }
        });
    }

    /**
     * Base callback receiver to provide when fetching the current location.
     */
    public interface Receiver
    {
        /**
         * Callback receiving the current location if no error occurred.
         *
         * @param location The current location.
         */
        void onReceiveLocation(Location location);

        /**
         * Callback receiving an error which occurred during location fetch.
         *
         * @param error The relevant error type.
         */
        void onLocationFailed(Error error);
    }

    /**
     * Flag types for fetch errors.
     */
    public enum Error
    {
        /**
         * Reflects that the location manager on this device is not available.
         */
        UNABLE,
        /**
         * Reflects a denied permission or request.
         */
        UNAUTHORIZED,
        /**
         * Reflects a successfully requested location but it timed out.
         */
        TIMEOUT,
        /**
         * Reflects that the progress dialog was cancelled.
         */
        ABORTED
    }

    /**
     * Base method to fetch the current location.
     *
     * @param receiver The callback for the location if fetch was successful.
     */
    public static void fetch(Receiver receiver)
    {
        // Defaults: the dialog is shown with the default text, and abort is available at once.
        fetch(true, 0, 0, receiver);
    }

    /**
     * Base method to fetch the current location.
     * This method holds an easier way to customize the verbose output.
     *
     * @param showDialog    Whether this fetch requires an info-dialog or not.
     * @param progressText  The text to show as progress-dialog info hint.
     * @param cancelTimeout The number of millis to wait before presenting a cancel button.
     * @param receiver      The callback for the location if fetch was successful.
     */
    public static void fetch(boolean showDialog, int progressText, long cancelTimeout, Receiver receiver)
    {
        new LocationController(receiver, showDialog, progressText, cancelTimeout).start();
    }
}
