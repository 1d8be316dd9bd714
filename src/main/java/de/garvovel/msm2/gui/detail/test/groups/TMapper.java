/*
 * Checks mapped and referenced text fields. applyExtras adds a konto entry holding a monteur's
 * first and last name to the injection. onCreate maps those names and a formatted time into
 * disabled lines and copies two of them through value references, and onRun compares what the page
 * shows. The last section joins two input lines into a result line that follows what is typed.
 */
package de.garvovel.msm2.gui.detail.test.groups;

import de.garvovel.detail.MSMFactory;
import de.garvovel.detail.context.CID;
import de.garvovel.msm2.gui.detail.test.TException;
import de.garvovel.msm2.gui.detail.test.context.TContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TMapper extends TGroup {

	@Override
	public void applyExtras(JSONObject injection) throws JSONException {
		// Stored under EXTRA_KEY, the same segment the FIRST_NAME, LAST_NAME and FULL_NAME mapper
		// paths read, so the names asserted in onRun come from here.
		injection.put(I.EXTRA_KEY,
				new JSONObject().put("monteur",
						new JSONObject()
						.put("vorname", I.VALUE_FIRST_NAME)
						.put("nachname", I.VALUE_LAST_NAME)
				)
		);
	}

	@Override
	protected void onRun() throws TException {
		TContext.assertTextValue(I.FIRST_NAME, "Reiner");
		TContext.assertTextValue(I.LAST_NAME, "Zufall");
		TContext.assertTextValue(I.FULL_NAME, "Reiner Zufall");
		// The time is read rather than asserted because it depends on when the page was built; its
		// reference copy must then match it exactly.
		String dateTime = TContext.getText(I.DATE_TIME);
		TContext.assertTextValue(I.FULL_NAME_REF, "Reiner Zufall");
		TContext.assertTextValue(I.DATE_TIME_REF, dateTime);
		TContext.assertTextValue(I.INPUT_A, "");
		TContext.assertTextValue(I.INPUT_B, "");
		// With both inputs empty, the join of empty, ' - ' and empty leaves just the separator;
		// after typing ABC and DEF it becomes ABC - DEF.
		TContext.assertTextValue(I.RESULT, " - ");
		TContext.setText(I.INPUT_A, "ABC");
		TContext.setText(I.INPUT_B, "DEF");
		TContext.assertTextValue(I.RESULT, "ABC - DEF");
	}

	@Override
	protected JSONObject onCreate() throws JSONException {
		//mapper
		JSONObject name0 = MSMFactory.textLine(I.FIRST_NAME);
		JSONObject name1 = MSMFactory.textLine(I.LAST_NAME);
		JSONObject name2 = MSMFactory.textLine(I.FULL_NAME);
		JSONObject name3 = MSMFactory.textLine(I.DATE_TIME);
		JSONObject name4 = MSMFactory.textLine(I.CP_ID);
		// The dmapper array is joined in order: first name, a space, last name.
		name2.put("dmapper", new JSONArray().put("#auftragsZusatz." + I.EXTRA_KEY + ".monteur.vorname").put(" ").put("#auftragsZusatz." + I.EXTRA_KEY + ".monteur.nachname"));
		name3.put("dmapper", new JSONArray().put("{dd.MM.yyyy HH:mm:ss}"));
		//references
		JSONObject name5 = MSMFactory.textLine(I.FULL_NAME_REF).put("valueRef", id(name2));
		JSONObject name6 = MSMFactory.textLine(I.DATE_TIME_REF).put("valueRef", id(name3));
		//input
		JSONObject name7 = MSMFactory.textLine(I.INPUT_A);
		JSONObject name8 = MSMFactory.textLine(I.INPUT_B);
		JSONObject name9 = MSMFactory.textLine(I.RESULT);
		// The two field ids are replaced by the inputs' values while ' - ' stays literal, which is
		// what the RESULT assertions in onRun check.
		name9.put("valueRef", new JSONArray().put(id(name7)).put(" - ").put(id(name8)));
		return group(I.NAME,
			section("Mapper", name0, name1, name2, name3, name4),
			section("Referenzen", name5, name6),
			section("Eingabe", name7, name8, name9)
		);
	}

	//static final
	private interface I {
		String NAME = "Mapper / Referenzen";
		String EXTRA_KEY = "konto";
		String VALUE_FIRST_NAME = "Reiner";
		String VALUE_LAST_NAME = "Zufall";
		String MAPPER_A = "auftragsZusatz." + EXTRA_KEY + ".monteur.vorname";
		String MAPPER_B = "auftragsZusatz." + EXTRA_KEY + ".monteur.nachname";
		String MAPPER_C = "{dd.MM.yyyy HH:mm:ss}";
		String MAPPER_D = "consumptionPointID";
		CID FIRST_NAME = new CID("Vorname:").disable().mapper(MAPPER_A);
		CID LAST_NAME = new CID("Nachname:").disable().mapper(MAPPER_B);
		CID FULL_NAME = new CID("Monteur:").disable();
		CID DATE_TIME = new CID("Zeitpunkt:").disable();
		CID CP_ID = new CID("Verb.-Stelle:").disable().mapper(MAPPER_D);
		CID FULL_NAME_REF = new CID("Monteur:").disable();
		CID DATE_TIME_REF = new CID("Zeitpunkt:").disable();
		CID INPUT_A = new CID("Eingabe A");
		CID INPUT_B = new CID("Eingabe B");
		CID RESULT = new CID("Ergebnis").disable();
	}
}
