/*
 * Helpers for field events. They write timestamps into target fields, fill text fields with a
 * duration between two fields, match a switch state against an event's expected value, and pull
 * event definitions and target UUID lists out of JSON. Target fields are looked up by UUID in the
 * current scenario; unknown UUIDs or unsupported field types are skipped without error.
 */
package de.garvovel.detail.control;

import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.MSMKeys;
import de.garvovel.detail.context.field.CDateUtil;
import de.garvovel.detail.ui.UIField;
import de.garvovel.detail.ui.field.UIDate;
import de.garvovel.detail.ui.util.IText;
import de.garvovel.detail.ui.util.UIUtil;
import de.garvovel.msm2.util.date.DateFormat;
import de.garvovel.msm2.util.date.SimpleTime;
import de.garvovel.msm2.work.data.MSMField;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UIEventUtil implements MSMKeys {	
	/**
	 * Writes the current time into every field listed in "data", or clears them when the source is
	 * a switch that is off. With override missing it defaults to true, so existing values are
	 * replaced.
	 */
	public static void setDate(UIField field, JSONObject event) {
		boolean override = event.optBoolean("override", true);
		JSONArray data = event.optJSONArray("data");

		if (data != null) {
			boolean value = UIUtil.isSwitch(field) ? isSwitchSelected(field) : true;
			long millis = value ? System.currentTimeMillis() : 0;
			String format = event.optString("format");

			for (int i = 0; i < data.length(); ++i) {
				setDate(field, data.optString(i), format, millis, override);
			}
		}
	}

	private static final String FORMAT_DATE = "date";
	private static final byte FORMAT_TYPE_DATETIME = 0;
	private static final byte FORMAT_TYPE_DATE = 1;

	/**
	 * Only the exact format "date" strips the time; null, empty or any other format keeps the full
	 * date and time.
	 */
	private static byte getFormatType(String format) {
		return format != null && format.equals(FORMAT_DATE) ? FORMAT_TYPE_DATE : FORMAT_TYPE_DATETIME;
	}

	private static void setDate(UIField field, String uuid, String format, long value, boolean override) {
		UIField source = UIUtil.getFieldFromCurrentScenario(field, uuid);

		if (source != null) {
			byte type = getFormatType(format);

			if (source instanceof UIDate uid) {
				if (canSetTimestamp(value, uid.hasValue(), override)) {
					// Clearing passes 0 through as is; removeTime is applied only to a real
					// timestamp.
					uid.setValue(value > 0 && type == FORMAT_TYPE_DATE ? CDateUtil.removeTime(value) : value);
				}
			} else if (source instanceof IText itf) {
				if (canSetTimestamp(value, itf.hasValue(), override)) {
					if (value > 0) {
						if (type == FORMAT_TYPE_DATE) {
							itf.setValue(DateFormat.GERMAN_DATE.format(value));
						} else {
							itf.setValue(DateFormat.GERMAN_DATETIME.format(value));
						}
					} else {
						itf.setValue(null);
					}
				}
			}
		}
	}

	public static void calculateDuration(UIField field, JSONObject event) {
		long start = getTimestamp(field, event.optString("start"));
		long end = getTimestamp(field, event.optString("end"));

		JSONArray data = event.optJSONArray("data");

		if (data != null) {
			// A missing start reads as 0 and yields null, as does an end before the start. For
			// example, 08:00 to 09:30 gives 5,400,000 ms. A null result still runs the loop, which
			// clears each target text.
			String result = start > 0 && end >= start ? SimpleTime.fromMillis(end - start).toDetailedString() : null;

			for (int i = 0; i < data.length(); ++i) {
				UIField source = UIUtil.getFieldFromCurrentScenario(field, data.optString(i));

				if (source instanceof IText itf) {
					itf.setValue(result);
				}
			}
		}
	}

	/**
	 * Text is parsed only at length 10 (GERMAN_DATE) or 19 (GERMAN_DATETIME); any other length, an
	 * empty text or an unknown field gives 0.
	 */
	private static long getTimestamp(UIField field, String uuid) {
		UIField source = UIUtil.getFieldFromCurrentScenario(field, uuid);

		if (source instanceof UIDate uid) {
			return uid.getMillis();
		} else if (source instanceof IText itf) {
			String data = itf.getValue();

			if (Util.valid(data)) {
				if (data.length() == 10) {
					return DateFormat.GERMAN_DATE.getTime(data);
				} else if (data.length() == 19) {
					return DateFormat.GERMAN_DATETIME.getTime(data);
				}
			}
		}

		return 0;
	}

	/**
	 * An object value compares its "$eq" flag, with a missing flag read as false. A plain boolean
	 * compares directly. A missing value or any other type never matches.
	 */
	public static boolean verify(JSONObject event, boolean enabled) {
		Object value = event.opt("value");
		
		if (value instanceof JSONObject) {
			return ((JSONObject)value).optBoolean("$eq") == enabled;
		} else if (value instanceof Boolean b) {
			return enabled == b;
		}

		return false;
	}

	public static boolean isSwitchSelected(UIField field) {
		return UIUtil.getSwitchValue(field);
	}

	public static List<String> getOnChangeData(JSONObject context, String function) {
		if (context != null && function != null) {
			JSONObject onchange = context.optJSONObject("onchange");

			if (onchange != null && function.equals(onchange.optString("function"))) {
				return getData(onchange);
			}
		}

		return null;
	}

	/**
	 * Blank or invalid entries are dropped, so an array of only blanks gives an empty list; null
	 * only means there was no "data" array.
	 */
	public static List<String> getData(JSONObject event) {
		JSONArray data = event.optJSONArray("data");

		if (data != null) {
			List<String> dataList = new ArrayList<>(data.length());

			for (int i = 0; i < data.length(); ++i) {
				String uuid = data.optString(i);

				if (Util.valid(uuid)) {
					dataList.add(uuid);
				}
			}

			return dataList;
		}

		return null;
	}

	/**
	 * target is cleared first, so stale events from an earlier call never survive. A single object
	 * and an array of objects are both accepted; non-object array entries are skipped.
	 */
	public static boolean getFunctions(MSMField field, String type, List<JSONObject> target) {
		target.clear();

		if (field != null && field.getEvents() != null) {
			Object object = field.getEvents().opt(type);

			if (object instanceof JSONObject) {
				target.add((JSONObject)object);
			} else if (object instanceof JSONArray) {
				JSONArray array = (JSONArray)object;

				target.clear();

				for (int i = 0; i < array.length(); ++i) {
					JSONObject event = array.optJSONObject(i);

					if (event != null) {
						target.add(event);
					}
				}
			}
		}

		return target.size() > 0;
	}

	/**
	 * A timestamp is written when override is on or the field is empty. A clear (value 0) only
	 * happens when override is on and there is something to clear, so with override off a switch
	 * turned off never erases a date.
	 */
	private static boolean canSetTimestamp(long value, boolean hasValue, boolean override) {
		if (value > 0) {
			return override || !hasValue;
		} else {
			return override && hasValue;
		}
	}
}
