/*
 * Exposes time data for a field: the value, start, placeholder and minute step, all read from the
 * data. It reports a value and validates based on whether the text value is empty.
 */
package de.garvovel.detail.context.field;

import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.context.CField;
import de.garvovel.detail.context.CSection;
import de.garvovel.detail.ui.UIType;
import de.garvovel.msm2.work.data.MSMField;
import de.garvovel.msm2.work.data.data.MSMTimeData;

public class CTime extends CField {
	
	private MSMTimeData data;

	public CTime(CSection section, MSMField field, UIType type) {
		super(section, field, type);
		apply(field.getData(MSMTimeData.class));
	}

	public String getStart() {
		return data.start;
	}
	
	public String getValue() {
		return data.getValue();
	}
	
	public boolean setValue(String value) {
		return data.setValue(value);
	}
	
	public String getPlaceholder() {
		return data.placeholder;
	}
	
	public int getMinuteStep() {
		return data.minuteStep;
	}

	public void apply(MSMTimeData data) {
		super.apply(data);
		this.data = data;
	}

	@Override
	public boolean hasValue() {
		return Util.valid(data.getValue());
	}

	@Override
	protected Status onValidate(boolean required) {
		// A required time field is missing while its value is empty; a field that is not required
		// is always VALID.
		return required && Util.isEmpty(data.getValue()) ? Status.MISSING : Status.VALID;
	}

}
