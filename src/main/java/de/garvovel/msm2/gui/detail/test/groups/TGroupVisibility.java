/*
 * Describes two linked pages for checking group visibility. The instance built with main true
 * holds an info, a toggle and a three-option multiselect. The other instance is a page shown only
 * while that toggle is on and the multiselect holds B and C. Both are excluded from test runs and
 * serve only as pages built through getGroup.
 */
package de.garvovel.msm2.gui.detail.test.groups;

import de.garvovel.detail.MSMFactory;
import de.garvovel.detail.context.CID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TGroupVisibility extends TGroup {

	private final boolean main;

	public TGroupVisibility(boolean main) {
		super(String.valueOf(main)); //to guarantee different uuid
		this.main = main;
	}

	@Override
	public boolean excludeFromTest() {
		return true;
	}

	@Override
	public String getTitle() {
		return main ? I.NAME_A : I.NAME_B;
	}

	@Override
	protected JSONObject onCreate() throws JSONException {
		if(main) {
			JSONObject info = MSMFactory.info(I.INFO_A, I.TEXT_A);
			JSONObject toggle = MSMFactory.toggle(I.TOGGLE, false);
			JSONObject a = MSMFactory.multiselectOption("A", "Diese Option wird nicht benötigt.");
			JSONObject b = MSMFactory.multiselectOption("B", "Für die Sichtbarkeit der nächsten Seite muss diese Option ausgewählt sein.");
			JSONObject c = MSMFactory.multiselectOption("C", "Diese Option muss ebenfalls aktiv sein.");
			return group(I.NAME_A, section(info, toggle, MSMFactory.multiselect(I.MULTI, a, b, c)));
		} else {
			JSONObject info = MSMFactory.info(I.INFO_B, I.TEXT_B);
			// TOGGLE and MULTI are static interface constants shared by both instances, so these
			// references point at the fields created on the main page.
			JSONObject visible = new JSONObject()
					.put(ref(I.TOGGLE), true)
					.put(ref(I.MULTI), new JSONArray().put("B").put("C"));
			return group(I.NAME_B, section(info)).put("visible", visible);
		}
	}

	//static final
	private interface I {
		String TEXT_A = "Auf dieser Seite können Sie die Sichtbarkeit der nächsten Seite einstellen.";
		String TEXT_B = "Die Sichtbarkeit dieser Seite ist bedingt durch Eingaben auf der vorherigen Seite. Die Validierung war erfolgreich.";
		String NAME_A = "Gruppen-Sichtbarkeit A";
		String NAME_B = "Gruppen-Sichtbarkeit B";
		CID INFO_A = new CID();
		CID INFO_B = new CID();
		CID TOGGLE = new CID("Sichtbarkeit");
		CID MULTI = new CID();
	}
}
