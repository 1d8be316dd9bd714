/*
 * Holds the state of one scan session as a single shared instance. setup resets everything from
 * the requested fields: which modes are on, whether readings return images, and which barcode
 * formats to look for. The reader configs are built from those flags on demand. During scanning it
 * counts repeated barcode sightings so a code is accepted only after several identical reads. It
 * also collects the console text that the activity displays, using German labels for meter
 * properties.
 */
package de.garvovel.feature.job.belvofen;

import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.R;

import io.belvofen.sdk.barcodeleser.BarcodeFormat;
import io.belvofen.sdk.barcodeleser.BarcodeLeserConfig;
import io.belvofen.sdk.meterleser.DisplayType;
import io.belvofen.sdk.meterleser.MeterLeserConfig;
import io.belvofen.sdk.meterleser.MeterLeserResult;
import io.belvofen.sdk.meterleser.PhysicalMedium;
import io.belvofen.sdk.meterleser.Tariff;

import java.util.ArrayList;
import java.util.List;

public class BelvofenContext {

    /**
     * Compared against the increment count, so a code is accepted on its third identical sighting.
     */
    private static final int MIN_BARCODE_CONFIRMATIONS = 2;

    public static final BelvofenContext INSTANCE = new BelvofenContext();

    private boolean enableBarcodes;
    private boolean enableReadings;
    private boolean captureImages;
    private boolean successful;
    /**
     * Union of all formats named by barcode fields, kept free of duplicates and in first-seen
     * order.
     */
    private final List<BarcodeFormat> formats = new ArrayList<>();
    private final StringBuilder builder = new StringBuilder(256);
    private final List<Barcode> barcodes = new ArrayList<>();

    /**
     * Must run before the activity builds its reader, because the configs and console header are
     * derived from the state set here.
     */
    protected void setup(final List<BelvofenField> fields) {
        enableBarcodes = false;
        enableReadings = false;
        captureImages = false;
        successful = false;

        barcodes.clear();
        formats.clear();

        for (BelvofenField field : fields) {
            if (field.type == BelvofenField.Type.READING) {
                enableReadings = true;
            }
            else if (field.type == BelvofenField.Type.GALLERY) {
                // Only takes effect through the reading config, so a gallery field without a
                // reading field changes nothing.
                captureImages = true;
            }
            else if (field.type == BelvofenField.Type.BARCODE) {
                enableBarcodes = true;

                if (field.formats != null) {
                    for (BarcodeFormat format : field.formats)
                        if (!formats.contains(format))
                            formats.add(format);
                }
            }
        }

        // default formats when barcode fields name none
        if (enableBarcodes && formats.isEmpty()) {
            formats.add(BarcodeFormat.AZTEC);
            formats.add(BarcodeFormat.QR_CODE);
            formats.add(BarcodeFormat.DATA_MATRIX);
            formats.add(BarcodeFormat.CODE_128);
            formats.add(BarcodeFormat.CODE_39);
            formats.add(BarcodeFormat.CODE_93);
            formats.add(BarcodeFormat.EAN_13);
            formats.add(BarcodeFormat.EAN_8);
            formats.add(BarcodeFormat.ITF);
        }

        setupConsole();
    }

    protected boolean wasSuccessful() {
        return successful;
    }

    protected BarcodeLeserConfig getBarcodeConfig() {
        // Returns null when no barcode field was given, and the activity then adds no barcode
        // config.
        if (enableBarcodes) {
            final BarcodeLeserConfig result = new BarcodeLeserConfig();

            result.setBarcodeFormats(formats);
            result.setReturnResultImage(false);

            return result;
        }

        return null;
    }

    protected MeterLeserConfig getReadingConfig() {
        if (enableReadings) {
            final MeterLeserConfig result = new MeterLeserConfig();

            // A result image is requested only if a gallery field asked for captured images.
            result.setReturnResultImage(captureImages);

            return result;
        }

        return null;
    }

    protected void setSuccessful() {
        successful = true;
    }

    /**
     * A new pair is stored with a count of 0 and returns false. Each repeat increments the count,
     * and only the repeat that reaches 2 returns true. So for reads 1, 2, 3 and 4 of the same code
     * the results are false, false, true, false, and a code is reported once. A null format or
     * invalid value is neither stored nor counted.
     */
    protected boolean insertBarcodeResult(final BarcodeFormat format, final String value) {
        if (format != null && Util.valid(value)) {
            for (Barcode barcode : barcodes) {
                if (barcode.format == format && barcode.value.equals(value)) {
                    barcode.confirms++;

                    return barcode.confirms == MIN_BARCODE_CONFIRMATIONS;
                }
            }

            barcodes.add(new Barcode(format, value));
        }

        return false;
    }

    /**
     * Used by the activity to detect appended entries by comparing lengths before and after a
     * result.
     */
    protected int getConsoleTextLength() {
        return builder.length();
    }

    protected String getConsoleText() {
        return builder.toString();
    }

    private void setupConsole() {
        // Starts a fresh header line naming the active modes. For example, with both modes on it
        // reads as mode label, barcode label, " + ", reading label and a newline.
        builder.setLength(0);
        builder.append(Util.string(R.string.pix_mode)).append(' ');

        if (enableBarcodes)
            builder.append(Util.string(R.string.pix_mode_barcode));

        if (enableReadings) {
            if (enableBarcodes)
                builder.append(" + ");

            builder.append(Util.string(R.string.pix_mode_reading));
        }

        builder.append('\n');
    }

    /**
     * Each entry starts with a blank line and ends with a newline, keeping entries separated by
     * one empty line.
     */
    protected void addConsoleEntry(final BarcodeFormat format, final String source) {
        builder.append('\n');
        builder.append(Util.string(R.string.pix_mode_barcode)).append(": ").append(source);
        builder.append('\n');
        builder.append("[Format: ").append(format.name()).append(']');
        builder.append('\n');
    }

    protected void addConsoleEntry(final MeterLeserResult result) {
        final String medium = getMedium(result.physicalMedium);
        final String display = getDisplay(result.display);
        final String tariff = getTariff(result.tariff);

        builder.append('\n');
        builder.append(Util.string(R.string.pix_mode_reading)).append(": ").append(result.value);

        // The bracketed line is written only when at least one of medium, display or tariff maps
        // to a label.
        if (medium != null || display != null || tariff != null) {
            builder.append('\n');

            if (medium != null)
                builder.append('[').append(medium).append("] ");

            if (display != null)
                builder.append('[').append(display).append("] ");

            if (tariff != null)
                builder.append('[').append(tariff).append(']');
        }

        // The OBIS number gets its own line, but only for the OBIS tariff and a valid number.
        if (result.tariff == Tariff.OBIS && Util.valid(result.obis))
            builder.append("\n[OBIS Nr.: ").append(result.obis).append(']');

        builder.append('\n');
    }

    /**
     * Each label helper returns null for values it does not map, including null, and callers skip
     * null labels.
     */
    public static String getMedium(final PhysicalMedium type) {
        if (type == PhysicalMedium.ELECTRICITY)
            return "Strom";

        if (type == PhysicalMedium.GAS)
            return "Gas";

        if (type == PhysicalMedium.WATER)
            return "Wasser";

        return null;
    }

    public static String getDisplay(final DisplayType type) {
        if (type == DisplayType.DIGITAL)
            return "Digital";

        if (type == DisplayType.MECHANICAL)
            return "Mechanisch";

        return null;
    }

    public static String getTariff(final Tariff tariff) {
        if (tariff == Tariff.SINGLE)
            return "Einfach";

        if (tariff == Tariff.HT)
            return "HT";

        if (tariff == Tariff.NT)
            return "NT";

        if (tariff == Tariff.OBIS)
            return "OBIS";

        return null;
    }

    private static class Barcode {
        public final BarcodeFormat format;
        public final String value;
        /**
         * Starts at 0 on first sighting and counts later identical reads only.
         */
        public int confirms;

        private Barcode(final BarcodeFormat format, final String value) {
            this.format = format;
            this.value = value;
        }
    }
}
