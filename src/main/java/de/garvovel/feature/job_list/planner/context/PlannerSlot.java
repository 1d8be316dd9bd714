/*
 * Turns one day's planner jobs into the ordered rows shown for that day: job slots sorted by
 * start, with the gaps between 07:30 (minute 450) and 20:00 (minute 1200) filled. An editable day
 * fills a gap with selectable 15-minute slots, while a day that is not editable fills it with one
 * plain filler row. create fills the shared SORT list, flags overlaps, then walks the list and
 * fills each gap through insert. When the day is today, insert consults NOW, which setupNow sets,
 * so that time already past becomes a non-selectable row. The static calendar, sort list and NOW
 * are shared across calls.
 */
package de.garvovel.feature.job_list.planner.context;

import de.garvovel.feature.job_list.planner.PlannerConstants;
import de.garvovel.msm2.util.date.SimpleTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PlannerSlot implements PlannerConstants {

	private static final Calendar CALENDAR = Calendar.getInstance();
	private static final SlotComparator COMPARATOR = new SlotComparator();
	private static final List<PlannerSlot> SORT = new ArrayList<PlannerSlot>();
	private static final SimpleTime NOW = new SimpleTime();

	public final int start, end;
	public final String from, to;
	public final CharSequence text;
	public final boolean clickable;
	private boolean overlap, overlapBefore, overlapAfter;

	/**
	 * Gap rows shorter than 15 minutes get no time labels; selectable rows show only their start,
	 * and other rows show start and end.
	 */
	private PlannerSlot(int start, int end, boolean clickable) {
		this.start = start;
		this.end = end;
		this.text = null;
		int duration = end - start;
		if(duration >= 15) {
			this.from = PlannerJob.format(start);
			if(clickable) {
				this.to = null;
			}
			else {
				this.to = PlannerJob.format(end);
			}
		}
		else {
			this.from = null;
			this.to = null;
		}
		this.clickable = clickable;
	}

	private PlannerSlot(PlannerJob job) {
		this.start = job.minutesStart;
		this.end = job.minutesEnd;
		this.from = job.getTimeStart();
		this.to = job.getTimeEnd();
		this.text = job.getText();
		this.clickable = false;
	}

	/**
	 * Rounds the current time up to the next quarter hour, e.g. 10:07 becomes 10:15 and 10:50
	 * becomes 11:00; during hour 23 no rounding happens, so the hour never passes 23.
	 */
	private static void setupNow() {
		Calendar calendar = CALENDAR;
		calendar.setTimeInMillis(System.currentTimeMillis());
		NOW.set(calendar);
		// round to next valid slot
		if(NOW.hour < 23 && NOW.minute % 15 != 0) {
			NOW.minute = (NOW.minute / 15 + 1) * 15;
			if(NOW.minute >= 60) {
				NOW.hour++;
				NOW.minute = 0;
			}
		}
	}

	public static List<PlannerSlot> create(List<PlannerJob> items, boolean today, boolean editable) {
		List<PlannerSlot> result = new ArrayList<PlannerSlot>();
		SORT.clear();

		if(today) {
			setupNow();
		}

		if(items != null && !items.isEmpty()) {
			// setup sorting
			for(PlannerJob item : items) {
				// Entries starting at minute 0 or ending before they start are left out of the
				// day.
				if(item.minutesStart > 0 && item.minutesEnd >= item.minutesStart) {
					SORT.add(new PlannerSlot(item));
				}
			}
			// Sorted by start minute, so each slot is compared with all earlier slots and the
			// gap filling tracks the latest end seen so far.
			Collections.sort(SORT, COMPARATOR);
			// check overlapping
			for(int i = 1; i < SORT.size(); i++) {
				for(int j = 0; j < i; j++) {
					checkOverlap(SORT.get(j), SORT.get(i));
				}
			}
			for(int i = 0; i < SORT.size(); i++) {
				PlannerSlot left = i > 0 ? SORT.get(i - 1) : null;
				PlannerSlot slot = SORT.get(i);
				PlannerSlot right = i < SORT.size() - 1 ? SORT.get(i + 1) : null;

				// A neighbour counts when it overlaps anything, not only this slot, so consecutive
				// overlapping rows can be drawn as joined.
				slot.overlapBefore = slot.overlap && left != null && left.overlap;
				slot.overlapAfter = slot.overlap && right != null && right.overlap;
			}
			// insert fill jobs/slots between 07:30 and 20:00
			for(int i = 0, prevEnd = 0; i < SORT.size(); i++) {
				PlannerSlot slot = SORT.get(i);
				if(i == 0) {
					insert(result, 450, slot.start, editable, today);
				}
				else {
					// The gap starts at the latest end of all previous slots. If that reaches
					// past this slot's start, end <= start and no gap is inserted.
					insert(result, prevEnd, slot.start, editable, today);
				}
				result.add(slot);
				prevEnd = Math.max(prevEnd, slot.end);
				if(i == SORT.size() - 1) {
					// The trailing gap runs from the latest end up to 20:00; nothing is added when
					// a job ends later.
					insert(result, prevEnd, 1200, editable, today);
				}
			}
		}
		else if(editable) {
			// With no jobs, an editable day is a single run of quarter-hour slots from 07:30 to
			// 20:00, and a day that is not editable stays empty.
			insert(result, 450, 1200, true, today);
		}
		return result;
	}

	public boolean isOverlapping() {
		return overlap;
	}

	public boolean isOverlappingBefore() {
		return overlapBefore;
	}

	public boolean isOverlappingAfter() {
		return overlapAfter;
	}

	public SimpleTime getStartTime() {
		return SimpleTime.fromMinutes(start);
	}

	/**
	 * Skips pairs that are already both marked, since marking again changes nothing. The
	 * comparison is strict, so a job ending exactly when the next one starts does not overlap it.
	 */
	private static void checkOverlap(PlannerSlot a, PlannerSlot b) {
		if(a.overlap && b.overlap) {
			return;
		}
		if(a.start < b.end && a.end > b.start) {
			a.overlap = true;
			b.overlap = true;
		}
	}

	/**
	 * The start is rounded up to a quarter hour, and a leftover under 15 minutes is dropped.
	 * Example: the gap 535–600 rounds to 540 and gives 540–555, 555–570, 570–585 and 585–600; on
	 * today with NOW at 570, a filler 540–570 comes first, then two slots.
	 */
	private static void insert(List<PlannerSlot> list, int start, int end, boolean slots, boolean today) {
		if(end <= start) {
			return;
		}
		if(!slots) {
			list.add(new PlannerSlot(start, end, false));
			return;
		}
		int slotStart = getNextTimeSlotMinutes(start);
		slotStart = Math.min(slotStart, end);
		if(end <= slotStart) {
			return;
		}
		if(today) {
			int now = NOW.getTotalMinutes();
			if(now > slotStart) {
				if(now > end) {
					list.add(new PlannerSlot(slotStart, end, false));
					return;
				}
				else if(end - now < 15) {
					list.add(new PlannerSlot(slotStart, end, false));
					return;
				}
				else {
					list.add(new PlannerSlot(slotStart, now, false));
					slotStart = now;
				}
			}
		}
		// create selection slots
		int count = (end - slotStart) / 15;
		for(int i = 0, slotEnd; i < count; i++) {
			slotEnd = slotStart + 15;
			list.add(new PlannerSlot(slotStart, slotEnd, true));
			slotStart = slotEnd;
		}
	}

	private static int getNextTimeSlotMinutes(int totalMinutes) {
		// round to next valid slot
		int hour = totalMinutes / 60;
		int minute = totalMinutes - hour * 60;
		if(minute % 15 != 0) {
			minute = (minute / 15 + 1) * 15;
			if(minute >= 60) {
				hour++;
				minute = 0;
			}
		}
		totalMinutes = hour * 60 + minute;
		return totalMinutes;
	}

	/**
	 * Orders by start minute only; equal starts keep their input order because Collections.sort is
	 * stable.
	 */
	private static class SlotComparator implements Comparator<PlannerSlot> {

		@Override
		public int compare(PlannerSlot lhs, PlannerSlot rhs) {
			return (lhs.start - rhs.start);
		}
	}
}
