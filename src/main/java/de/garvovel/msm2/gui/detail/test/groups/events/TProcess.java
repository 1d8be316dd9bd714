/*
 * Builds a demo group with two read-only parameter fields and three buttons, each firing
 * "update_process" with a different process name. createButton attaches the onclick object that
 * createFunction builds. Every function maps the same two fields to the keys "param_a" and
 * "param_b", so the three buttons differ only in the process they name. excludeFromTest returns
 * true.
 */
package de.garvovel.msm2.gui.detail.test.groups.events;

import de.garvovel.detail.MSMFactory;
import de.garvovel.detail.context.CID;
import de.garvovel.msm2.gui.detail.test.groups.TGroup;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TProcess extends TGroup
{
	private interface I
	{
		CID PARAM_A = new CID("Parameter A").disable();
		CID PARAM_B = new CID("Parameter B").disable();
		CID BUTTON_A = new CID("Update Button");
		CID BUTTON_B = new CID("Update Values");
		CID BUTTON_C = new CID("Display Message");
		
		String NAME = "Update Process";
		String INFO = "Beispiel-Event zum Aktualisieren von Prozessen.";
		
		String PROCESS_A = "TestButtonMessage";
		String PROCESS_B = "TestParameters";
		String PROCESS_C = "TestMessage";
	}
	
	@Override
	protected JSONObject onCreate() throws JSONException
	{
		var zInfo = MSMFactory.info(null, I.INFO);
		// The parameter fields start with "Value A - " and "Value B - ".
		var zParamA = MSMFactory.textLine(I.PARAM_A, "Value A - ", null);
		var zParamB = MSMFactory.textLine(I.PARAM_B, "Value B - ", null);
		var zButtonA = createButton(I.BUTTON_A, I.PROCESS_A);
		var zButtonB = createButton(I.BUTTON_B, I.PROCESS_B);
		var zButtonC = createButton(I.BUTTON_C, I.PROCESS_C);
		return group(I.NAME, //
				section(zInfo), //
				section(zParamA, zParamB), //
				section(zButtonA, zButtonB, zButtonC)//
		);
	}
	
	/**
	 * put returns the same JSONObject, so the button itself is returned with its "events" entry
	 * added.
	 */
	private JSONObject createButton(CID pId, String pProcess) throws JSONException
	{
		return MSMFactory
				.button(pId)
				.put("events", new JSONObject()
						.put("onclick", createFunction(pProcess))	//
				);
	}
	
	/**
	 * For example, "TestParameters" gives function "update_process", process "TestParameters" and
	 * the two field/key pairs for PARAM_A and PARAM_B.
	 */
	private JSONObject createFunction(String pProcess) throws JSONException
	{
		return new JSONObject()
				.put("function", "update_process")
				.put("process", pProcess)
				.put("data", new JSONArray()
						.put(new JSONObject().put("field", I.PARAM_A.uuid).put("key", "param_a"))
						.put(new JSONObject().put("field", I.PARAM_B.uuid).put("key", "param_b")));
	}
	
	@Override
	public boolean excludeFromTest()
	{
		return true;
	}
}
