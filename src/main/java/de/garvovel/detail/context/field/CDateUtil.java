/*
 * Converts between three date forms: a fixed-layout stored text (year first, with an optional time
 * ending in Z), a day-first display text, and Calendar or millisecond values in the default time
 * zone. Stored text is read by fixed character positions into a six-int array that feeds
 * SimpleDateTime, Calendar and display formatting alike. Months in that array are zero-based, as
 * in Calendar, and are shifted by one only when text is written. Writers return null for years
 * before 1900, which is how an unset date passes through.
 */
package de.garvovel.detail.context.field;

import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.util.date.SimpleDateTime;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CDateUtil
{
	/**
	 * Flags for format. Optional writes the time only when it is non-zero, discard never writes
	 * it, and include always writes it. They are compared by equality, not combined as bits.
	 */
	public static final int FLAG_TIME_OPTIONAL=0x0;
	public static final int FLAG_DISCARD_TIME=0x1;
	public static final int FLAG_INCLUDE_TIME=0x2;
	
	private static final String DISPLAY_FORMAT_DATE="%02d.%02d.%d";
	private static final String DISPLAY_FORMAT_DATE_TIME="%02d.%02d.%d %02d:%02d:%02d";
	
	private static final String FORMAT_DATE="%d-%02d-%02d";
	private static final String FORMAT_DATE_TIME="%d-%02d-%02dT%02d:%02d:%02dZ";
	
	/**
	 * Slots of the array returned by the private parse.
	 */
	private static final int YEAR=0;
	private static final int MONTH=1;
	private static final int DAY=2;
	private static final int HOUR=3;
	private static final int MINUTE=4;
	private static final int SECOND=5;
	
	/**
	 * Round-trips a stored text through parsing and returns its display form and its reformatted
	 * stored form, joined by " | ".
	 */
	public static String test(String value)
	{
		SimpleDateTime dateTime=new SimpleDateTime();
		parse(value,dateTime);
		return formatDisplay(dateTime)+" | "+format(dateTime,0);
	}
	
	public static Calendar getCalendar(long timestamp)
	{
		Calendar calendar=Calendar.getInstance();
		calendar.setTimeInMillis(timestamp);
		return calendar;
	}
	public static Calendar getCalendar(Date date)
	{
		Calendar calendar=Calendar.getInstance();
		calendar.setTime(date);
		return calendar;
	}
	public static Calendar getCurrent()
	{
		return Calendar.getInstance();
	}
	public static Calendar getCurrentDate()
	{
		return removeTime(Calendar.getInstance());
	}
	/**
	 * Changes and returns the given calendar itself rather than a copy.
	 */
	public static Calendar removeTime(Calendar c)
	{
		c.set(Calendar.HOUR_OF_DAY,0);
		c.set(Calendar.MINUTE,0);
		c.set(Calendar.SECOND,0);
		c.set(Calendar.MILLISECOND,0);
		return c;
	}
	public static long removeTime(long timestamp)
	{
		return removeTime(getCalendar(timestamp)).getTimeInMillis();
	}
	public static long getToday()
	{
		return getCurrentDate().getTimeInMillis();
	}
	public static int getCurrentHour()
	{
		return getCurrent().get(Calendar.HOUR_OF_DAY);
	}
	public static boolean equalsDay(Calendar c1,Calendar c2)
	{
		return equals(c1,c2,Calendar.YEAR)
				&&equals(c1,c2,Calendar.MONTH)
				&&equals(c1,c2,Calendar.DAY_OF_MONTH);
	}
	public static boolean equals(Calendar c1,Calendar c2,int field)
	{
		return (c1.get(field)==c2.get(field));
	}
	public static long getTotalMinutesOfDay(Calendar c)
	{
		// For example, 14:30 gives 14*60+30 = 870.
		return c.get(Calendar.HOUR_OF_DAY)*60+c.get(Calendar.MINUTE);
	}
	public static void parse(String source,SimpleDateTime destination)
	{
		int[] values=parse(source);
		if(values!=null)
		{
			destination.year=values[YEAR];
			destination.month=values[MONTH];
			destination.day=values[DAY];
			destination.hour=values[HOUR];
			destination.minute=values[MINUTE];
			destination.second=values[SECOND];
		}
		else
			destination.reset();
	}
	public static long parseTimestamp(String source)
	{
		Calendar calendar= parseCalendar(source);
		// Unparseable input yields 0L, which CDate treats as no default or bound.
		return calendar!=null?calendar.getTimeInMillis():0L;
	}
	public static Calendar parseCalendar(String source)
	{
		int[] values=parse(source);
		if(values!=null)
		{
			// set leaves the milliseconds of the current moment in place, so two calls with the
			// same text can return timestamps that differ by less than one second.
			Calendar calendar=Calendar.getInstance();
			calendar.set(Calendar.YEAR,values[YEAR]);
			calendar.set(Calendar.MONTH,values[MONTH]);
			calendar.set(Calendar.DAY_OF_MONTH,values[DAY]);
			calendar.set(Calendar.HOUR_OF_DAY,values[HOUR]);
			calendar.set(Calendar.MINUTE,values[MINUTE]);
			calendar.set(Calendar.SECOND,values[SECOND]);
			return calendar;
		}
		return null;
	}
	public static String format(SimpleDateTime dateTime,int flags)
	{
		return format(dateTime.year,dateTime.month,dateTime.day,dateTime.hour,dateTime.minute,dateTime.second,flags);
	}
	public static String formatDateOnly(long timestamp)
	{
		Calendar calendar=Calendar.getInstance();
		calendar.setTimeInMillis(timestamp);
		return format(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH),0,0,0,FLAG_DISCARD_TIME);
	}
	public static String format(Calendar calendar,int flags)
	{
		return format(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH),calendar.get(Calendar.HOUR_OF_DAY),calendar.get(Calendar.MINUTE),calendar.get(Calendar.SECOND),flags);
	}
	public static String format(int year,int month,int day,int hour,int minute,int second,int flags)
	{
		// Years below 1900 count as unset and give null. The month is zero-based here, so index 2
		// is written as 03. With flags 0, a time of exactly midnight is dropped.
		if(year>=1900)
			if(flags==FLAG_INCLUDE_TIME||(flags==FLAG_TIME_OPTIONAL&&hasTime(hour,minute,second)))
				return String.format(Locale.GERMANY,FORMAT_DATE_TIME,year,month+1,day,hour,minute,second);
			else
				return String.format(Locale.GERMANY,FORMAT_DATE,year,month+1,day);
		return null;
	}
	public static String formatDisplay(String source)
	{
		int[] values=parse(source);
		if(values!=null)
			return formatDisplay(values[0],values[1],values[2],values[3],values[4],values[5]);
		return null;
	}
	public static String formatDisplay(SimpleDateTime dateTime)
	{
		return formatDisplay(dateTime.year,dateTime.month,dateTime.day,dateTime.hour,dateTime.minute,dateTime.second);
	}
	public static String formatDisplay(int year,int month,int day,int hour,int minute,int second)
	{
		if(year>=1900)
			if(hasTime(hour,minute,second))
				return String.format(Locale.GERMANY,DISPLAY_FORMAT_DATE_TIME,day,month+1,year,hour,minute,second);
			else
				return String.format(Locale.GERMANY,DISPLAY_FORMAT_DATE,day,month+1,year);
		return null;
	}
	private static int[] parse(String source)
	{
		// Expects the layout yyyy-MM-dd, optionally followed by THH:mm:ss. Positions 4, 7, 10, 13
		// and 16 are separators and are never read. Anything under 10 characters, including null,
		// gives null.
		if(source!=null&&source.length()>=10)
		{
			int[] values=new int[6];
			values[YEAR]=Util.parseInt(source,0,4);
			values[MONTH]=parseMonth(source);
			values[DAY]=Util.parseInt(source,8,10);
			values[HOUR]=Util.parseInt(source,11,13);
			values[MINUTE]=Util.parseInt(source,14,16);
			values[SECOND]=Util.parseInt(source,17,19);
			return values;
		}
		return null;
	}
	private static int parseMonth(String value)
	{
		// The month text becomes a zero-based index, and any result below 0 is raised to 0.
		return Math.max(Util.parseInt(value,5,7)-1,0);
	}
	private static boolean hasTime(int hour,int minute,int second)
	{
		// Midnight counts as no time, so a date-only value and one at exactly 00:00:00 format the
		// same.
		return hour!=0||minute!=0||second!=0;
	}
}
