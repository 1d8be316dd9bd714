/*
 * Builds a demo group for a "deparametrization" event with one button and seven other components:
 * two disabled checkboxes, an editable PIN field, three prefilled read-only fields and a time
 * picker. The button's onclick object does not carry any values. It references each of the other
 * components only by the id that id(...) gives for it. excludeFromTest returns true.
 */
package de.garvovel.msm2.gui.detail.test.groups.events;

import de.garvovel.detail.MSMFactory;
import de.garvovel.detail.context.CID;
import de.garvovel.msm2.gui.detail.test.groups.TGroup;

import org.json.JSONException;
import org.json.JSONObject;

public class TDeParam extends TGroup
{
	private interface I
	{
		CID BUTTON = new CID("Start");
		CID STARTED = new CID("Gestartet").disable();
		CID COMPLETED = new CID("Durchgeführt").disable();
		CID PIN = new CID("PIN");
		CID PIN_SRC = new CID("PIN (Quelle)").disable();
		CID VNB = new CID("VNB").disable();
		CID COM = new CID("COM").disable();
		CID TIME = new CID("Uhrzeit");
		
		String NAME = "Deparametrisierung";
		String TIME_PLACEHOLDER = "Bitte Zeitpunkt wählen";
	}
	
	@Override
	protected JSONObject onCreate() throws JSONException
	{
		var zButton = MSMFactory.button(I.BUTTON);
		var zStarted = MSMFactory.checkbox(I.STARTED, false);
		var zCompleted = MSMFactory.checkbox(I.COMPLETED, false);
		var zPIN = MSMFactory.textLine(I.PIN);
		var zPinSrc = MSMFactory.textLine(I.PIN_SRC, "12345678");
		var zVnb = MSMFactory.textLine(I.VNB, "VNB Test Value");
		var zC = MSMFactory.textLine(I.COM, "COM Test Value");
		// The time picker gets a placeholder text and the "{now}" token as its value.
		var zTime = MSMFactory.time(I.TIME, I.TIME_PLACEHOLDER, "{now}", 15);
		// action
		var zDeParam = new JSONObject()
				.put("function", "deparametrization")
				.put("started_switch", id(zStarted))
				.put("complete_switch", id(zCompleted))
				.put("pin_field_id", id(zPIN))
				.put("pin_source", id(zPinSrc))
				.put("vnb_source", id(zVnb))
				.put("com_device", id(zC))
				.put("time_field_id", id(zTime));
		// Each key names the role of a referenced component in the event, for example "pin_source"
		// points at the field prefilled with "12345678".
		zButton.put("events", new JSONObject().put("onclick", zDeParam));
		// All eight components share one section, under a group titled with the literal text
		// "Deparametrisierung".
		return group("Deparametrisierung", section(zButton, zStarted, zCompleted, zPIN, zPinSrc, zVnb, zC, zTime));
	}
	
	@Override
	public boolean excludeFromTest()
	{
		return true;
	}
}
