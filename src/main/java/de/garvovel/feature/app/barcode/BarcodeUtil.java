/*
 * Moves barcode scan requests and results through Intents and cleans up scanned values. A caller
 * puts the allowed formats into an Intent with setFormats. The scanning Activity reads them with
 * getFormats, and with getZXingFormats for ZXing. postResult then writes the format name and the
 * raw text and finishes with RESULT_OK, or with RESULT_CANCELED when nothing was scanned. The
 * caller reads both back with getFormat and getValue. prepareScanResult cuts a DIN 43863-5
 * DataMatrix payload down to its meter number.
 */
package de.garvovel.feature.app.barcode;

import android.app.Activity;
import android.content.Intent;

import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.zxing.Result;

import io.belvofen.sdk.barcodeleser.BarcodeFormat;
import io.belvofen.sdk.barcodeleser.BarcodeLeserResult;

import java.util.ArrayList;
import java.util.List;

public class BarcodeUtil {

    private static final String BARCODE_FORMAT = "barcode_format";
    private static final String BARCODE_FORMATS = "barcode_formats";
    private static final String BARCODE_RESULT = "barcode_result";

    private static final String DIN_43863_5_START = "{V1\r\n";
    private static final String DIN_43863_5_END = "\r\n}";
    private static final int METER_NUMBER_LENGTH = 8;

    public static String prepareScanResult(BarcodeLeserResult result) {
        if (result != null) {
            if (isDIN438635(result.barcodeFormat, result.value))
                return extractDIN438635MeterNumber(result.value);
            return result.value;
        }
        return null;
    }

    public static boolean isDIN438635(BarcodeFormat format, String value) {
        // Only DataMatrix results are checked for the DIN layout.
        return format == BarcodeFormat.DATA_MATRIX && hasDIN438635Format(value);
    }

    /**
     * Same reduction as the belvofen variant, for results already mapped to BarcodeFormatX.
     */
    public static String prepareScanResult(BarcodeFormatX format, String value) {
        if (format == BarcodeFormatX.DATA_MATRIX && hasDIN438635Format(value))
            value = extractDIN438635MeterNumber(value);
        return value;
    }

    /*
    A DIN 43863-5 barcode content starts with "{V1\r\n", ends with "\r\n}"
    and must be long enough to hold a meter number.
     */
    public static boolean hasDIN438635Format(String value) {
        // The minimum length is 5 for the start marker, 8 for the meter number and 3 for the end
        // marker, so 16 characters.
        return value != null && value.startsWith(DIN_43863_5_START) && value.endsWith(DIN_43863_5_END) && value.length() >= 3 + DIN_43863_5_START.length() + METER_NUMBER_LENGTH;
    }

    /**
     * For example "{V1\r\nxAA12345678\r\n}" gives "12345678".
     */
    public static String extractDIN438635MeterNumber(String value) {
        // we search for the meter number by ascii code "AA"
        for (int i = 0; i < value.length() - 1; ++i) {
            if (value.charAt(i) == 'A' && value.charAt(i + 1) == 'A') {
                // the ascii code is followed by ascii characters in range 0x21 (!) to 0x7A (z)
                StringBuilder buffer = new StringBuilder();
                for (int k = i + 2; k < value.length(); ++k) {
                    char c = value.charAt(k);
                    // 32 < c < 123 is the range 0x21..0x7A. Space, CR and LF end the number, so in
                    // a DIN payload the run stops at the closing "\r".
                    if (c > 32 && c < 123)
                        buffer.append(c);
                    else
                        return buffer.toString();
                }
            }
        }
        // When no "AA" is followed by a terminated run, the input comes back unchanged.
        return value;
    }

    public static void setFormats(Intent intent, List<BarcodeFormatX> formats) {
        if (formats != null && !formats.isEmpty()) {
            String[] outFormats = new String[formats.size()];
            for (int i = 0; i < formats.size(); ++i) {
                outFormats[i] = formats.get(i).name();
            }
            intent.putExtra(BARCODE_FORMATS, outFormats);
        } else
            intent.putExtra(BARCODE_FORMATS, new String[0]);
    }

    public static List<BarcodeFormatX> getFormats(Intent intent) {
        String[] inFormats = intent != null ? intent.getStringArrayExtra(BARCODE_FORMATS) : null;
        if (inFormats != null && inFormats.length != 0) {
            List<BarcodeFormatX> formats = new ArrayList<BarcodeFormatX>(inFormats.length);
            for (String it : inFormats) {
                try {
                    // Names this enum does not know are skipped.
                    formats.add(BarcodeFormatX.valueOf(it));
                } catch (Exception ignore) {
                }
            }
            if (!formats.isEmpty())
                return formats;
        }
        return null;
    }

    public static List<com.google.zxing.BarcodeFormat> getZXingFormats(List<BarcodeFormatX> formats) {
        if (formats != null && !formats.isEmpty()) {
            List<com.google.zxing.BarcodeFormat> zFormats = new ArrayList<com.google.zxing.BarcodeFormat>(formats.size());
            for (BarcodeFormatX it : formats) {
                if (it.zXingFormat != null)
                    zFormats.add(it.zXingFormat);
            }
            // Returns null when none of the formats has a ZXing counterpart, the same as for an
            // empty input.
            if (!zFormats.isEmpty()) {
                return zFormats;
            }
        }
        return null;
    }

    /**
     * For example [QR_CODE, EAN_13] gives "QR_CODE | EAN_13". BarcodeFormatX.parse accepts this
     * form because it splits on "|" and trims.
     */
    public static String formatList(List<BarcodeFormatX> formats) {
        if (formats != null && !formats.isEmpty()) {
            StringBuilder buffer = new StringBuilder();
            for (BarcodeFormatX it : formats) {
                if (buffer.length() > 0)
                    buffer.append(" | ");
                buffer.append(it);
            }
            return buffer.toString();
        }
        return null;
    }

    public static void postResult(Activity activity, Barcode barcode) {
        // A null barcode counts as a cancelled scan.
        if (barcode != null)
            postResult(activity, BarcodeFormatX.fromMLKitFormat(barcode.getFormat()), barcode.getRawValue());
        else {
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
        }
    }

    public static void postResult(Activity activity, Result result) {
        if (result != null)
            postResult(activity, BarcodeFormatX.fromZXingFormat(result.getBarcodeFormat()), result.getText());
        else {
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
        }
    }

    private static void postResult(Activity activity, BarcodeFormatX format, String rawValue) {
        Intent data = new Intent();
        // The format is stored by its enum name so that getFormat can restore it with valueOf.
        data.putExtra(BARCODE_FORMAT, format.name());
        data.putExtra(BARCODE_RESULT, rawValue);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }

    /**
     * Returns null for a missing extra or an unknown name.
     */
    public static BarcodeFormatX getFormat(Intent intent) {
        String format = intent != null ? intent.getStringExtra(BARCODE_FORMAT) : null;
        if (format != null) {
            try {
                return BarcodeFormatX.valueOf(format);
            } catch (Exception ignore) {
            }
        }
        return null;
    }

    public static String getValue(Intent intent) {
        return intent != null ? intent.getStringExtra(BARCODE_RESULT) : null;
    }
}
