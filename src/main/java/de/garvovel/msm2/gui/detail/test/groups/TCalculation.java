/*
 * Tests a calculated field. onCreate builds three number inputs and a calculation whose expression
 * is (A + B) * C over references to those inputs. onRun enters values and checks the field's text
 * against the expected result.
 */
package de.garvovel.msm2.gui.detail.test.groups;

import de.garvovel.detail.MSMFactory;
import de.garvovel.detail.context.CID;
import de.garvovel.msm2.gui.detail.test.TException;

import org.json.JSONException;
import org.json.JSONObject;

public class TCalculation extends TGroup {

    private interface Ids {
        String NAME = "Berechnungen";
        String DESC = "Ergebnis = (A + B) * C";
        String PLACEHOLDER_A = "Eingabe";
        String PLACEHOLDER_B = "Ergebnis";
        CID INFO = new CID("Info");
        CID INPUT_A = new CID("A");
        CID INPUT_B = new CID("B");
        CID INPUT_C = new CID("C");
        CID RESULT = new CID("Ergebnis");
    }

    @Override
    protected void onRun() throws TException {
        // All three values lie in the inputs' range of 1 to 10 and fit the two allowed decimals.
        setText(Ids.INPUT_A, String.valueOf(2.25));
        setText(Ids.INPUT_B, String.valueOf(7.75));
        setText(Ids.INPUT_C, String.valueOf(5.25));

        // Traced: (2.25 + 7.75) * 5.25 = 10 * 5.25 = 52.5.
        final String result = getText(Ids.RESULT);
        // String.valueOf(52.50) gives "52.5", so the field text must be exactly that string.
        final String expected = String.valueOf(52.50).replace(",", ".");

        if(!expected.equals(result)) {
            throw new TException("incorrect calculation, result: [" + result + "] expected: [" + expected + "]");
        }
    }

    @Override
    protected JSONObject onCreate() throws JSONException {
        final JSONObject info = MSMFactory.info(Ids.INFO, Ids.DESC);
        final JSONObject inputA = MSMFactory.number(Ids.INPUT_A, null, Ids.PLACEHOLDER_A, 1., 10., 0.01, 2);
        final JSONObject inputB = MSMFactory.number(Ids.INPUT_B, null, Ids.PLACEHOLDER_A, 1., 10., 0.01, 2);
        final JSONObject inputC = MSMFactory.number(Ids.INPUT_C, null, Ids.PLACEHOLDER_A, 1., 10., 0.01, 2);
        // The expression string is "(" + ref A + "+" + ref B + ")*" + ref C, with the parentheses
        // making the addition happen first.
        final JSONObject result = MSMFactory.calculation(Ids.RESULT, Ids.PLACEHOLDER_B, "(" + calRef(inputA) + "+" + calRef(inputB) + ")*" + calRef(inputC));
        return group(Ids.NAME, section(info), section(inputA, inputB, inputC), section(result));
    }

}
