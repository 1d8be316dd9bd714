/*
 * Defines a showcase group of formatted inputs and HTML info text with no test steps of its own,
 * marked as excluded from tests. onCreate creates each field through MSMFactory, then attaches a
 * format by storing a CEditFormat name under the "format" data key. Fields whose CID sets a source
 * of barcode, voice, dial_phone or pick_phone add that input channel to a plain text line or area.
 * Two info fields render HTML, and a last section holds date and time pickers.
 */
package de.garvovel.msm2.gui.detail.test.groups;

import de.garvovel.detail.MSMFactory;
import de.garvovel.detail.context.CID;
import de.garvovel.detail.context.field.CEditFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class TFormat extends TGroup {
    private interface I {
        String NAME = "Format / HTML";

        /**
         * Info text describing the DIN 43863-5 layout used by the first text line: 14 characters
         * split into division, manufacturer, production block and serial number positions.
         */
        String TEXT = "<b>DIN 43863\u20135</b><br/><br/>Dieser Standard dient zur einheitlichen Kennzeichnung von Messgeräten. Die Zeichenkette ist dabei immer 14 Zeichen lang.<br/><br/>Pos. 1: Sparte (Zahl)<br/>Pos. 2 bis 4: Herstellerkürzel(Ziffern)<br/>Pos. 5 bis 6: Fabrikationsblock (Zahl)<br/>Pos. 7 bis 14: Seriennummer(Zahl)<br/><br/>Beispiel: <b>7ELS9636042229</b>";

        String HTML_TEXT_A = "Die Hauptgeschäftsstelle der Beispielfirma AG finden Sie unter <a href='https://www.google.com/maps/search/?api=1&query=50.000000000000000,10.000000000000000'>diesen Koordinaten</a>.<br/><br/>Alternativ können Sie <a href='https://www.google.com/maps/search/?api=1&query=50.100000000000000,10.100000000000000'>auch hier</a> je nach Tageszeit einen Ansprechpartner antreffen ;)";

        /**
         * Exercises bold, underline, italic and colored font tags inside an info field.
         */
        String HTML_TEXT_B = "Wichtige Informationen können durch HTML in Info-Feldern hervorgehoben werden. Der Text kann außerdem markiert werden.<br/><br/><b>Text kann 'Fett' markiert werden.</b><br/><br/><u>Text kann unterstreichen werden.</u><br/><br/><i>Text kann kursiv gezeichnet werden.</i><br/><br/><font color='#32a852'>Ebenfalls ist</font> eine unterschiedliche <br/><font color='#bf3966'>farbliche Hervorhebung</font> möglich.</font>";

        String HTML_TITLE = "HTML-Formatierung";
        String DATE_TIME_SECTION = "Datum und Uhrzeit";

        CID INFO = new CID();
        CID INPUT = new CID("Kennzeichnung").required(true);
        CID IBAN = new CID("Bankverbindung").required(true);
        CID ENWAS = new CID("Zählernummer").required(true).source("barcode");
        /**
         * SIM_89 and SIM_9 share a label; only SIM_9 adds barcode input, and their formats differ.
         */
        CID SIM_89 = new CID("SIM-Karten-Nr.").required(true);
        CID SIM_9 = new CID("SIM-Karten-Nr.").required(true).source("barcode");
        CID KIT_13 = new CID("Seriennummer").required(true).source("barcode");
        CID ALPHA = new CID("Zählernummer").required(true).source("barcode");

        CID VOICE = new CID("Spracheingabe").source("voice");

        CID DIAL_PHONE = new CID("Dial Phone").source("dial_phone");

        CID PICK_PHONE = new CID("Pick Phone").source("pick_phone");

        /**
         * CIDs without a label, used for the info fields.
         */
        CID HTML_A = new CID();
        CID HTML_B = new CID();

        CID SET_DATE = new CID("Datum");
        CID SET_TIME = new CID("Uhrzeit");
    }

    @Override
    public boolean excludeFromTest() {
        // Always returns true; the group defines no onRun steps.
        return true;
    }

    @Override
    protected JSONObject onCreate() throws JSONException {
        JSONObject infoText = MSMFactory.info(I.INFO, I.TEXT);

        JSONObject userInput = MSMFactory.textLine(I.INPUT);
        JSONObject iban = MSMFactory.textLine(I.IBAN);
        JSONObject enwas = MSMFactory.textLine(I.ENWAS);
        JSONObject sim89 = MSMFactory.textLine(I.SIM_89);
        JSONObject sim9 = MSMFactory.textLine(I.SIM_9);
        JSONObject kit13 = MSMFactory.textLine(I.KIT_13);
        JSONObject alpha = MSMFactory.textLine(I.ALPHA);

        JSONObject voice = MSMFactory.textArea(I.VOICE);

        JSONObject dialPhone = MSMFactory.textLine(I.DIAL_PHONE);
        JSONObject pickPhone = MSMFactory.textLine(I.PICK_PHONE);

        JSONObject date = MSMFactory.date(I.SET_DATE);
        JSONObject time = MSMFactory.time(I.SET_TIME, null, null, 5);

        // Formats are added after creation under the "format" data key using the enum constant
        // name, so renaming a CEditFormat constant changes the stored string.
        MSMFactory.putData(userInput, "format", CEditFormat.DIN_43863_5.name());
        MSMFactory.putData(iban, "format", CEditFormat.IBAN_DE.name());
        MSMFactory.putData(enwas, "format", CEditFormat.ENWAS_ZNR_6.name());
        MSMFactory.putData(sim89, "format", CEditFormat.SIM_89.name());
        MSMFactory.putData(sim9, "format", CEditFormat.SIM_9.name());
        MSMFactory.putData(kit13, "format", CEditFormat.KIT_SN_13.name());
        MSMFactory.putData(alpha, "format", CEditFormat.ALPHANUMERIC.name());

        JSONObject htmlA = MSMFactory.info(I.HTML_A, I.HTML_TEXT_A);
        JSONObject htmlB = MSMFactory.info(I.HTML_B, I.HTML_TEXT_B);

        // Prefills the dial_phone field so it starts with a number.
        MSMFactory.textValue(dialPhone, "01234-567890");

        // Sections appear in this order: info, formatted inputs, voice and phone inputs, HTML
        // info, date and time.
        return group(I.NAME, section(infoText),
                section(userInput, iban, enwas, sim89, sim9, kit13, alpha),
                section(voice, dialPhone, pickPhone),
                section(I.HTML_TITLE, htmlA, htmlB),
                section(I.DATE_TIME_SECTION, date, time));
    }
}
