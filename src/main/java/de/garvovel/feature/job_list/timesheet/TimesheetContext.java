/*
 * Holds the timesheet as one lazily loaded TimesheetData, cached in memory and persisted as JSON
 * text in a string property. Each public method takes the instance lock and loads the data through
 * data() when needed. It then reads or changes the data and writes the whole document back with
 * save(). The dialog reads today's markers through getMarkers, and recording goes through insert.
 * The sync task calls getUnsynchronized, marks the entries it uploaded as synced, and then calls
 * removeSynchronized.
 */
package de.garvovel.feature.job_list.timesheet;

import android.location.Location;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import de.garvovel.base.sys.util.Logger;
import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.context.field.CDateUtil;
import de.garvovel.msm2.db.dao.PropertyKey;
import de.garvovel.msm2.db.dao.property.StringProperty;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class TimesheetContext {

	//#######################################################################

	public static final TimesheetContext INSTANCE = new TimesheetContext();

	//=======================================================================

	private final StringProperty property = new StringProperty(PropertyKey.TIMESHEET);

	/**
	 * Cached document. Null means not yet loaded, so data() parses the property on its next use.
	 */
	private TimesheetData data;
	private final Gson gson = new Gson();

	//=======================================================================

	public void reset() {
		// Drops the cache so the next access parses the property again instead of reusing the old
		// in-memory state.
		synchronized (this) {
			property.unload();
			data = null;
		}
	}

	public void clear() {
		synchronized (this) {
			// Nothing is saved when no day list exists. Calling data() here also loads the
			// document, so data is non-null below.
			if (data().days != null) {
				data.days.clear();
				data.info = null;
				save();
			}
		}
	}

	//=======================================================================

	public void getMarkers(List<TimesheetData.Marker> markers, long date) {
		synchronized (this) {
			// Fills the caller's list in place with the start and end marker of each entry, in
			// order, and a null between entries that the dialog draws as a break row. Example: a
			// closed entry followed by an open one gives [start1, end1, null, start2].
			markers.clear();
			// ensureDay adds an empty day to the cache when the date has none; that addition is
			// not saved here.
			TimesheetData.Day day = data().ensureDay(date);
			List<TimesheetData.Entry> entries = day.entries;
			if (entries != null) {
				for (TimesheetData.Entry entry : entries) {
					if (!markers.isEmpty()) {
						markers.add(null);
					}
					markers.add(entry.start);
					if (entry.end != null) {
						markers.add(entry.end);
					}
				}
			}
		}
	}

	public List<TimesheetData.Entry> getUnsynchronized(String[] info) {
		synchronized (this) {
			List<TimesheetData.Day> days = data().days;
			if (days != null) {
				List<TimesheetData.Entry> result = new ArrayList<>(days.size());
				for (TimesheetData.Day day : days) {
					if (day.entries != null) {
						for (TimesheetData.Entry entry : day.entries) {
							// Only closed entries that are not yet synced are returned. They are
							// the live objects from the cache, so setting synced on them changes
							// the cached data.
							if (entry.end != null && !entry.synced) {
								result.add(entry);
							}
						}
					}
				}
				// The info text is handed out through the one-element array. When no day list
				// exists, null is returned and the array is left untouched.
				info[0] = data.info;
				return result;
			} else {
				return null;
			}
		}
	}

	public void removeSynchronized() {
		synchronized (this) {
			List<TimesheetData.Day> days = data().days;
			if (days != null) {
				long today = CDateUtil.getToday();
				boolean changed = false;
				for (Iterator<TimesheetData.Day> iterator = days.iterator(); iterator.hasNext(); ) {
					TimesheetData.Day day = iterator.next();
					// Today's day is always kept. An older day is dropped only when every entry is
					// synced or it has no entries list.
					if (day.timestamp < today) {
						synced:
						{
							if (day.entries != null) {
								for (TimesheetData.Entry entry : day.entries) {
									if (!entry.synced) {
										// An unsynced entry leaves the labelled block and skips
										// removal of this day.
										break synced;
									}
								}
							}
							iterator.remove();
							changed = true;
						}
					}
				}
				if (changed) {
					// Removing days also clears the info text, and both changes are persisted
					// together.
					data.info = null;
					save();
				}
			}
		}
	}

	//=======================================================================

	public void insert(Location location) {
		synchronized (this) {
			data().addMarker(location);
			save();
		}
	}

	public void setTimeManipulationInfo(String info) {
		synchronized (this) {
			TimesheetData data = data();
			// Writes only on a real change, so the whole document is not serialized again for
			// nothing.
			if (Util.changed(data.info, info)) {
				data.info = info;
				save();
			}
		}
	}

	//#######################################################################

	private TimesheetData data() {
		// Stored text that Util.valid rejects or that fails to parse is replaced by an empty
		// document (a parse failure is also logged), so callers never get null.
		if (data == null) {
			String json = property.get();
			if (Util.valid(json)) {
				try {
					data = gson.fromJson(json, TimesheetData.class);
				} catch (JsonSyntaxException x) {
					Logger.error(this, "unable to parse timesheet json: " + x.getMessage());
				}
			}
			if (data == null) {
				data = new TimesheetData();
			}
		}
		return data;
	}

	private void save() {
		if (data != null) {
			// Serializes the entire document on every call; there is no partial update.
			property.set(gson.toJson(data, TimesheetData.class));
		}
	}

	//#######################################################################

}
