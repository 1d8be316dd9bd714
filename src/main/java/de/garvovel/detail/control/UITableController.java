/*
 * Routes clicks on table fields by the table's source string: for the "digi_meto_mb_scan" source,
 * a level-meter mobile scan of the whole table or of one cell; for "pm_scan_qr_code", a QR code
 * scan.
 */
package de.garvovel.detail.control;

import de.garvovel.base.sys.util.Logger;
import de.garvovel.detail.ui.field.UITable;
import de.garvovel.feature.job.external_device.level_meter.LMHandler;
import de.garvovel.feature.job.external_device.level_meter.scan.LMMobileCellScan;
import de.garvovel.feature.job.external_device.level_meter.scan.LMMobileScan;
import de.garvovel.feature.job.external_device.level_meter.util.RAT;
import de.garvovel.feature.job.pegel_meter.PegelMeterController;

import java.util.List;

public class UITableController {

	public static void onTablePlaceholderClick(UITable field) {

		String source = field.getSource();

		if ("digi_meto_mb_scan".equals(source)) {

			// No scan starts when parse returns null.
			List<RAT> nets = RAT.parse(field);

			if (nets != null) {

				LMHandler.start(new LMMobileScan(field, nets));
			}

		} else if ("pm_scan_qr_code".equals(source)) {

			PegelMeterController.scanCode(field);
		}
	}



	public static void onTableCellClick(UITable field, UITable.CellData cell) {

		String source = field.getSource();

		if ("digi_meto_mb_scan".equals(source)) {

			String band = cell.column.value;
			// The clicked cell's column value serves as the band, and the first value in its row
			// as the net.
			String net = cell.value.row[0].value;

			// If the cell scan cannot be built and throws IllegalArgumentException, only a warning
			// is logged and no scan starts.
			try {

				LMHandler.start(new LMMobileCellScan(field, band, net));

			} catch (IllegalArgumentException ex) {

				String message = ex.getMessage();

				Logger.warn(UITableController.class, "unable to start cell scan: " + message);
			}
		}
	}



}
