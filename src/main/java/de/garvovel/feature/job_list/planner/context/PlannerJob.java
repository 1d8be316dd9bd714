/*
 * Converts stored jobs into flat planner entries, each holding a start date, a minute range within
 * the day, display strings and a fixed-appointment flag. get reads the job overview from JobStore
 * and keeps only jobs whose current date has a start. When the store has no jobs, it returns one
 * shared empty list. getDemo builds entries from a Calendar and a duration instead. Display text
 * and the start and end strings are built on first use and cached per instance. The static
 * Calendar and StringBuilder are shared by all calls, so these methods assume one caller at a
 * time.
 */
package de.garvovel.feature.job_list.planner.context;

import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;

import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.R;
import de.garvovel.msm2.db.job.Job;
import de.garvovel.msm2.db.job.JobStore;
import de.garvovel.msm2.gui.layout.type.RES;
import de.garvovel.msm2.gui.widget.job_list.data.JobListHelper;
import de.garvovel.msm2.util.date.SimpleDate;
import de.garvovel.msm2.util.date.SimpleTime;
import de.garvovel.msm2.work.data.MSMJobDate;
import de.garvovel.msm2.work.data.MSMJobInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class PlannerJob {

	/**
	 * Spans shared by every built text: A colors the fixed-date hint, B the address and C the
	 * name.
	 */
	private static final Object COLOR_SPAN_A = new ForegroundColorSpan(RES.PLANNER_DAY_HINT.color());
	private static final Object COLOR_SPAN_B = new ForegroundColorSpan(RES.PLANNER_DAY_TEXT.color());
	private static final Object COLOR_SPAN_C = new ForegroundColorSpan(RES.PLANNER_DAY_INFO.color());
	private static final Object UNDERLINE_SPAN = new UnderlineSpan();
	private static final Calendar CALENDAR = Calendar.getInstance();
	/**
	 * Returned by get when the store yields no jobs, so callers must not add to it.
	 */
	private static final List<PlannerJob> EMPTY = new ArrayList<PlannerJob>();
	private static final StringBuilder BUILDER = new StringBuilder(128);
	private static final String FIX_DATE = Util.string(R.string.planner_fix_date);

	public final SimpleDate start;
	public final String name, address;
	public final SimpleTime time;
	public final boolean fixed;

	public final int minutesStart, minutesEnd;
	private String timeStart, timeEnd;
	private SpannableString text;

	/**
	 * The minute range counts minutes since midnight, e.g. a start at 08:30 with a duration of 25
	 * gives 510 to 535.
	 */
	private PlannerJob(String _name, String _address, Calendar _start, int _duration, boolean _fixed) {
		int year = _start.get(Calendar.YEAR);
		int month = _start.get(Calendar.MONTH);
		int day = _start.get(Calendar.DAY_OF_MONTH);
		int hour = _start.get(Calendar.HOUR_OF_DAY);
		int minute = _start.get(Calendar.MINUTE);

		// init start date + time
		start = new SimpleDate(year, month, day);
		time = new SimpleTime(hour, minute, 0);

		// copy static infos
		name = _name;
		address = _address;
		fixed = _fixed;

		// setup minute-timeframe
		minutesStart = hour * 60 + minute;
		minutesEnd = minutesStart + _duration;
	}

	/**
	 * The timeframe values are divided by 60 to give minutes since midnight, e.g. 30600 gives 510,
	 * which format shows as 08:30.
	 */
	private PlannerJob(Job job, SimpleDate date) {
		MSMJobInfo info = job.info();
		start = date;
		name = job.name();
		address = JobListHelper.getAddress(job);
		fixed = info.isTerminFix();
		minutesStart = (int)(info.getTimeFrameStart() / 60L);
		minutesEnd = (int)(info.getTimeFrameEnd() / 60L);
		time = SimpleTime.fromMinutes(minutesStart);
	}

	/**
	 * Jobs without a current start date are dropped; if every job is dropped, the result is a new
	 * empty list rather than EMPTY.
	 */
	public static List<PlannerJob> get() {
		List<PlannerJob> result = EMPTY;
		// add application jobs
		List<Job> jobs = JobStore.INSTANCE.getOverview(null);
		if(!jobs.isEmpty()) {
			result = new ArrayList<PlannerJob>(jobs.size());
			for(Job job : jobs) {
				SimpleDate date = getStartDate(job);
				if(date != null) {
					result.add(new PlannerJob(job, date));
				}
			}
		}
		return result;
	}

	/**
	 * Builds sample entries relative to the current time: five on today and two on the previous
	 * day, mixing fixed and non-fixed appointments, all written through the shared CALENDAR.
	 */
	private static List<PlannerJob> getDemo() {
		List<PlannerJob> result = new ArrayList<PlannerJob>();
		Calendar start = CALENDAR;
		start.setTimeInMillis(System.currentTimeMillis());
		// booked job, day 0
		start.set(Calendar.HOUR_OF_DAY, 8);
		start.set(Calendar.MINUTE, 30);
		result.add(new PlannerJob("Zählerwechsel Strom, Musterwerk GmbH, 0000000000 DVBT", "Erika\u00a0M\u00a0Musterfrau, Beispielweg 1, 00001 Musterstadt, Musterland, Telefon: 0000 11 11 11", start, 25, false));
		// fixed job, day 0
		start.set(Calendar.HOUR_OF_DAY, 8);
		start.set(Calendar.MINUTE, 45);
		result.add(new PlannerJob("Zählerwechsel Strom, Musterwerk GmbH, 0000000000 DVBT", "Erika\u00a0M\u00a0Musterfrau, Beispielweg 1, 00001 Musterstadt, Musterland, Telefon: 0000 11 11 11", start, 30, true));
		// fixed job, day 0
		start.set(Calendar.HOUR_OF_DAY, 9);
		start.set(Calendar.MINUTE, 10);
		result.add(new PlannerJob("Zählerwechsel Strom, Musterwerk GmbH, 0000000000 DVBT", "Hans\u00a0B\u00a0Beispiel, Probegasse 2, 00002 Testdorf, Musterland, Telefon: 0000 22 22 22", start, 15, true));
		// booked job, day 0
		start.set(Calendar.HOUR_OF_DAY, 10);
		start.set(Calendar.MINUTE, 40);
		result.add(new PlannerJob("Zählerwechsel Strom, Musterwerk GmbH, 0000000000 DVBT", "Petra\u00a0C\u00a0Probe, Probegasse 3, 00003 Exempelhausen, Musterland, Telefon: 0000 33 33 33", start, 90, false));
		// fixed job, day 0
		start.set(Calendar.HOUR_OF_DAY, 14);
		start.set(Calendar.MINUTE, 15);
		result.add(new PlannerJob("Zählerwechsel Strom, Musterwerk GmbH, 0000000000 DVBT", "Karl\u00a0D\u00a0Muster, Ahornweg 4, 00004 Beispielstadt, Musterland, Telefon: 0000 44 44 44", start, 240, true));
		// booked job, previous day
		start.add(Calendar.DAY_OF_YEAR, -1);
		start.set(Calendar.HOUR_OF_DAY, 9);
		start.set(Calendar.MINUTE, 15);
		result.add(new PlannerJob("Zählerwechsel Strom, Musterwerk GmbH, 0000000000 DVBT", "Anna\u00a0E\u00a0Test, Lindenweg 5, 00005 Probestadt, Musterland, Telefon: 0000 55 55 55", start, 15, false));
		// fixed job, previous day
		start.set(Calendar.HOUR_OF_DAY, 10);
		start.set(Calendar.MINUTE, 0);
		result.add(new PlannerJob("Zählerwechsel Strom, Musterwerk GmbH, 0000000000 DVBT", "Paul\u00a0F\u00a0Exempel, Birkenstraße 6, 00006 Musterdorf, Musterland, Telefon: 0000 66 66 66", start, 30, true));
		return result;
	}

	/**
	 * The layout is an optional fix-date hint, a blank line, the address, a blank line, then the
	 * name. The three index marks bound the spans, so hint, address and name get distinct colors
	 * and the hint is also underlined.
	 */
	public CharSequence getText() {
		if(text == null) {
			StringBuilder sb = BUILDER;
			sb.setLength(0);
			// write fix info
			if(fixed) {
				sb.append(FIX_DATE).append("\n\n");
			}
			// write address
			int startIdx, addrIdx, endIdx;
			startIdx = sb.length();
			sb.append(address).append("\n\n");
			// write name
			addrIdx = sb.length();
			sb.append(name);
			endIdx = sb.length();
			// apply highlights
			text = new SpannableString(sb);
			if(fixed) {
				text.setSpan(COLOR_SPAN_A, 0, startIdx, 0);
				text.setSpan(UNDERLINE_SPAN, 0, startIdx, 0);
			}
			text.setSpan(COLOR_SPAN_B, startIdx, addrIdx, 0);
			text.setSpan(COLOR_SPAN_C, addrIdx, endIdx, 0);
		}
		return text;
	}

	public String getTimeStart() {
		if(timeStart == null) {
			timeStart = format(minutesStart);
		}
		return timeStart;
	}

	public String getTimeEnd() {
		if(timeEnd == null) {
			timeEnd = format(minutesEnd);
		}
		return timeEnd;
	}

	/**
	 * Keeps only the year, month and day of the job's current start; the time of day comes from
	 * the job info instead.
	 */
	private static SimpleDate getStartDate(Job job) {
		if(job != null) {
			MSMJobDate msmDate = job.currentDate();
			if((msmDate != null) && (msmDate.start != null)) {
				final Calendar calendar = CALENDAR;
				calendar.setTime(msmDate.start);
				final SimpleDate date = new SimpleDate();
				date.year = calendar.get(Calendar.YEAR);
				date.month = calendar.get(Calendar.MONTH);
				date.day = calendar.get(Calendar.DAY_OF_MONTH);
				return date;
			}
		}
		return null;
	}

	/**
	 * Splits minutes since midnight into hours and minutes, e.g. 535 gives "08:55"; values of 1440
	 * or more show hours of 24 and up.
	 */
	protected static String format(int minutes) {
		int hours = minutes / 60;
		int mins = minutes - hours * 60;
		return String.format(Locale.GERMANY, "%02d:%02d", hours, mins);
	}
}
