/*
 * Uploads closed, unsynced timesheet entries to the timesheet endpoint, one request per entry,
 * then prunes fully synced past days. Each entry becomes an arbeitszeit JSON object with its date,
 * start and end markers and the manipulation flag. Entries the server accepts are marked synced
 * directly on the cached objects before removeSynchronized runs.
 */
package de.garvovel.feature.job_list.timesheet;

import de.garvovel.base.sys.rest.RestTask;
import de.garvovel.base.sys.util.Logger;
import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.work.rest.MSMEndpoint;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class TimesheetHandle extends RestTask {

	private static final SimpleDateFormat DATE = new SimpleDateFormat("yyyy-MM-dd", Locale.GERMANY);
	private static final SimpleDateFormat TIME = new SimpleDateFormat("HH:mm:ss", Locale.GERMANY);

	public static void syncImmediately() {
		// Runs onRun directly on the calling thread.
		new TimesheetHandle().onRun();
	}

	@Override
	protected void onRun() {
		// One-element array used as an output parameter for the stored info text.
		String[] info = new String[] { null };
		List<TimesheetData.Entry> markers = TimesheetContext.INSTANCE.getUnsynchronized(info);
		if (markers != null && !markers.isEmpty()) {
			for (TimesheetData.Entry entry : markers) {
				JSONObject json = toJSON(entry, info[0]);
				if (json != null) {
					send(MSMEndpoint.TIMESHEET, json);
					if (ok()) {
						entry.synced = true;
						// The info text is sent only with the first accepted entry. Example: with
						// info set and two entries both accepted, the second one reports
						// manipulationsverdacht false and has no info.
						if (info[0] != null) {
							info[0] = null;
						}
					}
				}
			}
			TimesheetContext.INSTANCE.removeSynchronized();
		}
	}

	private static JSONObject toJSON(TimesheetData.Entry entry, String info) {
		try {
			JSONObject workday = new JSONObject();
			// The date comes from the start marker alone, even if the end falls on another date.
			workday.put("datum", DATE.format(new Date(entry.start.timestamp)));
			workday.put("start", toJSON(entry.start));
			workday.put("ende", toJSON(entry.end));
			// The flag is true exactly when an info text is sent.
			workday.put("manipulationsverdacht", Util.valid(info));
			if (Util.valid(info)) {
				workday.put("info", info);
			}
			return new JSONObject().put("arbeitszeit", workday);
		} catch (JSONException x) {
			Logger.error(TimesheetHandle.class, x.getMessage());
			return null;
		}
	}

	private static JSONObject toJSON(TimesheetData.Marker marker) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("zeit", TIME.format(new Date(marker.timestamp)));
		// Coordinates are sent as strings; without GPS they are 0.0 and gpsValid is false.
		json.put("latitude", String.valueOf(marker.latitude));
		json.put("longitude", String.valueOf(marker.longitude));
		json.put("gpsValid", marker.gps());
		return json;
	}

}
