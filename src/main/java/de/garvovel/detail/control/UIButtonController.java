/*
 * Routes button clicks and switch toggles from the detail UI. A button click first runs its
 * configured onclick events. It then picks one target in priority order: a sub-scenario, a known
 * source keyword, a feature found by the button id, or the session listener. A switch toggles at
 * once, or only after the user confirms an info alert when its context carries a message.
 */
package de.garvovel.detail.control;

import de.garvovel.base.gui.widget.dialog.Alert;
import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.ui.UIFeature;
import de.garvovel.detail.ui.UIListener;
import de.garvovel.detail.ui.UISession;
import de.garvovel.detail.ui.field.UIButton;
import de.garvovel.detail.ui.field.UISwitch;
import de.garvovel.feature.job.asset.AssetPicker;
import de.garvovel.feature.job.asset.document.DocumentPicker;
import de.garvovel.feature.job.external_device.esders.ESHandler;
import de.garvovel.feature.job.external_device.level_meter.LMHandler;
import de.garvovel.feature.job.external_device.level_meter.lora.LMLoraScan;
import de.garvovel.feature.job.external_device.level_meter.wmb.WMBusScan;
import de.garvovel.feature.job.install.InstallParamController;
import de.garvovel.feature.job.install.InstallParamTask;
import de.garvovel.feature.job.q4_device.Q4Controller;
import de.garvovel.feature.job_list.catalog.CatalogController;
import de.garvovel.feature.job_list.planner.PlannerController;
import de.garvovel.feature.job_list.timesheet.TimesheetController;
import de.garvovel.msm2.R;
import de.garvovel.msm2.gui.detail.test.TController;

/**
 * Rudimentary controller class for {@link UIButton} and {@link UISwitch}
 * events.
 */
public final class UIButtonController {
	/**
	 * Constant for the name of the Alert that asks if a
	 * {@link UISwitch} should be applied.
	 */
	public static final String SWITCH_REQUEST = "switch_request";

	/**
	 * Invoked after receiving a click event from the given UIButton.
	 */
	public static void onButtonClick(UIButton button) {
		// Events run before any navigation below, so their field updates are done even when the
		// click then opens another screen or dialog.
		UIEventController.onClick(button);

		String source = button.source();

		// A sub-scenario wins over the source, so a button that has both never reaches the keyword
		// switch.
		if (button.getContext().providesSubScenario()) {
			UINavigationController.INSTANCE.onScenarioButtonClick(button.getContext());
		} else if (Util.valid(source)) {
			// Only exact keywords act; a valid source that matches no case does nothing and does
			// not fall through to the feature or listener lookup.
			switch (source) {
				case "digi_meto_wmb_scan" -> LMHandler.start(new WMBusScan());
				case "digi_meto_lora_scan" -> LMHandler.start(new LMLoraScan());
				case "q4_scan_ir", "q4_scan_wmb" -> Q4Controller.start(source);
				case "esders_get" -> ESHandler.start();
				// The two parameter sources differ only in the task type passed: einbau gives
				// INSTALL, ausbau gives UNINSTALL.
				case "parametrisierung.einbau" -> InstallParamController.start(button, InstallParamTask.Type.INSTALL);
				case "parametrisierung.ausbau" -> InstallParamController.start(button, InstallParamTask.Type.UNINSTALL);
				case "anhang" -> AssetPicker.show();
				case "dokumente" -> DocumentPicker.show();
				case "belvofen" -> UIBelvofenController.INSTANCE.start(button.group(), null);
				case "internal_date_planner" -> PlannerController.INSTANCE.show(null);
				case "internal_timesheet" -> TimesheetController.show();
				case "internal_device_catalog" -> CatalogController.show();
				case "internal_start_scenario_test" -> TController.INSTANCE.start();
				case "internal_reset_test_scenario" -> TController.INSTANCE.restart();
				case "internal_validate" -> UINavigationController.INSTANCE.testValidation(true);
				case "show_summary" -> UINavigationController.INSTANCE.onFeatureClick(UIFeature.SUMMARY_MAIN);
				case "tracking.start", "tracking.finish" -> UITrackingController.start(source);
				case "metering" -> UIMeteringController.start();
			}
		} else {
			// Without a source, the button id is tried as a feature UUID; the listener only gets
			// clicks that match no feature.
			UIFeature feature = UIFeature.getFromUUID(button.id());

			if (feature != null) {
				UINavigationController.INSTANCE.onFeatureClick(feature); 
			} else {
				UIListener listener = UISession.listener();
				// With no session listener set, the click is silently dropped.
				if (listener != null) listener.onButtonClick(button);
			}
		}
	}

	/**
	 * Invoked after a switch click event from the given {@link UISwitch}.
	 */
	public static void onSwitchClick(UISwitch uis) {
		String message = uis.getContext().getMessage();

		if (Util.valid(message)) {
			Alert.request().setName(SWITCH_REQUEST).setup(R.string.title_info, message).showForAction((dialog, action) -> {
				// Cancelling leaves the switch unchanged, so its state only moves on confirm.
				if (action.confirm) uis.toggleSwitch();
			});
		} else {
			uis.toggleSwitch();
		}
	}
}
