/*
 * Checks a measurement JSON message and keeps it together with a display name and start time, then
 * copies values from it into the fields of the current form group. parse returns null unless the
 * object has device, header and results, and applyToScenario reads only from the stored JSON.
 */
package de.garvovel.feature.job.external_device.esders;

import com.lorvinia.jsonodm.odm.ODMObject;

import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.ui.UIIterator;
import de.garvovel.detail.ui.util.UIUtil;
import de.garvovel.msm2.util.date.DateFormat;

import java.util.Date;

import org.json.JSONObject;

public class ESResult {

	private static final String DEVICE = "device";
	private static final String HEADER = "header";
	private static final String RESULTS = "results";
	private static final String MENU_NAME = "menu_name";
	private static final String TIME_START = "time_start";

	public final String time;
	public final String name;
	public final JSONObject json;

	private ESResult(JSONObject json, String name, String time) {
		this.json = json;
		this.name = name;
		this.time = time;
	}

	public static ESResult parse(String raw) {
		final JSONObject json = Util.parseJSON(raw);

		if (json != null && json.has(DEVICE) && json.has(HEADER) && json.has(RESULTS)) {
			final JSONObject header = json.optJSONObject(HEADER);
			String name = null, time = null; Date date;

			if (header != null) {
				name = header.optString(MENU_NAME);
				time = header.optString(TIME_START);

				if (time != null) {
					date = DateFormat.ESDERS_TIMESTAMP.parse(time);
					// The parsed start time is reformatted for display with each space turned into
					// a comma and space, so "D T" becomes "D, T". An unparsable time becomes null.
					time = date == null ? null : DateFormat.GERMAN_DATETIME.format(date).replace(" ", ", ");
				}
			}

			// A header that is missing or is not an object still gives a result, with name and
			// time null.
			return new ESResult(json, name, time);
		}

		return null;
	}

	public void applyToScenario() {
		UIIterator.iterateCurrentGroup((field, label, mark) -> {

			// Fields are matched by mark. esders.result receives the whole JSON text. Any other
			// esders. mark is looked up by the rest of it as a path, so esders.results.x reads
			// results.x, and a missing path clears the field.
			if (mark != null && mark.startsWith("esders.")) {
				if (mark.equals("esders.result")) {
					UIUtil.setValue(field, json.toString());
				} else {
					final String path = mark.replaceFirst("esders.", "");
					final String[] res = ODMObject.getValue(json, path);

					if (res != null)
						UIUtil.setValue(field, res[0]);
					else
						UIUtil.setValue(field, null);
				}
			}

			return false;
		});
	}

}
