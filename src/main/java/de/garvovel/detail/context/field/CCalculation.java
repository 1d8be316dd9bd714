/*
 * Exposes the number held in calculation data, with a text form and a validation status that both
 * split on its sign: positive is a result, negative is an error, and zero means no result yet.
 */
package de.garvovel.detail.context.field;

import de.garvovel.detail.context.CField;
import de.garvovel.detail.context.CSection;
import de.garvovel.detail.ui.UIType;
import de.garvovel.msm2.work.data.MSMField;
import de.garvovel.msm2.work.data.data.MSMCalculationData;

public class CCalculation extends CField
{
	private static final String NOT_A_NUMBER="NaN";
	//=========================================================================================================================================================================//
	private MSMCalculationData data;
	
	public CCalculation(CSection section,MSMField field,UIType type)
	{
		super(section,field,type);
		apply(field.getCalculationData());
	}
	
	@Override
	public boolean hasValue()
	{
		// Zero counts as no value, so a computed result of exactly 0 reads the same as an empty
		// field.
		return data.getValue()!=0d;
	}
	public double getValue()
	{
		return data.getValue();
	}
	public boolean setValue(double value)
	{
		return data.setValue(value);
	}
	public String getPlaceholder()
	{
		return data.placeholder;
	}
	public String getStringValue()
	{
		double value=getValue();
		// For example, 12.5 gives "12.5", -1 gives "NaN" and 0 gives null, matching VALID, INVALID
		// and MISSING in onValidate.
		if(value>0)
			return String.valueOf(value);
		if(value<0)
			return NOT_A_NUMBER;
		return null;
	}
	public void apply(MSMCalculationData data)
	{
		super.apply(data);
		this.data=data;
	}
	@Override
	protected Status onValidate(boolean immediate)
	{
		// Only an immediate validation looks at the number; a deferred one always passes.
		if(immediate)
		{
			double value=getValue();
			if(value>0d)
				return Status.VALID;
			if(value<0d)
				return Status.INVALID;
			return Status.MISSING;
		}
		return Status.VALID;
	}
}
