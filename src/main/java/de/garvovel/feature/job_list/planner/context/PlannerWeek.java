/*
 * Seven reused PlannerDay cells that make up one calendar week, plus its title. setupCurrent
 * starts at the first day of the current week as the calendar defines it. move shifts from the
 * displayed first day by a number of days. Both refill all seven days from consecutive dates
 * through setupWeek, which also builds the title.
 */
package de.garvovel.feature.job_list.planner.context;

import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.context.field.CDateUtil;
import de.garvovel.feature.job_list.planner.PlannerConstants;
import de.garvovel.msm2.R;
import de.garvovel.msm2.util.date.SimpleDate;

import java.util.Calendar;
import java.util.List;

public class PlannerWeek implements PlannerConstants {

	private final PlannerDay days[];
	private String title;

	public PlannerWeek() {
		this.days = new PlannerDay[7];
		for(int i = 0; i < days.length; i++) {
			days[i] = new PlannerDay();
		}
	}

	public void setupCurrent(List<PlannerJob> items, SimpleDate today) {
		Calendar cal = CDateUtil.getCurrentDate();
		// Setting DAY_OF_WEEK stays in the same week and moves to its first day, which depends on
		// the calendar's locale.
		cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
		setupWeek(cal, items, today);
	}

	/**
	 * Uses a fresh Calendar with only the date fields set; the time of day left from now does not
	 * matter, since only dates are read.
	 */
	public void move(List<PlannerJob> items, int offsetDays, SimpleDate today) {
		SimpleDate date = days[0].getDate();
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, date.year);
		cal.set(Calendar.MONTH, date.month);
		cal.set(Calendar.DAY_OF_MONTH, date.day);
		cal.add(Calendar.DAY_OF_YEAR, offsetDays);
		setupWeek(cal, items, today);
	}

	public PlannerDay getDay(int index) {
		if(index < 0 || index > 6) {
			return null;
		}
		return days[index];
	}

	public String getTitle() {
		return title;
	}

	/**
	 * True when the earliest job date lies before this week's first day.
	 */
	protected boolean isWeekBefore(SimpleDate minDate) {
		return minDate.isLower(days[0].getDate());
	}

	protected boolean isWeekAfter(SimpleDate maxDate) {
		return maxDate.isBigger(days[6].getDate());
	}

	private void setupWeek(Calendar cal, List<PlannerJob> items, SimpleDate today) {
		for(int i = 0; i < 7; i++) {
			days[i].setup(cal, today, items, i);
			cal.add(Calendar.DAY_OF_YEAR, 1);
		}
		// A week that spans a year change gets the title with both years; the week number always
		// comes from the last day.
		int startYear = days[0].getDate().year;
		int endYear = days[6].getDate().year;
		int week = days[6].getWeek();
		if(startYear != endYear) {
			title = Util.string(R.string.planner_week_a, week, startYear, endYear);
		}
		else {
			title = Util.string(R.string.planner_week_b, week, startYear);
		}
	}
}
