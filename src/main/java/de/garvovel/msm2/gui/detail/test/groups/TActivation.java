/*
 * Tests the enabled and visibility conditions. onCreate builds a group with an input section and a
 * visibility section, and onRun edits fields and asserts which info items are shown. Each pair of
 * info items gets the same conditions under AND and NAND, so the test expects exactly one item of
 * each pair to be visible at a time. The range pair checks the number against 2.5 and 7.5. The
 * option pair needs both toggles on and option A selected.
 */
package de.garvovel.msm2.gui.detail.test.groups;

import de.garvovel.detail.MSMFactory;
import de.garvovel.detail.context.CID;
import de.garvovel.detail.context.verify.CLogic;
import de.garvovel.msm2.gui.detail.test.TException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TActivation extends TGroup {

    private interface Ids {
        String NAME = "Eingabe / Sichtbarkeit";
        String OPTION_ID_A = "id_a";
        String OPTION_ID_B = "id_b";
        CID INPUT_TOGGLE = new CID("Eingabe aktivieren");
        CID INPUT_NUMBER = new CID("Eingabe");
        CID INPUT_MISSING = new CID("input_missing");
        CID INPUT_CORRECT = new CID("input_correct");
        CID TOGGLE_A = new CID("Erforderlich (A)");
        CID TOGGLE_B = new CID("Erforderlich (B)");
        CID OPTIONS = new CID("Options");
        CID INCORRECT = new CID("info_incorrect");
        CID CORRECT = new CID("info_correct");
    }

    @Override
    protected void onRun() throws TException {

        // The number starts empty, so the test expects the missing-input info and not the
        // correct-input info.
        assertVisible(Ids.INPUT_MISSING, true);
        assertVisible(Ids.INPUT_CORRECT, false);

        // 5 lies between 2.5 and 7.5, so the test expects the two range infos to swap.
        setText(Ids.INPUT_NUMBER, "5");

        assertVisible(Ids.INPUT_MISSING, false);
        assertVisible(Ids.INPUT_CORRECT, true);

        assertVisible(Ids.INCORRECT, true);
        assertVisible(Ids.CORRECT, false);

        // These three changes meet every part of the option condition, so the settings infos are
        // expected to swap.
        toggleSwitch(Ids.TOGGLE_A, true);
        toggleSwitch(Ids.TOGGLE_B, true);
        setSelectOption(Ids.OPTIONS, Ids.OPTION_ID_A);

        assertVisible(Ids.INCORRECT, false);
        assertVisible(Ids.CORRECT, true);

    }

    @Override
    protected JSONObject onCreate() throws JSONException {
        final JSONObject inputToggle = MSMFactory.toggle(Ids.INPUT_TOGGLE, false);
        final JSONObject inputNumber = MSMFactory.number(Ids.INPUT_NUMBER, null, "Wert zwischen 2.5 und 7.5", 0., 100., 0.1, 1);
        final JSONObject inputMissing = MSMFactory.info(Ids.INPUT_MISSING, "Die Eingabe ist <b><font color='#bf3939'>nicht korrekt</font></b>.");
        final JSONObject inputCorrect = MSMFactory.info(Ids.INPUT_CORRECT, "Die Eingabe ist <u><font color='#32a852'>korrekt</font></u>.");

        // The number input's enabled condition refers to the input toggle being true.
        inputNumber.put("enabled", new JSONObject().put(ref(inputToggle), true));
        inputMissing.put("visible", createRangeValidator(CLogic.NAND));
        inputCorrect.put("visible", createRangeValidator(CLogic.AND));

        final JSONObject toggleA = MSMFactory.toggle(Ids.TOGGLE_A, false);
        final JSONObject toggleB = MSMFactory.toggle(Ids.TOGGLE_B, false);
        final JSONObject optionA = MSMFactory.selectOption(Ids.OPTION_ID_A, "Diese Option muss gesetzt sein.");
        final JSONObject optionB = MSMFactory.selectOption(Ids.OPTION_ID_B, "Diese Option is optional.");
        final JSONObject options = MSMFactory.multiselect(Ids.OPTIONS, optionA, optionB);

        final JSONObject incorrect = MSMFactory.info(Ids.INCORRECT, "Diese Einstellungen sind <b><font color='#bf3939'>nicht korrekt</font></b>.");
        final JSONObject correct = MSMFactory.info(Ids.CORRECT, "Diese Einstellungen sind <u><font color='#32a852'>korrekt</font></u>.");

        incorrect.put("visible", createOptionValidator(CLogic.NAND));
        correct.put("visible", createOptionValidator(CLogic.AND));

        return group(Ids.NAME, section(
            "Eingabe",
            inputToggle,
            inputNumber,
            inputMissing,
            inputCorrect
        ),
        section(
            "Sichtbarkeit",
            toggleA,
            toggleB,
            options,
            incorrect,
            correct
        ));
    }

    private JSONObject createRangeValidator(final CLogic logic) throws JSONException {
        // AND is written as one condition holding both bounds on the same field.
        if(logic == CLogic.AND) {
            return new JSONObject().put(ref(Ids.INPUT_NUMBER), new JSONObject()
                .put("$gte", 2.5)
                .put("$lte", 7.5));
        }
        // Any other logic lists the two bounds as separate conditions in an array under the logic
        // key.
        return new JSONObject().put(logic.key, new JSONArray()
            .put(new JSONObject().put(ref(Ids.INPUT_NUMBER), new JSONObject()
                .put("$gte", 2.5)))
            .put(new JSONObject().put(ref(Ids.INPUT_NUMBER), new JSONObject()
                .put("$lte", 7.5))));
    }

    private JSONObject createOptionValidator(final CLogic logic) throws JSONException {
        // Unlike the range conditions, this puts all three conditions in one object under the
        // logic key, for both AND and NAND.
        return new JSONObject().put(logic.key, new JSONObject()
            .put(ref(Ids.TOGGLE_A), true)
            .put(ref(Ids.TOGGLE_B), true)
            .put(ref(Ids.OPTIONS), Ids.OPTION_ID_A));
    }

}
