/*
 * Scans a QR code, parses it as a level meter record and writes the cells into a table. Rows are
 * written only for successful entries whose mcc is 262, with provider names looked up from the
 * mnc. The full result is also passed on as JSON to the table's event targets.
 */
package de.garvovel.feature.job.pegel_meter;

import de.garvovel.detail.ui.field.UITable;
import de.garvovel.feature.app.barcode.BarcodeController;
import de.garvovel.feature.app.barcode.BarcodeFormatX;
import de.garvovel.feature.job.external_device.level_meter.LMUtil;
import de.garvovel.msm2.R;
import de.garvovel.msm2.gui.dialog.MSMAlert;
import de.garvovel.msm2.work.data.data.MSMTableData;

public class PegelMeterController {

    public static void scanCode(final UITable table) {
        BarcodeController.scan(BarcodeFormatX.QR_CODE.name(), (format, code) -> {
            try {
                // Any parse failure, including bad numbers inside entries, ends here and only
                // shows an error without touching the table.
                applyResult(table, new PegelMeterResult(code));
            }
            catch (Exception ex) {
                MSMAlert.showError(R.string.invalid_pegel_meter_format);
            }
        });
    }

    private static void applyResult(final UITable table, final PegelMeterResult result) {
        final MSMTableData data = table.getContext().getData();

        // Old rows are cleared first so a new scan fully replaces the previous one.
        data.clearValues();

        for (PegelMeterResult.Entry entry : result.entries)
            if (entry.wasSuccessful() && entry.isGerman()) {
                final String provider = LMUtil.getProviderFromMNC(entry.mnc);

                data.insert(entry.rat(), provider, entry.rssi);
            }

        // Fills cells with no value with a placeholder text and color.
        data.fillEmpty("k.A.", "#434b59");

        table.applyContextAndUpdateStatus();
        table.notifyContextChanged();

        LMUtil.applyResultToEventTargets(table, result.buildJSON());
    }
}
