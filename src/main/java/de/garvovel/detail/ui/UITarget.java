/*
 * Pairs a resolved field with the CTarget flag bits that decide how it reacts to a change.
 */
package de.garvovel.detail.ui;

import de.garvovel.detail.context.CTarget;
import de.garvovel.detail.ui.field.UISwitch;

public class UITarget {

	public final byte flags;
	public final UIField field;
	
	public UITarget(final UIField field, final byte flags) {
		this.field = field;
		this.flags = flags;
	}
	
	public boolean is(CTarget.Type type) {
		// True when the type's key bit is set; one target can carry several types.
		return (flags & type.key) != 0;
	}
	
	public void applySwitchValue(boolean value) {
		// Fields that are not switches are left unchanged.
		if(field.type() == UIType.SWITCH) {
			((UISwitch)field).setSelected(value);
		}
	}
	
}
