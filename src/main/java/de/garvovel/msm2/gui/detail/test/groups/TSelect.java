/*
 * Builds a selection page that is excluded from test runs: a colored dropdown, radio buttons, a
 * multiselect with a default, and a multiselect of service positions. Info fields follow the
 * selections through CCompare visibility rules. One info shows while the dropdown is empty and
 * another, whose text is built from the choice, while it is set. A hint shows while no radio
 * option is chosen, and a note appears once the preselected option A is removed from the
 * multiselect.
 */
package de.garvovel.msm2.gui.detail.test.groups;

import android.graphics.Color;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.detail.MSMFactory;
import de.garvovel.detail.context.CID;
import de.garvovel.detail.context.verify.CCompare;
import de.garvovel.msm2.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TSelect extends TGroup {

	@Override
	public boolean excludeFromTest() {
		return true;
	}

	@Override
	protected JSONObject onCreate() throws JSONException {
		//dropdown
		JSONObject dropdownOptionA = MSMFactory.selectOption("A", "Rot", Color.RED);
		JSONObject dropdownOptionB = MSMFactory.selectOption("B", "Grün", Color.GREEN);
		JSONObject dropdownOptionC = MSMFactory.selectOption("C", "Blau", Color.BLUE);
		JSONObject dropdown = MSMFactory.dropdown(I.DROPDOWN, null, dropdownOptionA, dropdownOptionB, dropdownOptionC);
		//dropdown ref with null test
		JSONObject nulltest1 = MSMFactory.info(I.NO_COLOR, "Aktuell ist keine Farbe ausgewählt.");
		// NULL here and NOT_NULL below test the same dropdown reference, so exactly one of the two
		// infos is visible at a time.
		nulltest1.put("visible", new JSONObject().put(CCompare.NULL.key, ref(dropdown)));
		//dropdown ref with not null test
		JSONObject nulltest2 = MSMFactory.info(I.COLOR_SET );
		nulltest2.put("visible", new JSONObject().put(CCompare.NOT_NULL.key, ref(dropdown)));
		// The middle entry is the dropdown's id with a .text suffix, placed between two literal
		// sentence parts.
		nulltest2.put("valueRef", new JSONArray().put("Aktuell ist die Farbe '").put(id(dropdown) + ".text").put("' ausgewählt. Dieser Text wird automatisch per Value-Referenz generiert."));
		//radio
		JSONObject radioOptionA = MSMFactory.selectOption("A", "Option A");
		JSONObject radioOptionB = MSMFactory.selectOption("B", "Option B");
		JSONObject radioOptionC = MSMFactory.selectOption("C", "Option C", Color.MAGENTA);
		JSONObject radio = MSMFactory.radio(I.RADIO, radioOptionA, radioOptionB, radioOptionC);
		//radio ref
		JSONObject nulltest3 = MSMFactory.info(I.NO_RADIO, "Dieser Text informiert darüber, dass noch keine Option ausgewählt wurde. Die Angabe ist jedoch optional und nicht zwingend erforderlich.");
		nulltest3.put("visible", new JSONObject().put(CCompare.NULL.key, ref(radio)));
		//multiselect
		JSONObject multiOptionA = MSMFactory.multiselectOption("A", "Vorauswahl");
		JSONObject multiOptionB = MSMFactory.multiselectOption("B", "Auswahl X");
		JSONObject multiOptionC = MSMFactory.multiselectOption("C", "Auswahl Y");
		JSONObject multiselect = MSMFactory.multiselect(I.MULTI, multiOptionA, multiOptionB, multiOptionC);
		//multiselect default values
		MSMFactory.multiselectDefaults(multiselect, "A");
		//multiselect logic
		JSONObject nulltest4 = MSMFactory.info(I.NO_DEFAULT, "Hinweis: Die Vorauswahl wurde entfernt.");
		// Here the field reference is the key and the comparison is nested under it, unlike the
		// flat key-first rules above; with default A set, the note stays hidden until A is
		// deselected.
		nulltest4.put("visible", new JSONObject().put(ref(multiselect), new JSONObject().put(CCompare.NOT_INCLUDES.key, new JSONArray().put("A"))));
		//service positions
		String defaultText = UI.string(R.string.ui_expanded_default);
		JSONObject timeOptionA = MSMFactory.multiselectOption("A", "Einbau", defaultText, 1.0, true);
		JSONObject timeOptionB = MSMFactory.multiselectOption("B", "Ausbau", defaultText, 1.0, false);
		JSONObject timeOptionC = MSMFactory.multiselectOption("C", "Kontrolle", defaultText, 1.0, false);
		JSONObject services = MSMFactory.multiselect(I.SERVICES, timeOptionA, timeOptionB, timeOptionC);

		return group(I.NAME,
			section("Dropdown Select", dropdown, nulltest1, nulltest2),
			section("Radio Buttons", radio, nulltest3),
			section("Multiselect", multiselect, nulltest4),
			section("Leistungspositionen", services)
		);

	}

	//static final
	public interface I {
		String NAME = "Auswahl";
		CID DROPDOWN = new CID("Farbauswahl");
		CID RADIO = new CID("Auswahl");
		CID MULTI = new CID("Multiselect");
		CID SERVICES = new CID("Leistungspositionen");
		CID NO_COLOR = new CID();
		CID COLOR_SET = new CID();
		CID NO_RADIO = new CID();
		CID NO_DEFAULT = new CID();
	}
}
