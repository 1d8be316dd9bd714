/*
 * Launches an external app through a view intent whose URI carries a URL-encoded XML request. When
 * the result comes back, the XML found in the returned URI is read through ZIVReader and passed on
 * to UIMeteringController for the given job.
 */
package de.garvovel.feature.job.metering.device.mru;

import android.content.Intent;
import android.net.Uri;

import de.garvovel.base.gui.control.Controller;
import de.garvovel.detail.control.UIMeteringController;
import de.garvovel.feature.job.metering.ziv.ZIVReader;

import java.net.URLEncoder;

public class MRUController
{
	private static final String XML_SEND_DATA = "42" + "<?xml version=\"1.0\" encoding=\"utf-8\"?><SingleStart xmlns=\"urn:ZIV-schema\" TransmissionId=\"2022-08-23\"><Version>1.00</Version><FuelId>FUEL_NAT_GAS</FuelId><RequiredMeasurements>REQ_MEAS_BIMSCHV</RequiredMeasurements></SingleStart>";

	/**
	 * Built once when the class loads; if encoding throws, this stays null and start does nothing.
	 */
	private static final String URL_STRING = build("mru4urequest://mru/", XML_SEND_DATA);

	public static void start(long job_id)
	{
		if (URL_STRING != null)
		{
			// job_id is captured by the callback, so the returned data is read for the job that
			// started the request.
			Controller.requestResult(new Intent(Intent.ACTION_VIEW, Uri.parse(URL_STRING)), (activity, result) -> {
				if (result.data != null)
				{
					final Uri retrieved_data = result.data.getData();

					if (retrieved_data != null)
					{
						final String uri = retrieved_data.toString();

						// the XML payload starts at the first '<' of the returned uri
						final int index = uri.indexOf('<');
						// If the returned URI has no '<', the whole string is handed to the
						// reader.
						final String data = (index >= 0) ? uri.substring(index) : uri;
						UIMeteringController.evaluate(ZIVReader.read(job_id, data));
					}
				}
			});
		}
	}

	private static String build(String prefix, String data)
	{
		try
		{
			final String encoded_xml_send_data = URLEncoder.encode(data, "utf-8");
			return prefix + encoded_xml_send_data;
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
