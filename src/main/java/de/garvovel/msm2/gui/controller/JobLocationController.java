/*
 * Fetches the device location once and stores the result in the shared job list builder, or clears
 * it there when the fetch fails. A success is confirmed to the user, while among the failures only
 * a timeout is reported and other errors pass without a message.
 */
package de.garvovel.msm2.gui.controller;

import android.location.Location;

import de.garvovel.feature.job_detail.location.LocationController;
import de.garvovel.msm2.R;
import de.garvovel.msm2.gui.dialog.MSMAlert;
import de.garvovel.msm2.gui.widget.job_list.data.JobListBuilder;

public final class JobLocationController
{
    public static void start()
    {
        LocationController.fetch(new LocationController.Receiver()
        {
            @Override
            public void onReceiveLocation(Location location)
            {
                JobListBuilder.INSTANCE.setLocation(location);
                MSMAlert.showSuccess(R.string.gps_tracking_success_text);
            }

            @Override
            public void onLocationFailed(LocationController.Error error)
            {
                JobListBuilder.INSTANCE.setLocation(null);
                if (error == LocationController.Error.TIMEOUT)
                {
                    MSMAlert.showAttention(R.string.gps_tracking_timeout_text);
                }
            }
        });
    }
}
