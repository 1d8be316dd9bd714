package de.garvovel.feature.job_detail.reach;

import android.location.Location;

import de.garvovel.feature.job_detail.location.LocationController;
import de.garvovel.msm2.R;
import de.garvovel.msm2.gui.dialog.MSMAlert;

public class ReachLocalizer {

	/**
	 * 10 * 1000 ms = 10 seconds before the position lookup gives up.
	 */
	private static final long LOCATION_CANCEL_TIMEOUT = 10 * 1000L;

	/**
	 * Returns true when booking may proceed now. It returns false when no reason is set or a
	 * position lookup was started; the callback then books.
	 */
	public static boolean start( ReachContext reach ) {
		if ( reach.reason != null ) {
			if ( !reach.reason.requiresPosition || reach.localized ) {
				return true;
			}

			// Set before fetching, so a repeated call starts no second lookup and returns true
			// while the first is still running.
			reach.localized = true;

			LocationController.fetch( true, R.string.reach_position_progress, LOCATION_CANCEL_TIMEOUT, new LocationController.Receiver() {
				@Override
				public void onReceiveLocation( Location location ) {
					reach.location = location;

					ReachController.book( reach );
				}

				@Override
				public void onLocationFailed( LocationController.Error error ) {
					// Without permission an error is shown and nothing is booked. On timeout it
					// books without a location; other errors book nothing. Unless it timed out, the
					// next call starts a new lookup.
					if ( error != LocationController.Error.TIMEOUT ) {
						reach.localized = false;
					}
					if ( error == LocationController.Error.UNAUTHORIZED ) {
						MSMAlert.showError( R.string.error_no_reach_gps );
					} else if ( error == LocationController.Error.TIMEOUT ) {
						ReachController.book( reach );
					}
				}
			} );
		}

		return false;
	}
}
