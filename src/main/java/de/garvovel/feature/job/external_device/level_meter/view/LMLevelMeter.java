/*
 * Wraps an LMGaugeView in a full-width, wrap-height frame layer, centred vertically with scaled
 * top and bottom margins, and forwards each radio type and level reading to it.
 */
package de.garvovel.feature.job.external_device.level_meter.view;

import android.view.Gravity;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.widget.Layer;
import de.garvovel.base.gui.widget.Parent;
import de.garvovel.feature.job.external_device.EDWindow;
import de.garvovel.feature.job.external_device.level_meter.util.RAT;

public class LMLevelMeter extends Layer implements EDWindow.Subview {

	private LMGaugeView view;

	public LMLevelMeter(Parent parent) {
		super(parent);
	}

	public void update(RAT rat, int value) {
		// The view is assigned only in onCreate, so update needs the layer to be created first.
		this.view.setRXLevel(rat, value);
	}

	@Override
	protected void onCreate() {
		this.setLayout(Type.FRAME, UI.MATCH_WRAP);
		UI.gravity(layout(), Gravity.CENTER_VERTICAL);
		int m = UI.scale(48);
		UI.margin(this.view = LMGaugeView.create(this), 0, m, 0, m);
		this.addView(this.view);
	}
}
