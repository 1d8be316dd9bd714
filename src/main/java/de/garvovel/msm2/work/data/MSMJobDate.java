/*
 * One appointment of a job, with an id, start, end, status and a flag for user entry. It is read
 * from and written to JSON under the keys id, status, start, ende and userDate, and
 * DateFormat.standardize converts the dates in both directions. Status is the only field that can
 * change after construction, and CURRENT_DATE marks the active appointment.
 */
package de.garvovel.msm2.work.data;

import com.lorvinia.jsonodm.odm.ODMObject;

import de.garvovel.msm2.util.date.DateFormat;
import de.garvovel.msm2.util.date.DateUtil;
import de.garvovel.msm2.work.data.util.AbstractMSMObject;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MSMJobDate extends AbstractMSMObject
{
	/**
	 * Status values: CURRENT_DATE for the active appointment, OTHER_DATE for one that has been
	 * replaced.
	 */
	public static final int CURRENT_DATE = 0, OTHER_DATE = 1;

	private final static String ID = "id", STATUS = "status", START = "start", END = "ende",
			USER_DATE = "userDate";

	public final long id;
	public final Date start, end;
	public final boolean userDate;
	private int status;

	public MSMJobDate(JSONObject dateObj)
	{
		id = dateObj.optLong(ID);
		status = dateObj.optInt(STATUS);
		start = DateFormat.standardize(dateObj.optString(START));
		end = DateFormat.standardize(dateObj.optString(END));
		userDate = dateObj.optBoolean(USER_DATE);
	}

	private MSMJobDate(long id, Date start, Date end, int status, boolean userInput)
	{
		this.id = id;
		this.status = status;
		this.start = start;
		this.end = end;
		userDate = userInput;
	}

	@Override
	public JSONObject toJSON(ODMObject.Config c) throws JSONException
	{
		return new JSONObject().put(ID, id).put(STATUS, status).put(START, DateFormat
				.standardize(start)).put(END, DateFormat.standardize(end)).put(USER_DATE, userDate);
	}

	public static MSMJobDate create(long id, Date start, Date end)
	{
		// A null start yields null, so callers must check the result; a null end is accepted.
		if(start != null) return new MSMJobDate(id, start, end, CURRENT_DATE, true);
		return null;
	}

	public boolean current()
	{
		return status == CURRENT_DATE;
	}

	public void status(int newStatus)
	{
		status = newStatus;
	}

	public int durationMinutes()
	{
		if(start != null && end != null)
		{
			final long s = start.getTime(), e = end.getTime();
			// The result is whole minutes, cut down: a gap of 90 seconds gives 1. A missing date,
			// or an end not after the start, gives 0.
			if(e > s) return (int) ((e - s) / 60000);
		}

		return 0;
	}

	public boolean dateEquals(MSMJobDate other)
	{
		// Only start and end are compared; id, status and userDate are ignored.
		return other != null && DateUtil.equals(start, other.start) && DateUtil
				.equals(end, other.end);
	}

	@Override
	public String toString()
	{
		StringBuilder b = new StringBuilder();

		b.append("id: ").append(id);
		b.append(" status: ").append(status);
		if(start != null) b.append(" start: ").append(DateFormat.SIMPLE.format(start));
		if(end != null) b.append(" ende: ").append(DateFormat.SIMPLE.format(end));

		return b.toString();
	}
}
