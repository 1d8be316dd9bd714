/*
 * Keeps a date field's stored text in step with a parsed SimpleDateTime, so the UI can read and
 * edit the date as display text, a timestamp or year/month/day parts. apply loads the data, parses
 * its value into that mirror, and turns the default, start and end texts into millisecond bounds.
 * Each setter updates both the mirror and the stored text. CDateUtil.format writes that text year
 * first and adds a time part only when the time is non-zero.
 */
package de.garvovel.detail.context.field;

import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.context.CField;
import de.garvovel.detail.context.CSection;
import de.garvovel.detail.ui.UIType;
import de.garvovel.msm2.util.date.DateFormat;
import de.garvovel.msm2.util.date.SimpleDateTime;
import de.garvovel.msm2.work.data.MSMField;
import de.garvovel.msm2.work.data.data.MSMDateData;

import java.util.Date;

public class CDate extends CField
{
	private MSMDateData data;
	/**
	 * Parsed copy of the stored text. It lives as long as the field and is overwritten in place by
	 * each parse or setter.
	 */
	private final SimpleDateTime value=new SimpleDateTime();
	/**
	 * Together with minDate and maxDate, this is derived in apply from the data's default, start
	 * and end texts. Each is 0 when its text is null or shorter than 10 characters.
	 */
	private long defaultMillis;
	private long minDate;
	private long maxDate;
	
	public CDate(CSection section,MSMField field,UIType type)
	{
		super(section,field,type);
		apply(field.getDateData());
	}
	
	@Override
	public boolean hasValue()
	{
		return value.hasDate();
	}
	public String getDisplayValue()
	{
		return CDateUtil.formatDisplay(value);
	}
	public boolean setDisplayValue(String text)
	{
		// Day-first text, as getDisplayValue gives it, is stored as its timestamp. Other text is
		// stored and reparsed only when changed; text shorter than 10 characters, or null, resets
		// value.
		Date date=DateFormat.GERMAN_DATETIME.parse(text);
		if(date==null)
			date=DateFormat.GERMAN_DATE.parse(text);
		if(date!=null)
			return setTimestamp(date.getTime());
		if(Util.changed(text,data.getValue()))
		{
			data.setValue(text);
			CDateUtil.parse(data.getValue(),value);
			return true;
		}
		return false;
	}
	public long getValueMillis()
	{
		return value.getMillis();
	}
	public long getDefaultMillis()
	{
		// A default of 0 or below means none was configured, so the picker starts at the current
		// time.
		if(defaultMillis>0L)
			return defaultMillis;
		return System.currentTimeMillis();
	}
	public long getMinDate()
	{
		return minDate;
	}
	public long getMaxDate()
	{
		return maxDate;
	}
	public String getPlaceholder()
	{
		return data.placeholder;
	}
	public boolean setTimestamp(long timestamp)
	{
		// Equal millis leave the stored text untouched and return false, which lets callers skip
		// change handling.
		if(value.getMillis()!=timestamp)
		{
			value.setMillis(timestamp);
			data.setValue(CDateUtil.format(value,0));
			return true;
		}
		return false;
	}
	public String setDate(int year,int month,int day)
	{
		// Unlike setTimestamp, this notifies the context itself, but only when the stored text
		// actually changes. It returns the display text for the UI to show.
		value.setDate(year,month,day);
		String dateString=CDateUtil.format(value,0);
		if(Util.changed(dateString,data.getValue()))
		{
			data.setValue(dateString);
			notifyContextChanged();
		}
		return getDisplayValue();
	}
	public void apply(MSMDateData data)
	{
		super.apply(data);
		this.data=data;
		// Parsing first means an unparseable stored value resets the mirror, so hasValue follows
		// the new data.
		CDateUtil.parse(data.getValue(),value);
		defaultMillis=CDateUtil.parseTimestamp(this.data.getDefault());
		minDate=CDateUtil.parseTimestamp(this.data.getStart());
		maxDate=CDateUtil.parseTimestamp(this.data.getEnd());
	}
}
