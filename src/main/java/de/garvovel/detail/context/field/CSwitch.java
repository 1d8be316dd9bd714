/*
 * Wraps switch data for a boolean field. The selection state is kept in the data object, and
 * hasValue and validation read it from there. apply derives the display style from the layout
 * string.
 */
package de.garvovel.detail.context.field;

import de.garvovel.detail.context.CField;
import de.garvovel.detail.context.CSection;
import de.garvovel.detail.ui.UIType;
import de.garvovel.msm2.work.data.MSMField;
import de.garvovel.msm2.work.data.data.MSMSwitchData;

public class CSwitch extends CField {

	private static final String CHECKBOX_STYLE = "checkbox";
	
	public enum Style {
		SWITCH, CHECKBOX
	};
	
	private MSMSwitchData data;
	private Style style;
	
	public CSwitch(CSection section, MSMField field, UIType type) {
		super(section, field, type);
		apply(field.getSwitchData());
	}

	public boolean isSelected() {
		return data.isSelected();
	}
	
	public boolean setSelected(boolean selected) {
		return data.setSelected(selected);
	}
	
	public String getVisibilityGroupID() {
		return data.visibleRef;
	}
	
	public String getMessage() {
		return data.isSelected() ? data.messageOff : data.messageOn;
	}
	
	public void setMessageOff(String message) {
		data.messageOff = message;
	}
	
	public Style getStyle() {
		return style;
	}

	public void apply(MSMSwitchData data) {
		super.apply(data);
		this.data = data;
		// Only the exact string "checkbox" selects CHECKBOX; any other layout, including null,
		// gives SWITCH, because the comparison is made on the constant.
		if (CHECKBOX_STYLE.equals(data.layout)) {
			this.style = Style.CHECKBOX;
		} else {
			this.style = Style.SWITCH;
		}
	}

	@Override
	public boolean hasValue() {
		return data.isSelected();
	}

	@Override
	protected Status onValidate(boolean required) {
		// A required switch counts as missing until it is selected.
		return required && !data.isSelected() ? Status.MISSING : Status.VALID;
	}
	
}
