/*
 * Connects the reader screen to the fields it should fill. start gets camera permission first,
 * then stores the fields, prepares BelvofenContext and opens the screen, in that order, so the
 * screen finds its configs ready. For each batch of reader results, meter values go to reading
 * fields and confirmed barcodes to matching barcode fields. Once every barcode and reading field
 * holds a value, the screen is closed with success.
 */
package de.garvovel.feature.job.belvofen;

import android.graphics.Bitmap;

import de.garvovel.base.gui.control.Controller;
import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.control.UIBelvofenController;
import de.garvovel.feature.app.barcode.BarcodeUtil;
import de.garvovel.msm2.gui.activity.abs.MSMActivityType;
import de.garvovel.msm2.util.image.ImageUtil;

import io.belvofen.sdk.LeserResult;
import io.belvofen.sdk.barcodeleser.BarcodeLeserResult;
import io.belvofen.sdk.meterleser.MeterLeserResult;

import java.util.List;

public class BelvofenController {

    public static final BelvofenController INSTANCE = new BelvofenController();

    /**
     * Null until start has run, in which case result batches are ignored.
     */
    private List<BelvofenField> fields;

    public void start(final List<BelvofenField> fields) {
        Controller.performRestrictedTask("android.permission.CAMERA", () -> {
            this.fields = fields;

            BelvofenContext.INSTANCE.setup(fields);

            Controller.startActivity(MSMActivityType.BELVOFEN_4);
        });
    }

    protected void onFinishedScanning() {
        UIBelvofenController.INSTANCE.onFinishedScanning(BelvofenContext.INSTANCE.wasSuccessful());
    }

    protected void onLeserResult(final List<LeserResult> data, final Bitmap bitmap) {
        if (data != null && !data.isEmpty() && fields != null) {
            for (LeserResult result : data) {
                if (result instanceof MeterLeserResult)
                    onMeterResult((MeterLeserResult) result, bitmap);
                else if (result instanceof BarcodeLeserResult)
                    onBarcodeResult((BarcodeLeserResult) result);
            }

            boolean complete = true;

            // Gallery fields are not checked, so completion depends only on barcode and reading
            // fields being non-empty.
            for (BelvofenField field : fields)
                if ((field.type == BelvofenField.Type.BARCODE || field.type == BelvofenField.Type.READING) && Util.isEmpty(field.value))
                    complete = false;

            if (complete) {
                final BelvofenActivity activity = Controller.getActivity(BelvofenActivity.class);

                // The activity may already be gone, for example after a back press, and then
                // nothing is finished.
                if (activity != null)
                    activity.finishScanning(true);
            }
        }
    }

    private void onMeterResult(final MeterLeserResult result, final Bitmap bitmap) {
        // The cleaned value is stored in the field, while the console entry shows the result's raw
        // value.
        final String text = result.cleanValue;

        // Reading fields fill in list order, so a value already held by an earlier field is found
        // before any empty one and never fills a second field. A repeat only replaces the stored
        // image, recycling the old one unless another field still holds it, and only when a new
        // image came with it.
        for (BelvofenField field : fields) {
            if (field.type == BelvofenField.Type.READING) {
                if (!Util.valid(field.value)) {
                    // A first assignment keeps the bitmap as is, even when it is null. If every
                    // reading field is already full with other values, the result and its bitmap
                    // are dropped.
                    field.value = text;
                    field.bitmap = bitmap;

                    BelvofenContext.INSTANCE.addConsoleEntry(result);

                    break;
                }
                else if (field.value.equals(text)) {
                    if (bitmap != null) {
                        boolean shared = false;

                        for (BelvofenField other : fields)
                            if (other != field && other.bitmap == field.bitmap)
                                shared = true;

                        if (!shared)
                            ImageUtil.recycle(field.bitmap);

                        field.bitmap = bitmap;
                    }

                    return;
                }
            }
        }
    }

    private void onBarcodeResult(final BarcodeLeserResult result) {
        // Nothing reaches a field or the console until the context confirms this format and value.
        final String source = BarcodeUtil.prepareScanResult(result);

        if (BelvofenContext.INSTANCE.insertBarcodeResult(result.barcodeFormat, source)) {
            // The console entry is written on confirmation even when no field takes the value.
            BelvofenContext.INSTANCE.addConsoleEntry(result.barcodeFormat, source);

            // Fields are checked in list order. If a matching field already holds the same code,
            // the method stops so the code fills no second field. Otherwise the first empty
            // matching field receives it.
            for (BelvofenField field : fields) {
                if (field.matchesBarcodeFormat(result.barcodeFormat)) {
                    if (Util.valid(field.value)) {
                        if (field.value.equals(source))
                            return;
                    }
                    else {
                        field.value = source;

                        return;
                    }
                }
            }
        }
    }
}
