/*
 * One day cell of the planner week, reused from week to week. setup fills it from a Calendar
 * positioned on that day, collects the jobs starting on that date and drops the cached slot list,
 * which getSlots then rebuilds lazily from those jobs. A day is editable only while
 * PlannerContext.INSTANCE has a job to plan and the date is today or later.
 */
package de.garvovel.feature.job_list.planner.context;

import de.garvovel.feature.job_list.planner.PlannerUtil;
import de.garvovel.msm2.gui.widget.job_list.data.JobListHelper;
import de.garvovel.msm2.util.date.SimpleDate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class PlannerDay {

	private static final String DATE_FORMAT = "%02d.%02d.%d";

	private final SimpleDate date;
	private final List<PlannerJob> jobs;
	private List<PlannerSlot> slots;
	private boolean editable;
	private boolean today;
	private String text, title;
	private int week, index, weekday;

	public PlannerDay() {
		this.jobs = new ArrayList<PlannerJob>(8);
		this.date = new SimpleDate();
	}

	/**
	 * Reads the calendar but does not advance it; PlannerWeek advances it between days.
	 */
	public void setup(Calendar cal, SimpleDate today, List<PlannerJob> items, int index) {
		date.set(cal);
		this.index = index;
		this.slots = null;

		weekday = cal.get(Calendar.DAY_OF_WEEK);
		week = cal.get(Calendar.WEEK_OF_YEAR);
		// The month is stored zero-based as in Calendar, so 1 is added for display.
		title = String.format(Locale.GERMANY, DATE_FORMAT, date.day, date.month + 1, date.year);
		this.today = today.equals(date);
		if(PlannerContext.INSTANCE.getJob() != null) {
			editable = date.isBiggerOrEqual(today);
		}
		else {
			editable = false;
		}
		jobs.clear();
		for(PlannerJob item : items) {
			if(item.start.equals(date)) {
				jobs.add(item);
			}
		}
		text = PlannerUtil.getPlannedJobsString(jobs.size());
	}

	public int getIndex() {
		return index;
	}

	/**
	 * Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so the index passed is 0 for
	 * Sunday through 6 for Saturday.
	 */
	public String getWeekday() {
		return JobListHelper.getShortWeekday((weekday - 1) % 7);
	}

	public SimpleDate getDate() {
		return date;
	}

	public int getWeek() {
		return week;
	}

	public String getTitle() {
		return title;
	}

	public boolean isToday() {
		return today;
	}

	public String getText() {
		return text;
	}

	public boolean hasJobs() {
		return !jobs.isEmpty();
	}

	public boolean isEditable() {
		return editable;
	}

	/**
	 * Built on first access after setup and kept until the next setup resets it to null.
	 */
	public List<PlannerSlot> getSlots() {
		if(slots == null) {
			slots = PlannerSlot.create(jobs, today, editable);
		}
		return slots;
	}
}
