/*
 * Maps barcode format names across three scanner libraries. Each constant carries an ML Kit int
 * flag and, at construction, looks up the belvofen and ZXing enum values with the same name. The
 * static helpers work the other way round: they turn an ML Kit int or a ZXing value back into a
 * constant, OR the ML Kit flags of a list into one mask, and parse a "|"-separated text of names
 * into constants or belvofen formats. Unknown names are skipped instead of throwing, and null
 * means nothing matched.
 */
package de.garvovel.feature.app.barcode;

import com.google.mlkit.vision.barcode.common.Barcode;

import de.garvovel.base.sys.util.Util;

import io.belvofen.sdk.barcodeleser.BarcodeFormat;

import java.util.ArrayList;
import java.util.List;

/**
 * Each constant name must also exist in the belvofen and ZXing BarcodeFormat enums to be mapped
 * there; a missing name leaves that field null instead of failing.
 */
public enum BarcodeFormatX {

    AZTEC(Barcode.FORMAT_AZTEC),
    CODABAR(Barcode.FORMAT_CODABAR),
    CODE_39(Barcode.FORMAT_CODE_39),
    CODE_93(Barcode.FORMAT_CODE_93),
    CODE_128(Barcode.FORMAT_CODE_128),
    DATA_MATRIX(Barcode.FORMAT_DATA_MATRIX),
    EAN_8(Barcode.FORMAT_EAN_8),
    EAN_13(Barcode.FORMAT_EAN_13),
    ITF(Barcode.FORMAT_ITF),
    PDF_417(Barcode.FORMAT_PDF417),
    QR_CODE(Barcode.FORMAT_QR_CODE),
    UPC_A(Barcode.FORMAT_UPC_A),
    UPC_E(Barcode.FORMAT_UPC_E),

    ;

    public final int mlKitFormat;
    /**
     * Holds the belvofen format with the same name, or null when belvofen has none.
     */
    public final BarcodeFormat pixolusFormat;
    public final com.google.zxing.BarcodeFormat zXingFormat;

    BarcodeFormatX(int mlKitFormat) {
        this.mlKitFormat = mlKitFormat;
        this.pixolusFormat = parsePixolusFormat(name());
        this.zXingFormat = parseZXingFormat(name());
    }

    /**
     * Linear search over values(). A value that no single constant carries, such as a combined
     * mask, gives null.
     */
    public static BarcodeFormatX fromMLKitFormat(int format) {
        for (BarcodeFormatX it : values()) {
            if (it.mlKitFormat == format)
                return it;
        }
        return null;
    }

    /**
     * Returns the first constant whose zXingFormat is the same reference as the argument.
     */
    public static BarcodeFormatX fromZXingFormat(com.google.zxing.BarcodeFormat format) {
        for (BarcodeFormatX it : values()) {
            if (it.zXingFormat == format)
                return it;
        }
        return null;
    }

    /**
     * ORs the flags together; a null or empty list gives 0. For example [EAN_8, EAN_13] gives
     * FORMAT_EAN_8 | FORMAT_EAN_13.
     */
    public static int buildCombinedFormat(List<BarcodeFormatX> formats) {
        int retVal = 0;
        if (formats != null) {
            for (BarcodeFormatX format : formats)
                retVal |= format.mlKitFormat;
        }
        return retVal;
    }

    /**
     * Unlike parse, this can return an empty list when none of the parsed formats has a belvofen
     * counterpart.
     */
    public static List<BarcodeFormat> parseBelvofenFormats(String formats) {
        List<BarcodeFormatX> parsed = parse(formats);
        if (parsed != null && !parsed.isEmpty()) {
            List<BarcodeFormat> belvofenFormats = new ArrayList<BarcodeFormat>(parsed.size());
            for (BarcodeFormatX it : parsed) {
                if (it.pixolusFormat != null)
                    belvofenFormats.add(it.pixolusFormat);
            }
            return belvofenFormats;
        }
        return null;
    }

    public static List<BarcodeFormatX> parse(String formats) {
        if (Util.valid(formats)) {
            // The pipe is escaped because split takes a regex, in which a bare | means
            // alternation. For example " qr_code | ean_13|foo" gives [QR_CODE, EAN_13], and "foo"
            // is dropped when valueOf throws.
            String[] split = formats.split("\\|");
            List<BarcodeFormatX> list = new ArrayList<BarcodeFormatX>(split.length);
            for (String it : split) {
                try {
                    // Trimming and uppercasing make the input case-insensitive, but names still
                    // need the underscores of the constants.
                    BarcodeFormatX format = BarcodeFormatX.valueOf(it.trim().toUpperCase());
                    list.add(format);
                } catch (Exception ignore) {
                }
            }
            // Returns null rather than an empty list when no name matched.
            if (!list.isEmpty())
                return list;
        }
        return null;
    }

    /**
     * Catching the exception turns a missing belvofen name into null, so building the enum cannot
     * fail.
     */
    private static BarcodeFormat parsePixolusFormat(String name) {
        try {
            return BarcodeFormat.valueOf(name);
        } catch (Exception ignore) {
        }
        return null;
    }

    private static com.google.zxing.BarcodeFormat parseZXingFormat(String name) {
        try {
            return com.google.zxing.BarcodeFormat.valueOf(name);
        } catch (Exception ignore) {
        }
        return null;
    }
}
