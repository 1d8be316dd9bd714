/*
 * Builds a demo group with a numeric device-id field and two buttons that look up details for that
 * id from the device catalog. The buttons use the "device_info" and "device_info.properties" event
 * functions. Neither onclick object contains the id itself; both name the field through
 * I.SOURCE.uuid. excludeFromTest returns true.
 */
package de.garvovel.msm2.gui.detail.test.groups.events;

import de.garvovel.detail.MSMFactory;
import de.garvovel.detail.context.CID;
import de.garvovel.msm2.gui.detail.test.groups.TGroup;

import org.json.JSONException;
import org.json.JSONObject;

public class TDeviceInfo extends TGroup
{
	private interface I
	{
		CID SOURCE = new CID("Geräte-ID");
		CID DEVICE_BUTTON = new CID("Gasgerät anzeigen");
		CID VALUES_BUTTON = new CID("Führungsgrößen anzeigen");
		
		String NAME = "Device Info";
		String INFO = "Event mit dem die Details zu einem bestimmten Gasgerät aus dem Gerätekatalog angezeigt werden können." +//
				" Die Suche erfolgt anhand der Geräte-ID und befindet sich in einem Feld welches im Event referenziert wird.";
	}
	
	@Override
	protected JSONObject onCreate() throws JSONException
	{
		var zInfo = MSMFactory.info(null, I.INFO);
		// The device id field starts with "2", so both buttons have an id to work with before the
		// user enters one.
		var zSource = MSMFactory.number(I.SOURCE, "2", null, 0.0, 0.0, 0.0, 0);
		var zDeviceButton = MSMFactory.button(I.DEVICE_BUTTON);
		var zValuesButton = MSMFactory.button(I.VALUES_BUTTON);
		// create actions
		zDeviceButton.put("events", new JSONObject()
				.put("onclick", new JSONObject()
						.put("function", "device_info")
						.put("device_field", I.SOURCE.uuid)));
		// Only the function name differs between the two events, so changing the SOURCE id changes
		// the field both buttons reference.
		zValuesButton.put("events", new JSONObject()
				.put("onclick", new JSONObject()
						.put("function", "device_info.properties")
						.put("device_field", I.SOURCE.uuid)));
		return group(I.NAME, //
				section(zInfo), //
				section(zSource, zDeviceButton, zValuesButton) //
		);
	}
	
	@Override
	public boolean excludeFromTest()
	{
		return true;
	}
}
