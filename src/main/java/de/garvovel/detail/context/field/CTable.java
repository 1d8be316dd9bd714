/*
 * Exposes table data for a field. The row count is 0 while data is null, and hasValue is based on
 * that count.
 */
package de.garvovel.detail.context.field;

import de.garvovel.detail.context.CField;
import de.garvovel.detail.context.CSection;
import de.garvovel.detail.ui.UIType;
import de.garvovel.msm2.work.data.MSMField;
import de.garvovel.msm2.work.data.data.MSMTableData;

public class CTable extends CField {
	
	private MSMTableData data;

	public CTable(CSection section, MSMField field, UIType type) {
		super(section, field, type);
		apply(field.getTableData());
	}

	public int getRowCount() {
		return data != null ? data.getRowCount() : 0;
	}
	
	public MSMField getField() {
		return field;
	}
	
	public MSMTableData getData() {
		return data;
	}
	
	public void apply(MSMTableData data) {
		super.apply(data);
		this.data = data;
	}

	@Override
	public boolean hasValue() {
		return getRowCount() > 0;
	}

	@Override
	protected Status onValidate(boolean required) {
		// A required table is missing when data is null or data.values is empty; this checks
		// values, not getRowCount as hasValue does.
		return required && (data == null || data.values.isEmpty()) ? Status.MISSING : Status.VALID;
	}
	
}
