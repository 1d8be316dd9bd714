/*
 * Wraps one SimpleDateFormat per pattern with Locale.GERMANY and a time zone fixed when the enum
 * loads. format and parse lock on that shared formatter, because SimpleDateFormat keeps mutable
 * state between calls. The standardize methods connect to the services layer in both directions.
 * Incoming strings go through DateFormatter.read into the "yyyy-MM-ddTHH:mm:ss+zzzz" shape that
 * DEFAULT_WITH_TIME_ZONE parses. Outgoing strings are formatted first, then DateFormatter.write
 * adds the offset colon. Null or unparseable input yields null.
 */
package de.garvovel.msm2.util.date;

import de.garvovel.base.sys.util.Logger;
import de.garvovel.base.sys.util.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public enum DateFormat {
	GERMAN_DATETIME("dd.MM.yyyy HH:mm:ss"),
	GERMAN_DATE("dd.MM.yyyy"),
	TIME_LONG("HH:mm:ss"),
	TIME_SHORT("HH:mm"),
	JOB_LIST_DATE("EEEE, dd.MM.yyyy"),
	TIMESHEET_DAY("EE dd.MM.yyyy"),
	TIMESHEET_ITEM("HH:mm"),
	LAST_SYNC("dd.MM.yyyy HH:mm:ss"),
	FUTILE_REACH_INFO("dd.MM.yyyy HH:mm"),
	SIGNATURE_DATE("dd_MM_yyyy__HH_mm_ss"),
	GALLERY_DATE("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"),
	SIMPLE("yyyy-MM-dd HH:mm:ss"),
	SIMPLE_DATE("yyyy-MM-dd"),
	DEFAULT_WITH_TIME_ZONE("yyyy-MM-dd'T'HH:mm:ssZ"),
	DEFAULT_UTC("yyyy-MM-dd'T'HH:mm:ss'Z'"),
	/**
	 * The only constant built with utc=true, so it uses the same pattern as DEFAULT_UTC but
	 * computes its fields in UTC.
	 */
	DEFAULT_REAL_UTC("yyyy-MM-dd'T'HH:mm:ss'Z'", true),
	DRAEGER_17("dd.MM.yy HH:mm:ss"),
	DRAEGER_19("dd.MM.yyyy HH:mm:ss"),
	PEGEL_METER_TIMESTAMP("yyyy-MM-dd'T'HH:mm:ss");
	
	/**
	 * An alias for the same instance, so it shares the formatter and its lock.
	 */
	public static final DateFormat ESDERS_TIMESTAMP = PEGEL_METER_TIMESTAMP;
	
	public static Date standardize(String service) {
		// For example, read turns "2020-01-02 03:04:05+01:00" into "2020-01-02T03:04:05+0100". The
		// result is null if parsing fails.
		return DEFAULT_WITH_TIME_ZONE.parse(DateFormatter.read(service));
	}
	
	public static long standardize(String service, long defaultValue) {
		Date date = DEFAULT_WITH_TIME_ZONE.parse(DateFormatter.read(service));
		if(date!=null) {
			return date.getTime();
		} 
		return defaultValue;
	}
	
	/**
	 * Formatiert das Datum entsprechend der API 
	 */
	public static String standardize(Date date) {
		// Formatting gives 24 characters such as "...05+0100", and write inserts ':' at index 22
		// to give "+01:00". A null date stays null.
		return DateFormatter.write(DEFAULT_WITH_TIME_ZONE.format(date));
	}
	
	/**
	 * Fügt einen Doppelpunkt in die Zeitzonendifferenz ein (+0100 -> +01:00).
	 */
	public static String fixTimezoneForAPI(String tmp) {
		if(tmp!=null) {
			// Expects the offset sign five characters from the end. For "...05+0100", index+3
			// lands between "01" and "00".
			int index = tmp.length()-5;
			char c = tmp.charAt(index);
			if(c=='-' || c=='+') {
				StringBuilder sb = new StringBuilder(tmp);
				index+=3;
				sb.insert(index, ':');
				return sb.toString();
			}
		}
		return tmp;
	}
	
	private final SimpleDateFormat format;

	private DateFormat(String pattern) {
		this(pattern, false);
	}
	
	/**
	 * Mit utc lassen sich Strings als UTC formatieren, sonst gilt die Standard-Zeitzone.
	 */
	private DateFormat(String pattern, boolean utc) {
		format = new SimpleDateFormat(pattern, Locale.GERMANY);
		if(utc) {
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
		} else {
			// The default zone is read once, at enum initialisation.
			format.setTimeZone(TimeZone.getDefault());
		}
	}
	
	public String current() {
		return format(System.currentTimeMillis());
	}
	
	public String format(long millis) {
		// Millis of 0 or less are treated as "no value" and give null.
		if(millis>0) {
			synchronized (format) {
				return format.format(millis);
			}
		}	
		return null;
	}
	
	public String format(Date date) {
		if(date!=null) {
			synchronized (format) {
				return format.format(date);
			}
		}	
		return null;
	}
	
	public long getTime(String tmp) {
		Date date = parse(tmp);
		if(date!=null) {
			return date.getTime();
		}
		// Returns 0 for unparseable input, matching format's treatment of 0 as "no value".
		return 0;
	}
	
	public Date parse(String tmp) {
		if(Util.valid(tmp)) {
			synchronized (format) {
				try {
					return format.parse(tmp);
				} catch (ParseException pe) {
					Logger.error(this, pe.getMessage());
				}
			}
		}
		return null;
	}
}
