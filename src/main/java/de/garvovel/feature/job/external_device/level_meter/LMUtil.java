/*
 * Static helpers for presenting level-meter data. They map mobile network codes to operator names,
 * derive command provider names from the radio technology or operator text, turn medium and
 * manufacturer codes into text, and format signal levels. The class also holds the JSON key names
 * and display colours shared by the other level-meter classes. It copies a JSON result into the UI
 * fields named by a field's "copy" change events.
 */
package de.garvovel.feature.job.external_device.level_meter;

import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.control.UIEventUtil;
import de.garvovel.detail.ui.UIField;
import de.garvovel.detail.ui.util.UIUtil;
import de.garvovel.feature.job.external_device.level_meter.util.RAT;

import java.util.List;

import org.json.JSONObject;

public class LMUtil {

    public static final String CMD_PROVIDER_TELEKOM = "Telekom.de";
    public static final String CMD_PROVIDER_VODAFONE = "Vodafone.de";
    public static final String CMD_PROVIDER_TELEFONICA = "Telefonica";
    public static final String CMD_PROVIDER_450_CONNECT = "450Connect";

    public static final int MCC_GERMANY = 262;

    /**
     * Each MNC appears in only one provider, so the order of entries does not change lookups.
     */
    public static final Provider[] PROVIDERS = new Provider[]{
            new Provider("T-mobile", 1, 6, 13, 78),
            new Provider("Vodafone", 2, 4, 9),
            new Provider("Telefonica / O2", 3, 5, 7, 8, 11, 16, 17, 20),
            new Provider("DB Netz", 10),
            new Provider("Lebara", 14),
            new Provider("1&1", 23),
            new Provider("Telco Village", 24),
            new Provider("Truphone", 42),
            new Provider("Lycamobile", 43)
    };

    /**
     * The first provider whose list contains the code wins. An unknown code falls back to its
     * decimal text. For example, 7 gives the third entry's name and 99 gives "99".
     */
    public static String getProviderFromMNC(int mnc) {
        for (Provider provider : PROVIDERS) {
            if (provider.contains(mnc)) {
                return provider.name;
            }
        }
        return String.valueOf(mnc);
    }

    public static String formatDBM(int value) {
        // 255 is treated as no reading and shown as the NO_VALUE placeholder; -85 gives "-85 dBm".
        return value != 255 ? value + " dBm" : Keys.NO_VALUE;
    }

    public static String getCommandProvider(RAT rat, String info) {
        // Both 450 radio technologies map to the same command provider whatever info holds, so
        // info may be null on this path.
        if (rat == RAT.CDMA_450 || rat == RAT.LTE_450) {
            return CMD_PROVIDER_450_CONNECT;
        }
        if (!Util.valid(info)) {
            return null;
        }
        // The substring checks run in this order on the lowercased text, so text that matches two
        // groups gets the earlier group's constant. Text that matches none returns null.
        final String lower = info.toLowerCase();
        if (lower.contains("t-mobile") || lower.contains("telekom")) {
            return CMD_PROVIDER_TELEKOM;
        }
        if (lower.contains("vodafone")) {
            return CMD_PROVIDER_VODAFONE;
        }
        if (lower.contains("telefonica") || lower.contains("e-plus")) {
            return CMD_PROVIDER_TELEFONICA;
        }
        return null;
    }

    /**
     * Codes not listed, such as 16 to 19, 29 to 31 or any negative value, leave medium null.
     */
    public static String getMediumFromDecimal(int value) {
        String medium = null;
        switch (value) {
            case 0:
                medium = "Anderes";
                break;
            case 1:
                medium = "Öl";
                break;
            case 2:
                medium = "Elektrizität";
                break;
            case 3:
                medium = "Gas";
                break;
            case 4:
                medium = "Wärme (Rücklauf)";
                break;
            case 5:
                medium = "Dampf";
                break;
            case 6:
                medium = "Warmwasser";
                break;
            case 7:
                medium = "Wasser";
                break;
            case 8:
                medium = "Heizkostenverteiler";
                break;
            case 9:
                medium = "Pressluft";
                break;
            case 10:
                medium = "Kühlung (Rücklauf)";
                break;
            case 11:
                medium = "Kühlung (Vorlauf)";
                break;
            case 12:
                medium = "Wärme (Vorlauf)";
                break;
            case 13:
                medium = "Wärme/Kühlung";
                break;
            case 14:
                medium = "Bus / System";
                break;
            case 15:
                medium = "Unbekannt";
                break;
            case 20:
                medium = "Heiz-/ Brennwert";
                break;
            case 21:
                medium = "Heißwasser";
                break;
            case 22:
                medium = "Kaltwasser";
                break;
            case 23:
                medium = "Mischwasser";
                break;
            case 24:
                medium = "Druck";
                break;
            case 25:
                medium = "A/D Wandler";
                break;
            case 26:
                medium = "Rauchmelder";
                break;
            case 27:
                medium = "Raumsensor";
                break;
            case 28:
                medium = "Gasdetektor";
                break;
            case 32:
                medium = "Unterbrecher (Elektrizität)";
                break;
            case 33:
                medium = "Ventil";
                break;
            case 37:
                medium = "Anzeige";
                break;
            case 40:
                medium = "Abwasser";
                break;
            case 41:
                medium = "Abfall";
                break;
            case 42:
                medium = "Kohlendioxid";
                break;
        }
        return medium;
    }

    public static String getManufacturerAbbreviationFromDecimal(int input) {
        // Zero or negative input returns null. For 1091: first = 1091 / 1024 = 1, second = (1091 -
        // 1024) / 32 = 2, third = 1091 - 1024 - 64 = 3, which gives "ABC".
        if (input > 0) {
            // three 5-bit letters, each offset by 64 ('A' == 1)
            final int first = input / 1024;
            final int second = (input - (first * 1024)) / 32;
            final int third = input - (first * 1024) - (second * 32);
            return "" + ((char) (first + 64)) + ((char) (second + 64)) + ((char) (third + 64));
        }
        return null;
    }

    /**
     * Reads the values of the field's "copy" on-change events as target names. It writes the whole
     * response, serialised as a JSON string, into those targets within the field's scenario. A
     * null field or response does nothing.
     */
    public static void applyResultToEventTargets(UIField field, JSONObject response) {
        if (field == null || response == null) {
            return;
        }
        final List<String> targets = UIEventUtil.getOnChangeData(field.context.field.getEvents(), "copy");
        UIUtil.applyValue(field.scenario(), targets, response.toString());
    }

    /**
     * JSON field names of level-meter messages, plus NO_VALUE, the placeholder text shown for
     * missing readings.
     */
    public interface Keys {
        String PROTOCOL_VERSION = "protocolVersion";
        String DEVICE = "device";
        String ID = "id";
        String NAME = "name";
        String TYPE = "type";
        String TIMESTAMP = "timestamp";
        String DURATION = "duration";
        String PARAMS = "params";
        String PAYLOAD = "payload";
        String TX_POWER = "txPower";
        String RX_LEVEL = "rxLevel";
        String LINK_MODE = "linkMode";
        String LINK_CHANNEL = "linkChannel";
        String MODE = "mode";
        String RAT = "rat";
        String BAND = "band";
        String PROVIDER = "provider";
        String MNC = "mnc";
        String MCC = "mcc";
        String PAIRS = "pairs";
        String CELLS = "cells";
        String TYPE_COMMAND = "command";
        String NO_VALUE = "k.A.";
    }

    /**
     * Hex RGB colour strings.
     */
    public interface Colors {
        String DEFAULT = "#434b59";
        String GREEN = "#199123";
        String RED = "#c81e1e";
        String YELLOW = "#e6e614";
    }

    public static class Provider {
        public final String name;
        public final int[] mncs;

        Provider(String name, int... mncs) {
            this.name = name;
            this.mncs = mncs;
        }

        /**
         * Linear scan of this provider's codes.
         */
        public boolean contains(int mnc) {
            for (int m : mncs) {
                if (m == mnc) {
                    return true;
                }
            }
            return false;
        }
    }
}
