package de.garvovel.detail.control;

import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.context.field.CDateUtil;
import de.garvovel.detail.ui.field.UITime;
import de.garvovel.msm2.gui.dialog.TimePickerContext;

import java.util.Calendar;

public final class UITimeController
{
	
	/**
	 * A start value beginning with this marker means the current time of day; only the first five
	 * characters are the marker.
	 */
	private static final String START_NOW = "{now}";
	
	/**
	 * One shared picker context for all time fields; each click overwrites its minute step and
	 * minimum before showing it.
	 */
	private static final TimePickerContext CONTEXT = new TimePickerContext();
	
	public static void onTimeClick(final UITime time)
	{
		final TimePickerContext context = CONTEXT;
		
		context.setMinuteStep(time.getContext().getMinuteStep());
		// The field's start value becomes the earliest selectable time, e.g. "07:30" allows
		// nothing before 450 minutes.
		context.setMinTotalMinutes(getTotalStartMinutes(time.getContext().getStart()));
		
		context.showForAction((dialog, action) -> {
			if (action.confirm) {
				if (time != null) time.setValue(((TimePickerContext) dialog.context()).getValue());
			}
		});
	}
	
	
	/**
	 * Die Start-Zeit wird als String-Wert übergeben. Die Start-Zeit wird dann benötigt, um die
	 * von der Start-Zeit abhängige Minimal-Zeit in der End-Zeit auswählbar zu machen.<br>
	 * Beispiel: 07:30 Uhr => 7 * 60 + 30 = 450 Minuten
	 * 
	 * Sonderfall: Eine Start-Zeit kann auch als "{now}" spezifiziert sein, dann gilt die aktuelle
	 * Uhrzeit. Weitere Zeichen nach den ersten fünf werden als zusätzliche Minuten addiert.
	 * 
	 * @param start
	 *        Start-Zeit / "07:30"
	 * @return Minimum der End-Zeit in Minuten / "07:30" => 450 Minuten
	 */
	public static int getTotalStartMinutes(String start)
	{
		// Returns 0 (no minimum) for an invalid start or one shorter than five characters.
		int totalStart = 0;
		
		if (Util.valid(start) && start.length() >= 5) {
			int startH;
			int startM;
			
			if (start.startsWith(START_NOW)) { // "{now}" => Start-Zeit ist
				Calendar now = CDateUtil.getCurrent(); // die aktuelle Uhrzeit
				startH = now.get(Calendar.HOUR_OF_DAY);
				startM = now.get(Calendar.MINUTE);
			}
			else {
				startH = Util.parseInt(start, 0, 2);
				startM = Util.parseInt(start, 3, 5);
			}
			
			// Example: "{now}15" at 14:10 gives 14 * 60 + 10 + 15 = 865 minutes.
			totalStart = startH * 60; // 60 je Stunde
			
			// Characters after the first five are added as extra minutes, in both the "{now}" and
			// the "HH:MM" form.
			if (start.length() > 5) {
				totalStart += startM + Util.parseInt(start, 5, start.length());
			}
			else {
				totalStart += startM;
			}
		}
		
		return totalStart;
	}
	
}
