/*
 * Configures barcode reading on top of LeserConfig: the constructor creates the native config,
 * applies line visualization, no capture animation and red color, and turns off result images. The
 * Java list of wanted formats is filtered against the formats the native library reports as
 * available. That list is copied into the native object only when updateNativeObject runs. Loading
 * the class registers the barcode result factory under the native config name.
 */
package io.belvofen.sdk.barcodeleser;

import android.graphics.Color;

import io.belvofen.sdk.CaptureAnimation;
import io.belvofen.sdk.LeserConfig;
import io.belvofen.sdk.LeserResultFactory;
import io.belvofen.sdk.VisualizationMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class BarcodeLeserConfig extends LeserConfig {
    /**
     * Held in Java, starts empty, and reaches native code only through syncBarcodeFormats.
     */
    private final List<BarcodeFormat> barcodeFormats;

    public BarcodeLeserConfig() {
        super(new_BarcodeLeserConfig(), true);
        barcodeFormats = new ArrayList<>();
        applyDefaults();
        setReturnResultImage(false);
        this.name = BarcodeLeserConfig_name();
    }

    /**
     * Any string from native code that BarcodeFormat does not know aborts the whole parse with
     * EnumConstantNotPresentException.
     */
    private static List<BarcodeFormat> parseFormats(List<String> barcodeFormatStrings) {
        final List<BarcodeFormat> formats = new ArrayList<>(barcodeFormatStrings.size());
        for (String formatString : barcodeFormatStrings) {
            formats.add(BarcodeFormat.barcodeFormatFromString(formatString));
        }
        return formats;
    }

    private void applyDefaults() {
        setVisualizationMode(VisualizationMode.Line);
        setCaptureAnimation(CaptureAnimation.NONE);
        setVisualizationColor(Color.RED);
    }

    public static List<BarcodeFormat> getAvailableBarcodeFormats() {
        final List<String> formats = native_getAvailableBarcodeFormats();
        return parseFormats(formats);
    }

    public List<BarcodeFormat> getBarcodeFormats() {
        // Read-only view of the live list, so later setBarcodeFormats calls show through it.
        return Collections.unmodifiableList(barcodeFormats);
    }

    /**
     * Sets the barcode formats that this scanner should try to read
     *
     * @param newFormats the formats that the scanner should look for
     */
    public void setBarcodeFormats(List<BarcodeFormat> newFormats) {
        // Queries the native library on every call, and formats it does not report are dropped
        // without error; [QR_CODE, QR_CODE, EAN_13] with only QR_CODE available leaves [QR_CODE].
        final Set<BarcodeFormat> availableFormats = new HashSet<>(getAvailableBarcodeFormats());
        final Set<BarcodeFormat> desiredFormats = new HashSet<>(newFormats);
        desiredFormats.retainAll(availableFormats);

        barcodeFormats.clear();
        // The set removes duplicates, but its iteration order, not the caller's order, decides the
        // list order.
        barcodeFormats.addAll(desiredFormats);
    }

    @Override
    protected long updateNativeObject() {
        final long result = LeserConfig.getCPtr(this);
        // Overwrites the native format list with the current Java list each time; an empty list
        // sends an empty array.
        syncBarcodeFormats(result);
        return result;
    }

    private void syncBarcodeFormats(long result) {
        final String[] formatStrings = new String[barcodeFormats.size()];
        int index = 0;
        for (BarcodeFormat format : barcodeFormats) {
            formatStrings[index] = format.getStringValue();
            index++;
        }
        // Resolves to the static native overload that takes a pointer, not to the public list
        // setter.
        setBarcodeFormats(result, formatStrings);
    }

    @Override
    protected void nativeDelete(long pointer) {
        delete_BarcodeLeserConfig(pointer);
    }

    static {
        LeserResultFactory.registerFactoryForType(
                BarcodeLeserConfig_name(),
                new BarcodeLeserResult.Factory()
        );
    }

    private static native List<String> native_getAvailableBarcodeFormats();

    private static native long new_BarcodeLeserConfig();

    private static native void delete_BarcodeLeserConfig(long pointer);

    private static native void setBarcodeFormats(long pointer, String[] newFormats);

    private static native String BarcodeLeserConfig_name();
}
