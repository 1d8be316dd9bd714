/*
 * Builds and tests a group where a toggle unlocks three address fields. Each field's dmapper path
 * ends in one of the extra keys. Switching the toggle back fires a "rollback" event on onchange
 * that resets the fields. applyExtras puts three fixed values into the extras under those keys.
 * onRun checks those values, unlocks and edits the fields, then switches the toggle again and
 * expects the original values back.
 */
package de.garvovel.msm2.gui.detail.test.groups.events;

import de.garvovel.detail.MSMFactory;
import de.garvovel.detail.context.CID;
import de.garvovel.msm2.gui.detail.test.TException;
import de.garvovel.msm2.gui.detail.test.groups.TGroup;

import org.json.JSONException;
import org.json.JSONObject;

public class TRollback extends TGroup
{
	/**
	 * Keys and values here must stay in step with the dmapper paths in onCreate and the assertions
	 * in onRun. For example, VALUE_B "12345" is expected in ZIP both before editing and after the
	 * rollback.
	 */
	private interface Extra
	{
		String KEY_A = "rollback_extra_street";
		String KEY_B = "rollback_extra_zip";
		String KEY_C = "rollback_extra_city";
		
		String VALUE_A = "Musterstraße 1";
		String VALUE_B = "12345";
		String VALUE_C = "Musterstadt";
	}
	
	private interface I
	{
		CID INFO = new CID();
		CID ENABLE = new CID("Bearbeiten");
		CID STREET = new CID("Straße");
		CID ZIP = new CID("PLZ");
		CID CITY = new CID("Ort");
		
		String NAME = "Rollback";
		String TEXT = "Mit dem Switch kann die Adresse manuell bearbeitet werden." //
				+ " Wird der Switch jedoch wieder auf \"Nein\" gesetzt, werden auch die Felder wieder zurückgesetzt indem ihre D-Mapper erneut ausgeführt werden.";
	}
	
	@Override
	public void applyExtras(JSONObject pExtras) throws JSONException
	{
		// The keys written here are the same ones appended to "auftrag.auftragsZusatz." in
		// onCreate; renaming one side alone breaks the mapping.
		pExtras.put(Extra.KEY_A, Extra.VALUE_A);
		pExtras.put(Extra.KEY_B, Extra.VALUE_B);
		pExtras.put(Extra.KEY_C, Extra.VALUE_C);
	}
	
	@Override
	protected void onRun() throws TException
	{
		// values
		assertTextValue(I.STREET, Extra.VALUE_A);
		assertTextValue(I.ZIP, Extra.VALUE_B);
		assertTextValue(I.CITY, Extra.VALUE_C);
		// disabled
		assertEnabled(I.STREET, false);
		assertEnabled(I.ZIP, false);
		assertEnabled(I.CITY, false);
		// enable editing
		toggleSwitch(I.ENABLE);
		// enabled
		assertEnabled(I.STREET, true);
		assertEnabled(I.ZIP, true);
		assertEnabled(I.CITY, true);
		// change values
		setText(I.STREET, "Beispielweg 2");
		setText(I.ZIP, "54321");
		setText(I.CITY, "Beispielstadt");
		// disable editing, triggers the rollback
		toggleSwitch(I.ENABLE);
		// new values have disappeared
		assertTextValue(I.STREET, Extra.VALUE_A);
		assertTextValue(I.ZIP, Extra.VALUE_B);
		assertTextValue(I.CITY, Extra.VALUE_C);
	}
	
	@Override
	protected JSONObject onCreate() throws JSONException
	{
		var zInfo = MSMFactory.info(I.INFO, I.TEXT);
		var zEnable = MSMFactory.toggle(I.ENABLE, false);
		var zStreet = MSMFactory.textLine(I.STREET);
		var zZip = MSMFactory.textLine(I.ZIP);
		var zCity = MSMFactory.textLine(I.CITY);
		zStreet.put("dmapper", "auftrag.auftragsZusatz." + Extra.KEY_A);
		zZip.put("dmapper", "auftrag.auftragsZusatz." + Extra.KEY_B);
		zCity.put("dmapper", "auftrag.auftragsZusatz." + Extra.KEY_C);
		// enabled
		zStreet.put("enabled", new JSONObject().put(ref(zEnable), true));
		zZip.put("enabled", new JSONObject().put(ref(zEnable), true));
		zCity.put("enabled", new JSONObject().put(ref(zEnable), true));
		// event
		MSMFactory.setEvents(zEnable, "onchange", createRollback(false, id(zStreet), id(zZip), id(zCity)));
		return group(I.NAME, section(zInfo, zEnable, zStreet, zZip, zCity));
	}
	
	private JSONObject createRollback(boolean pValue, String... pIDs) throws JSONException
	{
		// The varargs pIDs become the "data" array through MSMFactory.array.
		return new JSONObject().put("function", "rollback").put("value", pValue).put("data", MSMFactory.array(pIDs));
	}
}
