/*
 * Turns a JSON object whose keys are dates and whose values are arrays of {"time": ...} objects
 * into display items. Each date key is joined with its time string and parsed against the fixed
 * yyyyMMddHHmmss pattern, and entries that fail are dropped. The list is ordered newest first, cut
 * to the newest 32, and only its first item is flagged as latest.
 */
package de.garvovel.feature.job.external_device.esders;

import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.R;
import de.garvovel.msm2.util.date.DateFormat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ESTimestamp implements ESListView.Item
{
	private static final int MAX_ITEMS_PER_LIST = 32;			// only the latest x reports
	private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyyMMddHHmmss", Locale.GERMANY);

	public final long unix;
	public final String rawDate;
	public final String rawTime;
	public final String time;

	private boolean isLatest;

	private ESTimestamp(long unix, String rawDate, String rawTime, String time)
	{
		this.unix = unix;
		this.rawDate = rawDate;
		this.rawTime = rawTime;
		this.time = time;
	}

	/**
	 * Returns null only when the text is not a JSON object; an object with no keys or no parsable
	 * entries gives an empty list. Example: 40 valid entries are sorted by unix in descending
	 * order, the 8 oldest are removed, and index 0 gets isLatest.
	 */
	public static List<ESTimestamp> parse(String json)
	{
		JSONObject base = Util.parseJSON(json);
		if(base == null) return null;

		List<ESTimestamp> list = new ArrayList<>(64);
		final String prefix = Util.string(R.string.es_time_prefix);
		JSONArray dates = base.names();
		// names() is null for an empty object
		if(dates == null) return list;
		for(int i = 0; i < dates.length(); i++)
		{
			String date = dates.optString(i);
			if(date == null) continue;
			JSONArray times = base.optJSONArray(date);
			if(times == null) continue;
			for(int k = 0; k < times.length(); k++)
			{
				ESTimestamp item = parse(date, times.optJSONObject(k), prefix);
				if(item != null) list.add(item);
			}
		}

		Collections.sort(list, (o1, o2) -> Long.compare(o2.unix, o1.unix));
		while(list.size() > MAX_ITEMS_PER_LIST) list.remove(list.size() - 1);
		if(!list.isEmpty()) list.get(0).isLatest = true;
		return list;
	}

	/**
	 * Any exception, including a joined string that does not fit the pattern, yields null so the
	 * caller skips that entry. The label is the localized prefix, a space and the time formatted
	 * by TIME_LONG.
	 */
	private static ESTimestamp parse(String date, JSONObject time, String prefix)
	{
		if(time == null) return null;
		String rawTime = time.optString("time");
		if(rawTime == null) return null;

		try
		{
			long unix = FORMAT.parse(date + rawTime).getTime();
			String label = prefix + " " + DateFormat.TIME_LONG.format(unix);
			return new ESTimestamp(unix, date, rawTime, label);
		}
		catch(Exception e) { return null; }
	}

	public boolean isLatest() { return isLatest; }

	@Override
	public CharSequence getText() { return time; }
}
