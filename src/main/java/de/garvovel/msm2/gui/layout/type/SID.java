/*
 * Holds shared Shape instances for widget outlines, each built once when the interface is first
 * initialized, from VID radius and stroke sizes; the one-argument Frame calls pass only a radius.
 */
package de.garvovel.msm2.gui.layout.type;

import de.garvovel.base.gui.widget.shape.Frame;
import de.garvovel.base.gui.widget.shape.Shape;
import de.garvovel.base.gui.widget.shape.Stamp;

//Shapes

public interface SID {

	Shape DEFAULT = new Frame(VID.BORDER_RADIUS, VID.BORDER_STROKE);
	Shape DEFAULT_RECT = new Frame(VID.BORDER_RADIUS);
	Shape DEFAULT_STAMP = new Stamp(VID.BORDER_RADIUS, VID.BORDER_STROKE);

	Shape SWITCH = new Frame(VID.SWITCH_RADIUS, VID.SWITCH_STROKE);
	Shape SWITCH_FILL = new Frame(VID.SWITCH_RADIUS_FILL);

	Shape ROUNDED_RECT = new Frame(VID.ROUNDED_RADIUS);
	Shape ROUNDED_FRAME = new Frame(VID.ROUNDED_RADIUS, VID.ROUNDED_STROKE);

	Shape NAV_BUTTON = new Frame(VID.NAV_BUTTON_RADIUS);

	/**
	 * Same object as ROUNDED_RECT, not a new one.
	 */
	Shape BUTTON = ROUNDED_RECT;

}
