/*
 * Builds a test group showing three ways a disabled target field takes its value from other fields
 * through a valueRef entry. The first is an $or over three dropdowns that are shown one at a time.
 * The second is an $and joining fixed text with one input, and the third is a plain array joining
 * two inputs with a separator. The class defines no onRun of its own.
 */
package de.garvovel.msm2.gui.detail.test.groups;

import de.garvovel.detail.MSMFactory;
import de.garvovel.detail.context.CID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TValueRef extends TGroup {

	/**
	 * The three targets share the label Target but are separate CID instances; the valueRef
	 * strings refer to sources by uuid, not by label.
	 */
	private interface I {

		String NAME = "Value-Referenzen";

		CID CHOOSER = new CID("Select");
		CID SELECT_A = new CID("1. Select");
		CID SELECT_B = new CID("2. Select");
		CID SELECT_C = new CID("3. Select");
		CID TARGET_A = new CID("Target").disable();

		CID INPUT_A = new CID("Input");
		CID TARGET_B = new CID("Target").disable();

		CID INPUT_B = new CID("Input A");
		CID INPUT_C = new CID("Input B");
		CID TARGET_C = new CID("Target").disable();
	}

	@Override
	protected JSONObject onCreate() throws JSONException {

		// - VISIBILITY -

		final JSONObject info = MSMFactory.info(null, "Das Target erhält seinen Wert aus dem Select-Feld welches aktuell sichtbar ist.");
		// Option ids #1 to #3 match the values createReferencedSelect checks, so picking one shows
		// the select with the matching number.
		final JSONObject chooser = MSMFactory.dropdown(I.CHOOSER, null,
			MSMFactory.selectOption("#1", "Auswahl A"),
			MSMFactory.selectOption("#2", "Auswahl B"),
			MSMFactory.selectOption("#3", "Auswahl C"));

		final JSONObject selectA = createReferencedSelect(I.SELECT_A, 1, 'A');
		final JSONObject selectB = createReferencedSelect(I.SELECT_B, 2, 'B');
		final JSONObject selectC = createReferencedSelect(I.SELECT_C, 3, 'C');

		final JSONObject targetA = MSMFactory.textLine(I.TARGET_A);
		// With the visible flag and an $or over the three selects' .text values, the info text
		// says the target takes the value of the select currently visible; since the chooser holds
		// one value, one select is visible at a time.
		targetA.put("valueRef", new JSONObject()
			.put("flags", "visible")
			.put("$or", new JSONArray()
				.put(I.SELECT_A.uuid + ".text")
				.put(I.SELECT_B.uuid + ".text")
				.put(I.SELECT_C.uuid + ".text")));

		// - AND -

		final JSONObject infoAnd = MSMFactory.info(null,
			"Mit \"$and\" erhält das Target nur den Wert wenn alle Referenzen einen Wert besitzen.");

		final JSONObject inputA = MSMFactory.textLine(I.INPUT_A, null, "Bitte Text eingeben");

		final JSONObject targetB = MSMFactory.textArea(I.TARGET_B, null, "Eingabe fehlt");
		// Literal strings sit between references in the $and array: an input of x gives Präfix [x]
		// Suffix, and per the info text no value is set while the input is empty.
		targetB.put("valueRef", new JSONObject()
			.put("$and", new JSONArray().put("Präfix [").put(I.INPUT_A.uuid).put("] Suffix")));

		// - CONCAT -

		final JSONObject infoConcat = MSMFactory.info(null,
			"Einfache Verkettung mit zwei Eingabefeldern und einem Trennzeichen. " +
			"Das Target erhält den Wert auch wenn nicht alle Referenzen einen Wert besitzen.");

		final JSONObject inputB = MSMFactory.textLine(I.INPUT_B, null, "Bitte Text eingeben");
		final JSONObject inputC = MSMFactory.textLine(I.INPUT_C, null, "Bitte Text eingeben");
		final JSONObject targetC = MSMFactory.textArea(I.TARGET_C, null, "Eingabe fehlt");
		// A bare array with no operator joins its parts: inputs foo and bar give foo, bar, and per
		// the info text a value is set even if one input is empty.
		targetC.put("valueRef", new JSONArray().put(I.INPUT_B.uuid).put(", ").put(I.INPUT_C.uuid));

		return group(I.NAME,
				section("$or mit Visible auf Select-Felder", info, chooser, selectA, selectB, selectC, targetA),
				section("Verknüpfung mit $and", infoAnd, inputA, targetB),
				section("Einfache Verkettung", infoConcat, inputB, inputC, targetC));
	}

	/**
	 * Builds a dropdown whose options are # plus name plus 1 to 3, so name B gives #B1, #B2 and
	 * #B3; its visible condition maps the chooser's reference to # plus option, so select B
	 * appears when the chooser holds #2.
	 */
	private JSONObject createReferencedSelect(CID cid, int option, char name) throws JSONException {
		final JSONObject select = MSMFactory.dropdown(cid, null,
			MSMFactory.selectOption("#" + name + "1", "Option " + name + "1"),
			MSMFactory.selectOption("#" + name + "2", "Option " + name + "2"),
			MSMFactory.selectOption("#" + name + "3", "Option " + name + "3"));
		select.put("visible", new JSONObject().put(ref(I.CHOOSER), "#" + option));
		return select;
	}
}
