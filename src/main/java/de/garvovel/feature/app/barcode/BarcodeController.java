/*
 * Starts a barcode scan once camera permission is granted, choosing the ML Kit activity or the
 * ZXing one from the stored BarcodeMethod setting. The scanned format and value reach the receiver
 * on the calling activity's next ON_RESUME.
 */
package de.garvovel.feature.app.barcode;

import android.Manifest;
import android.content.Intent;

import de.garvovel.base.gui.activity.ActivityEvent;
import de.garvovel.base.gui.activity.BaseActivity;
import de.garvovel.base.gui.control.Controller;
import de.garvovel.msm2.gui.activity.abs.MSMActivityType;

public class BarcodeController
{
	public static void scan(Receiver receiver)
	{
		// A null format string is passed on to BarcodeFormatX.parse.
		scan(null, receiver);
	}

	public static void scan(String formats, Receiver receiver)
	{
		BaseActivity activity = Controller.getActivity();
		Controller.performRestrictedTask(Manifest.permission.CAMERA, () ->
		{
			int barcodeMethod = BarcodeMethod.get();

			// Only the ML_KIT ordinal selects the CameraX/ML Kit activity; any other stored value
			// selects the ZXing activity.
			MSMActivityType type = barcodeMethod == BarcodeMethod.ML_KIT.ordinal()
					? MSMActivityType.BARCODE : MSMActivityType.BARCODE_2;

			Intent intent = type.intent(0);
			BarcodeUtil.setFormats(intent, BarcodeFormatX.parse(formats));

			Controller.requestResult(intent, (activity1, result) ->
			{
				// A cancelled or failed scan never reaches the receiver.
				if (!result.isSuccessful())
				{
					return;
				}

				BarcodeFormatX format = BarcodeUtil.getFormat(result.data);
				String value = BarcodeUtil.getValue(result.data);

				// The listener is attached to the activity captured before the permission request,
				// not to activity1.
				Controller.listenForEvent(activity, ActivityEvent.ON_RESUME, (activity11, event) ->
						receiver.onReceive(format, value));
			});
		});
	}

	//PUBLIC INTERFACE
	///////////////////////////////////////////////////////////////////////////
	public interface Receiver
	{
		void onReceive(BarcodeFormatX format, String value);
	}
}
