/*
 * Starts a metering run for the current group and writes the measured values back into its text
 * fields. start either uses the single source package at once or lets the user pick one of
 * several. startMetering logs the run in the job journal, then goes to a QR scan, to the MRU
 * device, or to an external activity whose result is read when the app resumes. Each path that
 * yields a MeteringResult ends in evaluate, which maps each field's mapper to a MeteringAttribute
 * and sets that field's value.
 */
package de.garvovel.detail.control;

import de.garvovel.base.gui.activity.ActivityEvent;
import de.garvovel.base.gui.control.Controller;
import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.ui.UIField;
import de.garvovel.detail.ui.UIGroup;
import de.garvovel.detail.ui.UISession;
import de.garvovel.detail.ui.field.UIText;
import de.garvovel.feature.app.barcode.BarcodeController;
import de.garvovel.feature.app.barcode.BarcodeFormatX;
import de.garvovel.feature.job.metering.MeteringApplication;
import de.garvovel.feature.job.metering.MeteringAttribute;
import de.garvovel.feature.job.metering.MeteringResult;
import de.garvovel.feature.job.metering.device.mru.MRUController;
import de.garvovel.feature.job.metering.device.woehler.WoehlerController;
import de.garvovel.feature.job.metering.util.MeteringEvaluationUtil;
import de.garvovel.msm2.R;
import de.garvovel.msm2.gui.dialog.MSMAlert;
import de.garvovel.msm2.gui.widget.dialog.intent.IntentPickerContext;
import de.garvovel.msm2.util.file.MSMJobFile;
import de.garvovel.msm2.work.rest.job.JobJournal;

import java.util.List;

public final class UIMeteringController {

	public static void start() {

		UIGroup group = UISession.currentGroup();

		if (group != null) {

			List<String> sources = MeteringApplication.getPackages(group.context.group.sources);

			// With exactly one package the device starts directly; with none nothing happens; with
			// more, the picker calls startMetering with the package the user chooses.
			if (sources.size() == 1) {

				startMetering(sources.get(0));

			} else if (sources.size() > 1) {

				new IntentPickerContext(

					R.string.option_choose_device,

					sources,

					UIMeteringController::startMetering

				).show();
			}
		}
	}



	private static void startMetering(String sourcePackage) {

		MeteringApplication application = MeteringApplication.find(sourcePackage);

		if (application == null) {

			return;
		}

		JobJournal.startMetering(UISession.jobID(), application);

		if (application == MeteringApplication.SCAN_QR_CODE) {

			scanQRCode();

		} else if (application == MeteringApplication.MRU_4_U) {

			MRUController.start(UISession.jobID());

		} else if (Controller.startActivity(application.intent())) {

			// The result is read on ON_RESUME, once the started activity has been left. The
			// Woehler evaluation is tried first, and the generic evaluation runs only when it
			// returns false.
			Controller.listenForEvent(

				ActivityEvent.ON_RESUME,

				(activity, event) -> {

					if (!WoehlerController.evaluate(application, UISession.jobID())) {

						MeteringResult result = MeteringEvaluationUtil.evaluate(UISession.jobID(), application);

						evaluate(result);
					}
				}
			);
		}
	}



	private static void scanQRCode() {

		BarcodeController.scan(

			BarcodeFormatX.QR_CODE.name(),

			(barcodeFormat, data) -> {

				MeteringResult result = MeteringResult.fromQRCode(UISession.jobID(), data);

				if (result != null) {

					evaluate(result);

				} else {

					// A scan whose data gives no result shows an error and changes no field.
					MSMAlert.showError(R.string.job_metering_qr_code_fail);
				}
			}
		);
	}



	private static void evaluateField(MeteringResult result, MeteringAttribute mapper, UIText field) {

		if (mapper == MeteringAttribute.TIME) {

			field.setValue(result.getDatetime());

		} else {

			// Before the filename field is overwritten, the metering file named by its old value
			// is deleted and the result's source is written.
			if (mapper == MeteringAttribute.FILENAME) {

				// remove the metering file referenced by the current value
				MSMJobFile.deleteMeteringFile(result.source.job, field.getValue());

				result.source.write();
			}

			field.setValue(result.get(mapper));
		}
	}



	public static void evaluate(MeteringResult result) {

		UIGroup group = UISession.currentGroup();

		if (group == null || result == null) {

			return;
		}

		// A field is skipped if its mapper is not valid, if its mapper names no MeteringAttribute,
		// or if it is not a UIText.
		for (UIField field : group.fields) {

			String mapper = field.mapper();

			if (Util.valid(mapper)) {

				MeteringAttribute mApp = MeteringAttribute.fromMapper(mapper);

				if (mApp != null && field instanceof UIText) {

					evaluateField(result, mApp, (UIText) field);
				}
			}
		}
	}



}
