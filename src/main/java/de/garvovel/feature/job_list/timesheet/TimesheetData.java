/*
 * Plain data model for the timesheet, converted to and from JSON by Gson. It holds a list of days,
 * each with entries made of a start and an end marker, plus an info text. addMarker alternates
 * between opening and closing an entry on the day of the marker's timestamp.
 */
package de.garvovel.feature.job_list.timesheet;

import android.location.Location;

import de.garvovel.detail.context.field.CDateUtil;
import de.garvovel.msm2.util.date.DateFormat;

import java.util.ArrayList;
import java.util.List;

public class TimesheetData {

	//#######################################################################

	public static class Marker {

		public long timestamp;
		/**
		 * Formatted once with DateFormat.TIMESHEET_ITEM when the marker is created and stored, so
		 * the row view only draws it.
		 */
		public String time_ger;
		public boolean start;
		public double latitude;
		public double longitude;

		public static Marker create(boolean start, long timestamp, Location location) {
			Marker marker = new Marker();
			marker.start = start;
			marker.timestamp = timestamp;
			marker.time_ger = DateFormat.TIMESHEET_ITEM.format(marker.timestamp);
			if (location != null) {
				marker.latitude = location.getLatitude();
				marker.longitude = location.getLongitude();
			}
			return marker;
		}

		public boolean gps() {
			// A marker created without a location keeps both coordinates at 0 and so counts as
			// having no GPS; an exact 0,0 fix is treated the same way.
			return latitude != 0 || longitude != 0;
		}

	}

	//#######################################################################

	public static class Entry {
		public boolean synced;
		public Marker start;
		/**
		 * Null while the entry is still open.
		 */
		public Marker end;
	}

	//#######################################################################

	public static class Day {
		public long timestamp;
		public List<Entry> entries;
	}

	//#######################################################################

	public List<Day> days;
	public String info;

	public TimesheetData.Day ensureDay(long timestamp) {
		// Normalised with CDateUtil.removeTime so all timestamps of one date match a single Day.
		// The lookup is linear, and a missing day is appended.
		timestamp = CDateUtil.removeTime(timestamp);
		if (days == null) {
			days = new ArrayList<>();
		}
		for (Day day : days) {
			if (day.timestamp == timestamp) {
				return day;
			}
		}
		Day day = new Day();
		day.timestamp = timestamp;
		days.add(day);
		return day;
	}

	public void addMarker(Location location) {
		// Uses the location's fix time when a location exists, otherwise the current time.
		long timestamp = location != null ? location.getTime() : System.currentTimeMillis();
		Day day = ensureDay(timestamp);
		if (day.entries == null) {
			day.entries = new ArrayList<>();
		}
		Entry entry = null;
		// Example: if the day's last entry has no end, this marker closes it; otherwise a new
		// entry is started. An entry left open on an earlier date is not closed, because only the
		// marker's own day is checked.
		if (!day.entries.isEmpty()) {
			entry = day.entries.get(day.entries.size() - 1);
			if (entry.end == null) {
				entry.end = Marker.create(false, timestamp, location);
				return;
			}
		}
		entry = new Entry();
		entry.start = Marker.create(true, timestamp, location);
		day.entries.add(entry);
	}

	//#######################################################################

}
