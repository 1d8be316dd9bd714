/*
 * Builds a demo group whose button fires an "update_additions" event, which can handle several
 * read-only text fields in one request. onCreate creates the info text, the three fields with a
 * "-" default and the button, then attaches the event to the button's "onclick". It returns the
 * group with the info and the fields in separate sections. excludeFromTest returns true.
 */
package de.garvovel.msm2.gui.detail.test.groups.events;

import de.garvovel.detail.MSMFactory;
import de.garvovel.detail.context.CID;
import de.garvovel.msm2.gui.detail.test.groups.TGroup;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TAdditions extends TGroup
{
	private interface I
	{
		CID BUTTON = new CID("Aktualisieren");
		/**
		 * The three result fields are disabled, so the user sees their values but cannot type into
		 * them.
		 */
		CID FIELD_A = new CID("Feld A").disable();
		CID FIELD_B = new CID("Feld B").disable();
		CID FIELD_C = new CID("Feld C").disable();
		
		String NAME = "Update Additions";
		String INFO = "Beispiel-Event zum Aktualisieren von Auftragszusätzen. Es können dabei mehrere Felder mit einem Request verarbeitet werden." //
				+ "<br/><br/>" //
				+ "<b>Benötigt zur Ausführung eine Auftrags-ID welche im Demo-Szenario nicht vorhanden ist. Daher dient diese Seite nur als Code-Beispiel.</b>";
	}
	
	@Override
	protected JSONObject onCreate() throws JSONException
	{
		var zInfo = MSMFactory.info(null, I.INFO);
		var zButton = MSMFactory.button(I.BUTTON);
		var zA = MSMFactory.textLine(I.FIELD_A, "-", null);
		var zB = MSMFactory.textLine(I.FIELD_B, "-", null);
		var zC = MSMFactory.textLine(I.FIELD_C, "-", null);
		// onclick
		var zOnClick = new JSONObject()
				.put("function", "update_additions")
				.put("data", new JSONArray()
						.put(new JSONObject().put("field", I.FIELD_A.uuid).put("key", "ZNummer"))
						.put(new JSONObject().put("field", I.FIELD_B.uuid).put("key", "ZStand"))
						.put(new JSONObject().put("field", I.FIELD_C.uuid).put("key", "ASubKlassifizierung")))
		;
		// Each data entry pairs a target field's uuid with a key name, for example FIELD_B with
		// "ZStand". The whole function object goes under "onclick" inside the button's "events".
		zButton.put("events", new JSONObject().put("onclick", zOnClick));
		return group(I.NAME, //
				section(zInfo), //
				section(zA, zB, zC, zButton) //
		);
	}
	
	@Override
	public boolean excludeFromTest()
	{
		return true;
	}
}
