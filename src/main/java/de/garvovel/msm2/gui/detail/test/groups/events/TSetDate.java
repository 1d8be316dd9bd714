/*
 * Builds and tests a time-tracking group. The start button's onclick fills the start field with
 * "set_date". The finish button's onclick lists "set_date" for the end field, then
 * "calculate_duration" into the duration field. onRun presses both buttons 5000 ms apart, checks
 * that all three fields have values, and accepts a duration of 00:00:04 to 00:00:06.
 */
package de.garvovel.msm2.gui.detail.test.groups.events;

import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.MSMFactory;
import de.garvovel.detail.context.CID;
import de.garvovel.msm2.gui.detail.test.TException;
import de.garvovel.msm2.gui.detail.test.groups.TGroup;

import org.json.JSONException;
import org.json.JSONObject;

public class TSetDate extends TGroup
{
	private interface I
	{
		CID START_TIME = new CID("Beginn").disable();
		CID START_BUTTON = new CID("Beginnen");
		CID FINISH_TIME = new CID("Ende").disable();
		CID FINISH_BUTTON = new CID("Beenden");
		CID DURATION = new CID("Dauer").disable();

		String NAME = "Zeiterfassung";
		CID TIME_INFO = new CID();
		String TIME_INFO_TEXT = "In diesem Beispiel wird die Arbeitszeit mit der Event-Funktion \"set_date\" erfasst."
				+ " Und da ein Event mehrere Funktionen beinhalten kann, wird nach Erfassung der zweiten Zeit auch gleich die Zeitdifferenz mit der Funktion \"calculate_duration\" berechnet.";
	}

	@Override
	protected void onRun() throws TException
	{
		pressButton(I.START_BUTTON);
		// The 5000 ms pause gives the duration a known size, and the check below allows one second
		// either way.
		Util.sleep(5000L);	// wait seconds
		pressButton(I.FINISH_BUTTON);

		assertHasValue(I.START_TIME, true);
		assertHasValue(I.FINISH_TIME, true);
		assertHasValue(I.DURATION, true);

		// The duration text must be "h:m:s" with three numeric parts. For example, "00:00:05"
		// splits into 0, 0 and 5 and passes, while "00:01:05" fails because min is 1.
		String value = getText(I.DURATION);
		try
		{
			String[] split = value.split(":");
			int hour = Integer.parseInt(split[0]);
			int min = Integer.parseInt(split[1]);
			int sec = Integer.parseInt(split[2]);
			if ((hour != 0) || (min != 0) || (sec < 4) || (sec > 6))
			{
				throw new TException("expected duration [00:00:05] but got [" + value + "]");
			}
		}
		catch (TException ex)
		{
			throw ex;
		}
		catch (Exception ex)
		{
			throw new TException("invalid format for time duration [" + value + "]");
		}
	}

	@Override
	protected JSONObject onCreate() throws JSONException
	{
		var zTimeInfo = MSMFactory.info(I.TIME_INFO, I.TIME_INFO_TEXT);
		var zTimeStart = MSMFactory.textLine(I.START_TIME);
		var zTimeStartButton = MSMFactory.button(I.START_BUTTON);
		var zTimeEnd = MSMFactory.textLine(I.FINISH_TIME);
		var zTimeEndButton = MSMFactory.button(I.FINISH_BUTTON);
		var zTimeDuration = MSMFactory.textLine(I.DURATION);
		// events
		MSMFactory.setEvents(zTimeStartButton, "onclick", createSetDate(I.START_TIME.uuid, true, true));
		// Both functions are set on one onclick, with set_date for the end field listed before
		// calculate_duration, which reads the start and end fields.
		MSMFactory.setEvents(zTimeEndButton, "onclick", createSetDate(I.FINISH_TIME.uuid, true, true), //
				createCalculateDuration(I.START_TIME.uuid, I.FINISH_TIME.uuid, I.DURATION.uuid) //
		);
		// The duration field is placed before the finish button inside a section titled
		// "Zeiterfassung".
		return group(I.NAME, section("Zeiterfassung", zTimeInfo, zTimeStart, zTimeStartButton, zTimeEnd,
				zTimeDuration, zTimeEndButton));
	}

	/**
	 * pTime selects "datetime" instead of "date", and both callers pass true for override and
	 * time.
	 */
	private static JSONObject createSetDate(String pElementID, boolean pOverride, boolean pTime) throws JSONException
	{
		return new JSONObject()
				.put("function", "set_date")
				.put("override", pOverride)
				.put("format", pTime ? "datetime" : "date")
				.put("data", MSMFactory.array(pElementID));
	}

	/**
	 * The start and end elements are passed as ids, and the result target is the single id in
	 * "data".
	 */
	private JSONObject createCalculateDuration(String pStartElementID, String pEndElementID, String pTimeID)
			throws JSONException
	{
		return new JSONObject()
				.put("function", "calculate_duration")
				.put("start", pStartElementID)
				.put("end", pEndElementID)
				.put("data", MSMFactory.array(pTimeID));
	}
}
