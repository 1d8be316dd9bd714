/*
 * Defines the "Start" test group: a description with a start button, and an advanced section
 * holding a creation timestamp, a switch and a reset button. onCreate builds the group as JSON.
 * onRun drives that layout. It turns the switch on if needed, answers the dialog that follows, and
 * then presses the reset button, so the order of these steps matters.
 */
package de.garvovel.msm2.gui.detail.test.groups;

import de.garvovel.base.gui.widget.dialog.DialogAction;
import de.garvovel.detail.MSMFactory;
import de.garvovel.detail.context.CID;
import de.garvovel.detail.ui.field.UISwitch;
import de.garvovel.msm2.gui.detail.test.TException;

import org.json.JSONException;
import org.json.JSONObject;

public final class TStart extends TGroup {

	/**
	 * Constants shared by onCreate, which builds the fields, and onRun, which looks the same
	 * fields up again by name.
	 */
	private interface I {

		String NAME = "Start";

		String DESCRIPTION = "Mit diesem Szenario kann das neue UI-System getestet werden. "
				+ "Der nachfolgende Button setzt das Szenario automatisch zurück "
				+ "und führt anschließend den Test durch.";

		String MESSAGE_ON = "Mit dieser Funktion können Sie das komplette Szenario zurücksetzen." + '\n'
				+ '\n'
				+ "Möchten Sie diese Funktion" + '\n'
				+ "jetzt anzeigen?";

		String ADVANCED = "Erweitert";

		CID DESC_FIELD = new CID("Beschreibung").disable();
		CID START_BUTTON = new CID("Test starten").source("internal_start_scenario_test");
		CID DATETIME = new CID("Erstellt:").disable();

		CID TOGGLE_RESET = new CID("Erweiterte Optionen");
		CID RESET_BUTTON = new CID("Szenario zurücksetzen").source("internal_reset_test_scenario");
	}

	@Override
	protected void onRun() throws TException {

		// The switch is toggled only when it is off, so after this step it is on whether or not an
		// earlier run left it selected.
		final CID toggle = findCID(I.TOGGLE_RESET.name());
		if (!getField(toggle, UISwitch.class).isSelected()) {
			toggleSwitch(toggle);
			// Answers YES to the switch_request dialog expected after turning the switch on;
			// onCreate gives the switch a messageOn text for that case.
			performDialogAction("switch_request", DialogAction.YES);
		}
		pressButton(findCID(I.RESET_BUTTON.name()));
	}

	@Override
	protected JSONObject onCreate() throws JSONException {

		final JSONObject descField = MSMFactory.info(I.DESC_FIELD, I.DESCRIPTION);
		final JSONObject startButton = MSMFactory.button(I.START_BUTTON);

		final JSONObject toggle = MSMFactory.toggle(I.TOGGLE_RESET, false);
		final JSONObject resetButton = MSMFactory.button(I.RESET_BUTTON);

		// The reset button's visible condition maps the toggle's reference to true, tying its
		// display to the switch being on, which is why onRun turns the switch on before pressing
		// the button.
		final JSONObject visible = new JSONObject();
		visible.put(ref(toggle), true);
		resetButton.put("visible", visible);

		final JSONObject data = toggle.getJSONObject("data");
		data.put("messageOn", I.MESSAGE_ON);

		final JSONObject datetime = MSMFactory.textLine(I.DATETIME).put("dmapper", "{dd.MM.yyyy - HH:mm:ss}");

		return group(I.NAME,
			section(descField, startButton),
			section(I.ADVANCED, datetime, toggle, resetButton));
	}
}
