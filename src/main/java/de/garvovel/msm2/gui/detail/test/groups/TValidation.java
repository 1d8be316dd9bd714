/*
 * Builds a validation test group and then checks it step by step. It covers a required dropdown, a
 * text field limited in length, a text field checked for a prefix, a number bounded by two other
 * number fields, and a text field that must equal another one. onCreate attaches the rules as JSON
 * validate entries with hints. onRun sets values and asserts each field's status after every
 * change, ending with the whole group's status. The private helpers refresh a status before
 * reading it, and on a mismatch they raise a TException naming the field.
 */
package de.garvovel.msm2.gui.detail.test.groups;

import de.garvovel.detail.MSMFactory;
import de.garvovel.detail.context.CField;
import de.garvovel.detail.context.CGroup;
import de.garvovel.detail.context.CID;
import de.garvovel.detail.context.field.CText;
import de.garvovel.detail.ui.UIField;
import de.garvovel.msm2.gui.detail.test.TException;

import org.json.JSONException;
import org.json.JSONObject;

public class TValidation extends TGroup {

	/**
	 * Every field ID here is marked required, which is why each field is expected to be
	 * MISSING_HIGHLIGHT before it gets a value, and why the group starts INCOMPLETE.
	 */
	private interface I {

		String NAME = "Validierung";

		CID SELECT = new CID("Auswahl").required(true);

		String OPTION_ID_A = "id_a";

		String OPTION_ID_B = "id_b";

		CID INPUT_A = new CID("Vorgabe: Länge").required(true);

		CID INPUT_B = new CID("Vorgabe: Präfix").required(true);

		CID NUMBER_MIN = new CID("Min").required(true);

		CID NUMBER_MAX = new CID("Max").required(true);

		CID NUMBER_IN = new CID("Nummer").required(true);

		CID COMPARE_SRC = new CID("Quelle").required(true);

		CID COMPARE_DST = new CID("Ziel").required(true);
	}

	@Override
	protected void onRun() throws TException {

		// - SELECTION -

		assertStatus(CGroup.Status.INCOMPLETE);
		assertStatus(I.SELECT, CField.Status.MISSING_HIGHLIGHT);

		// onCreate gives the select only a hint and no validate rule, so any chosen option makes
		// it VALID; option B is used here.
		setSelectOption(I.SELECT, I.OPTION_ID_B);
		assertStatus(I.SELECT, CField.Status.VALID);

		// - INPUT -

		assertStatus(I.INPUT_A, CField.Status.MISSING_HIGHLIGHT);

		// INPUT_A accepts 10 to 12 characters, per minlength/maxlength. 9 fails, while the bounds
		// 10 and 12 both pass; 13 typed characters are cut to 12 by the field, so they pass too.
		setText(I.INPUT_A, "012345678"); // 9 characters
		assertStatus(I.INPUT_A, CField.Status.INVALID);

		setText(I.INPUT_A, "0123456780123"); // 13 characters, cut to 12
		assertStatus(I.INPUT_A, CField.Status.VALID);

		setText(I.INPUT_A, "0123456789"); // 10 characters
		assertStatus(I.INPUT_A, CField.Status.VALID);

		setText(I.INPUT_A, "012345678901"); // 12 characters
		assertStatus(I.INPUT_A, CField.Status.VALID);

		// - PREFIX -

		assertStatus(I.INPUT_B, CField.Status.MISSING_HIGHLIGHT);

		// The rule #self[0:3] compares the first three characters with abc: 123-456-789 fails on
		// 123, while abc-123-456 passes; no length limit applies to this field.
		setText(I.INPUT_B, "123-456-789");
		assertStatus(I.INPUT_B, CField.Status.INVALID);

		setText(I.INPUT_B, "abc-123-456");
		assertStatus(I.INPUT_B, CField.Status.VALID);

		// - RANGE -

		assertStatus(I.NUMBER_MIN, CField.Status.MISSING_HIGHLIGHT);
		assertStatus(I.NUMBER_MAX, CField.Status.MISSING_HIGHLIGHT);
		assertStatus(I.NUMBER_IN, CField.Status.MISSING_HIGHLIGHT);

		// Min and max are set before the number so its $gte and $lte rules compare against 2 and
		// 8: 1 fails the lower bound, 9 fails the upper, and 5 lies between.
		setText(I.NUMBER_MIN, "2");
		setText(I.NUMBER_MAX, "8");
		setText(I.NUMBER_IN, "1"); // below min
		assertStatus(I.NUMBER_IN, CField.Status.INVALID);

		setText(I.NUMBER_IN, "9"); // above max
		assertStatus(I.NUMBER_IN, CField.Status.INVALID);

		setText(I.NUMBER_IN, "5");
		assertStatus(I.NUMBER_IN, CField.Status.VALID);

		// - COMPARE -

		assertStatus(I.COMPARE_SRC, CField.Status.MISSING_HIGHLIGHT);
		assertStatus(I.COMPARE_DST, CField.Status.MISSING_HIGHLIGHT);

		// Only the destination carries the $eq rule, so the source is VALID once it has text,
		// while lorem ipsum ... differs from it and fails until the exact source text is entered.
		setText(I.COMPARE_SRC, "lorem ipsum dolor");
		setText(I.COMPARE_DST, "lorem ipsum ...");
		assertStatus(I.COMPARE_SRC, CField.Status.VALID);
		assertStatus(I.COMPARE_DST, CField.Status.INVALID);

		setText(I.COMPARE_DST, "lorem ipsum dolor");
		assertStatus(I.COMPARE_DST, CField.Status.VALID);

		// - FINALLY -

		assertStatus(CGroup.Status.VALID);
		getScenario().updateStatus();
	}

	@Override
	protected JSONObject onCreate() throws JSONException {

		// - SELECTION -

		final JSONObject optionA = MSMFactory.selectOption(I.OPTION_ID_A, "Option A");
		final JSONObject optionB = MSMFactory.selectOption(I.OPTION_ID_B, "Option B");

		final JSONObject selection = MSMFactory.dropdown(I.SELECT, null, optionA, optionB);
		selection.put("validatehint", "Die Auswahl aus dem Dropdown wird benötigt.");

		// - INPUT -

		final JSONObject inputA = MSMFactory.textLine(I.INPUT_A, null, "10 bis 12 Zeichen");
		final JSONObject inputB = MSMFactory.textLine(I.INPUT_B, null, "beginnt mit 'abc'");

		// The length limits go straight into the field's data object, unlike the other rules,
		// which go through setValidate.
		inputA.getJSONObject("data").put("minlength", 10);
		inputA.getJSONObject("data").put("maxlength", 12);
		MSMFactory.setValidate(inputB, new JSONObject().put("#self[0:3]", "abc"));

		MSMFactory.setValidateHint(inputA, "Die Eingabe besitzt keine 10 bis 12 Zeichen.");
		MSMFactory.setValidateHint(inputB, "Die Eingabe beginnt nicht mit 'abc'.");

		// - RANGE -

		final JSONObject numberMin = MSMFactory.number(I.NUMBER_MIN, null, "min.", 0.0, 0.0, 0.1, 1);
		final JSONObject numberMax = MSMFactory.number(I.NUMBER_MAX, null, "max.", 0.0, 0.0, 0.1, 1);
		final JSONObject numberIn = MSMFactory.number(I.NUMBER_IN, null, null, 0.0, 0.0, 0.1, 1);

		// ref links the bounds to the other two number fields, so the range follows whatever those
		// fields hold rather than fixed numbers.
		MSMFactory.setValidate(numberIn, new JSONObject().put("$gte", ref(numberMin)).put("$lte", ref(numberMax)));
		MSMFactory.setValidateHint(numberIn, "Der Wert liegt außerhalb des definierten Bereichs.");

		// - COMPARE -

		final JSONObject compareSource = MSMFactory.textLine(I.COMPARE_SRC);
		final JSONObject compareDest = MSMFactory.textLine(I.COMPARE_DST);

		MSMFactory.setValidate(compareDest, new JSONObject().put("$eq", ref(compareSource)));
		MSMFactory.setValidateHint(compareDest, "Der Wert entspricht nicht der Quelle.");

		return group(I.NAME,
			section("Auswahl", selection),
			section("Eingabe", inputA, inputB),
			section("Wertebereich", numberMin, numberMax, numberIn),
			section("Vergleich", compareSource, compareDest));
	}

	/**
	 * updateStatus runs before the context status is read, so the result reflects the text just
	 * set; the error message names the field and, for text contexts, its value.
	 */
	private void assertStatus(CID cid, CField.Status expected) throws TException {
		final UIField field = getField(cid);
		field.updateStatus();
		final CField.Status status = field.getContext().getStatus();
		if (status != expected) throw
			new TException(identify(field.getContext()) + " | expected field status [" + expected + "] but is [" + status + "]");
	}

	private void assertStatus(CGroup.Status expected) throws TException {
		final CGroup.Status status = getCurrentGroupStatus();
		if (status != expected) throw new TException("expected group status [" + expected + "] but is [" + status + "]");
	}

	/**
	 * validateChanges runs before getStatus so the group status takes the latest field edits into
	 * account.
	 */
	private CGroup.Status getCurrentGroupStatus() throws TException {
		final CGroup group = getCurrentGroupContext();
		group.validateChanges();
		return group.getStatus();
	}

	/**
	 * Only CText contexts get their value appended, for example field [X] value [abc]; other
	 * fields show just their name.
	 */
	private String identify(CField field) {
		String info = "field [" + field.name() + "]";
		if (field instanceof CText) info += " value [" + ((CText) field).getValue() + "]";
		return info;
	}
}
