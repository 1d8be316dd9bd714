/*
 * Holds the planner screen's navigation state in one shared instance: the job being planned, the
 * loaded planner jobs, their earliest and latest dates, the displayed week, and the selected day
 * and slot. setup must run first, because it loads the jobs, sets the date bounds, builds the week
 * containing today and resets to week view, and the other methods rely on minDate and maxDate
 * being set. Selecting a day switches to day view and clears the slot, and selecting a slot
 * switches to request view. getSubtitle picks its text from the week, the day, or the day plus the
 * slot start, according to the current state.
 */
package de.garvovel.feature.job_list.planner.context;

import de.garvovel.base.sys.util.Loggable;
import de.garvovel.feature.job_list.planner.PlannerUtil;
import de.garvovel.msm2.db.job.Job;
import de.garvovel.msm2.util.date.SimpleDate;

import java.util.List;

public final class PlannerContext extends Loggable {

	/**
	 * Number of days one week step shifts, passed as a signed offset to PlannerWeek.move.
	 */
	private static final int WEEK_OFFSET = 7;

	/**
	 * The public hub singleton instance.
	 */
	public static final PlannerContext INSTANCE = new PlannerContext();

	public static enum State {
		WEEK_VIEW,
		DAY_VIEW,
		REQUEST_VIEW
	}

	private boolean bookFutileReach;
	private SimpleDate today, minDate, maxDate;
	private final PlannerWeek week = new PlannerWeek();
	private List<PlannerJob> items;
	private PlannerSlot slot;
	private PlannerDay day;
	private State state;
	private Job job;

	public void setup(Job currentJob) {
		job = currentJob;
		state = State.WEEK_VIEW;
		day = null;
		slot = null;
		today = SimpleDate.today();
		items = PlannerJob.get();
		minDate = PlannerUtil.getMinimumDate(items);
		maxDate = PlannerUtil.getMaximumDate(items);
		week.setupCurrent(items, today);
	}

	public boolean inWeekView() {
		return state == State.WEEK_VIEW;
	}

	public boolean inDayView() {
		return state == State.DAY_VIEW;
	}

	public State getState() {
		return state;
	}

	public void setState(State s) {
		state = s;
	}

	/**
	 * True only while a day is selected and the earliest job date lies before it; with no day
	 * selected it is false whatever the bounds.
	 */
	public boolean hasDayBefore() {
		return day != null && minDate.isLower(day.getDate());
	}

	public boolean hasDayAfter() {
		return day != null && maxDate.isBigger(day.getDate());
	}

	/**
	 * Steps back one day; from index 0 the week lookup yields null, so the previous week is loaded
	 * and its last day, index 6, is selected.
	 */
	public void setupDayBefore() {
		if(day != null) {
			int idx = day.getIndex() - 1;
			if((day = week.getDay(idx)) == null) {
				setupPrevWeek();
				idx = 6;
			}
			selectDay(idx);
		}
	}

	/**
	 * Mirror of setupDayBefore: stepping past index 6 loads the next week and selects its first
	 * day.
	 */
	public void setupDayAfter() {
		if(day != null) {
			int idx = day.getIndex() + 1;
			if((day = week.getDay(idx)) == null) {
				setupNextWeek();
				idx = 0;
			}
			selectDay(idx);
		}
	}

	public boolean hasWeekBefore() {
		return week.isWeekBefore(minDate);
	}

	public boolean hasWeekAfter() {
		return week.isWeekAfter(maxDate);
	}

	public void setupPrevWeek() {
		week.move(items, -WEEK_OFFSET, today);
	}

	public void setupNextWeek() {
		week.move(items, +WEEK_OFFSET, today);
	}

	public Job getJob() {
		return job;
	}

	public PlannerWeek getWeek() {
		return week;
	}

	/**
	 * Relies on a selected day in day view and on both a day and a slot in request view; returns
	 * null while state is unset, before setup.
	 */
	public String getSubtitle() {
		if(state == State.WEEK_VIEW) {
			return week.getTitle();
		}
		if(state == State.DAY_VIEW) {
			return day.getTitle();
		}
		if(state == State.REQUEST_VIEW) {
			return day.getTitle() + " - " + slot.from;
		}
		return null;
	}

	public boolean isFutileReachBooked() {
		return bookFutileReach;
	}

	public void setBookFutileReach(boolean bookFutileReach) {
		this.bookFutileReach = bookFutileReach;
	}

	/**
	 * A day is selectable only inside the inclusive range of job dates, e.g. with jobs from
	 * Tuesday to Thursday, that week's Monday and Friday are not selectable.
	 */
	public boolean isSelectable(int index) {
		PlannerDay day = week.getDay(index);
		return day != null && day.getDate().isBiggerOrEqual(minDate) && day.getDate().isLowerOrEqual(maxDate);
	}

	/**
	 * An index outside 0..6 leaves day null and keeps the current state, though the slot is still
	 * cleared.
	 */
	public void selectDay(int index) {
		day = week.getDay(index);
		slot = null;
		if(day != null) {
			state = State.DAY_VIEW;
		}
	}

	/**
	 * Does not check for a selected day, yet getSubtitle in request view reads one.
	 */
	public void selectSlot(PlannerSlot slot) {
		state = State.REQUEST_VIEW;
		this.slot = slot;
	}

	public PlannerDay getSelectedDay() {
		return day;
	}

	public PlannerSlot getSelectedSlot() {
		return slot;
	}
}
