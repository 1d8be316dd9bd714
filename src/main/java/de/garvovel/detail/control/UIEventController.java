package de.garvovel.detail.control;

import de.garvovel.detail.MSMKeys;
import de.garvovel.detail.ui.UIField;
import de.garvovel.detail.ui.UIType;
import de.garvovel.detail.ui.field.UIButton;
import de.garvovel.feature.job.de_param.DeParamController;
import de.garvovel.feature.job_events.additions.AdditionsController;
import de.garvovel.feature.job_events.equipment.EquipmentScan;
import de.garvovel.feature.job_events.process.ProcessController;
import de.garvovel.feature.job_list.catalog.CatalogEvent;
import de.garvovel.msm2.work.data.MSMField;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Rudimentary event controller class {@link MSMField} that contain
 * events in the "events" field.
 */
public final class UIEventController implements MSMKeys {
	/**
	 * Invoked after a change event from the given UIField.
	 */
	public static void onChange(UIField field) {
		// Only switches react to a change. Their "onchange" functions run before their "onclick"
		// functions.
		if (field.type() == UIType.SWITCH) {
			handleEvents(field, "onchange");
			handleEvents(field, "onclick");
		}
	}

	/**
	 * Invoked after a click event from the given UIButton.
	 */
	public static void onClick(UIButton button) {
		handleEvents(button, "onclick");
	}

	/**
	 * Shared buffer that is cleared and refilled by every handleEvents call. An event can call
	 * handleEvents again (a switch it sets), so the loop runs over a copy of it.
	 */
	private static final List<JSONObject> FUNCTIONS = new ArrayList<>(2);

	private static void handleEvents(UIField field, String type) {
		MSMField context = field.getContext().field;

		if (UIEventUtil.getFunctions(context, type, FUNCTIONS)) {
			for (JSONObject event : new ArrayList<>(FUNCTIONS)) {
				// A missing "function" yields "", and like any unknown name it is ignored.
				switch (event.optString("function")) {
					case "rollback" -> invokeRollback(field, event);
					case "calculate_duration" -> UIEventUtil.calculateDuration(field, event);
					case "set_date" -> UIEventUtil.setDate(field, event);
					case "update_additions" -> AdditionsController.start(field, event);
					case "update_process" -> ProcessController.start(field, event);
					case "device_info" -> CatalogEvent.evaluate(field, event, CatalogEvent.Type.DEVICE);
					case "device_info.properties" -> CatalogEvent.evaluate(field, event, CatalogEvent.Type.PROPERTIES);
					case "scan_equipment" -> EquipmentScan.start(field, event);
					case "deparametrization" -> DeParamController.start(event);
				}
			}
		}
	}

	/**
	 * Acts only on switches, and only when the switch state matches the event's "value". Each
	 * listed field then reloads its mapper data, and unknown UUIDs are skipped.
	 */
	private static void invokeRollback(UIField field, JSONObject event) {
		if (field.type() == UIType.SWITCH) {
			if (UIEventUtil.verify(event, UIEventUtil.isSwitchSelected(field))) {
				List<String> data = UIEventUtil.getData(event);

				if (data != null) {
					for (String uuid : data) {
						UIField source = field.scenario().getField(uuid);
						if (source != null) source.reloadMapperData();
					}
				}
			}
		}
	}
}
