/*
 * Opens the timesheet dialog and records start or end markers at the current location. append
 * fetches a location asynchronously. Each callback looks the dialog up again and acts only if it
 * still exists, storing the marker and refreshing the view.
 */
package de.garvovel.feature.job_list.timesheet;

import android.location.Location;

import de.garvovel.feature.FeatureDialog;
import de.garvovel.feature.job_detail.location.LocationController;
import de.garvovel.msm2.R;
import de.garvovel.msm2.gui.dialog.MSMAlert;

public class TimesheetController {

	public static void show() {

		TimesheetDialog dialog = getDialog(true);
		if (dialog != null) {
			dialog.update();
		}

	}

	public static void append() {

		TimesheetDialog dialog = getDialog(false);
		// Recording only starts from an open dialog, because getDialog(false) does not create one.
		if (dialog == null) {
			return;
		}

		LocationController.fetch(false, 0, 0, new LocationController.Receiver() {

			@Override
			public void onReceiveLocation(Location location) {
				TimesheetDialog dialog = getDialog(false);
				if (dialog != null) {
					TimesheetContext.INSTANCE.insert(location);
					dialog.update();
				}
			}

			@Override
			public void onLocationFailed(LocationController.Error error) {
				TimesheetDialog dialog = getDialog(false);
				if (dialog != null) {
					if (error == LocationController.Error.TIMEOUT) {
						// On timeout the marker is still recorded, without coordinates and stamped
						// with the current time.
						TimesheetContext.INSTANCE.insert(null);
						dialog.update();
					} else if (error == LocationController.Error.UNAUTHORIZED) {
						// Missing permission records nothing; the refresh takes the dialog out of
						// its progress state.
						MSMAlert.showInfo(R.string.timesheet_no_gps);
						dialog.update();
					} else {
						dialog.dismiss();
					}
				}
			}

		});

		dialog.showProgress();

	}

	private static TimesheetDialog getDialog(boolean create) {
		return FeatureDialog.getInstance(TimesheetDialog.class, create);
	}

}
