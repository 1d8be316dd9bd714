/*
 * Lists the barcode symbologies the reader knows and converts them both ways: between enum
 * constants and the lowercase string codes used by the native side, and between constants and
 * Parcel data. Each constant carries its code in stringValue, while barcodeFormatFromString maps
 * codes back through its own switch, so a new constant needs a matching case there too. Parcelling
 * writes only the ordinal, so the sender and the receiver must share the same constant order.
 */
package io.belvofen.sdk.barcodeleser;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

public enum BarcodeFormat implements Parcelable{
    AZTEC("aztec"),
    CODABAR("codabar"),
    CODE_39("code_39"),
    CODE_93("code_93"),
    CODE_128("code_128"),
    DATABAR("databar"),
    DATABAR_EXP("databar_exp"),
    DATA_MATRIX("data_matrix"),
    EAN_8("ean_8"),
    EAN_13("ean_13"),
    ITF("itf"),
    PDF417("pdf_417"),
    QR_CODE("qr_code"),
    UPC_E("upc_e"),
    UPC_A("upc_a");

    private final String stringValue;
    BarcodeFormat(String stringValue){
        this.stringValue=stringValue;
    }

    public String getStringValue() {
        return stringValue;
    }

    public static BarcodeFormat barcodeFormatFromString(String barcodeFormatString) throws EnumConstantNotPresentException {
        // Lowercasing with Locale.ROOT makes "QR_CODE" and "qr_code" both match QR_CODE whatever
        // the device locale; a null argument fails here with a NullPointerException.
        switch (barcodeFormatString.toLowerCase(Locale.ROOT)){
            case "aztec": return AZTEC;
            case "codabar": return CODABAR;
            case "code_39": return CODE_39;
            case "code_93": return CODE_93;
            case "code_128": return CODE_128;
            case "databar": return DATABAR;
            case "databar_exp": return DATABAR_EXP;
            case "data_matrix": return DATA_MATRIX;
            case "ean_8": return EAN_8;
            case "ean_13": return EAN_13;
            case "itf": return ITF;
            case "pdf_417": return PDF417;
            case "qr_code": return QR_CODE;
            case "upc_e": return UPC_E;
            case "upc_a": return UPC_A;
            // An unknown code such as "maxicode" raises the unchecked
            // EnumConstantNotPresentException rather than returning null.
            default: throw new EnumConstantNotPresentException(BarcodeFormat.class,barcodeFormatString);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the ordinal is written, so inserting or reordering constants changes what
        // previously parcelled values decode to.
        dest.writeInt(ordinal());
    }

    public static final Parcelable.Creator<BarcodeFormat> CREATOR = new Parcelable.Creator<BarcodeFormat>() {
        @Override
        public BarcodeFormat createFromParcel(Parcel source) {
            if(source == null)
                throw new NullPointerException("Parcel is null");
            final int ordinal = source.readInt();
            final BarcodeFormat[] values = BarcodeFormat.values();
            // Rejects any ordinal outside 0 to values().length - 1; with the fifteen constants
            // here, 15 and -1 both fail.
            if(ordinal<0 || ordinal>=values.length)
                throw new ArrayIndexOutOfBoundsException("Parceled barcode format is invalid");
            return BarcodeFormat.values()[ordinal];
        }

        @Override
        public BarcodeFormat[] newArray(int size) {
            return new BarcodeFormat[size];
        }
    };
}
