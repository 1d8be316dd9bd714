package de.garvovel.detail.context.ref;

import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.db.DatabaseUtil;

import java.util.ArrayList;
import java.util.List;

public class CFormulaReference implements CReference
{
	private static final boolean LOG_REFERENCE_LIST_ERRORS = false;

	private final String formula;
	private final List<CFieldReference> list;

	private CFormulaReference(String formula, List<CFieldReference> list)
	{
		this.formula = formula;
		this.list = list;
	}

	/**
	 * Collects the text between each "#{" and "}" as a field id. The formula text itself is kept
	 * unchanged for calculate.
	 */
	protected static CFormulaReference parse(String s)
	{
		if (Util.valid(s))
		{
			List<CFieldReference> list = new ArrayList<CFieldReference>(4);
			StringBuilder tmp = new StringBuilder();
			int length = s.length();

			for (int i = 0; i < length; i++)
			{
				if (s.charAt(i) == '#' && i < length - 1 && s.charAt(i + 1) == '{')
				{
					// some sequence was found - to resolve it we need a uuid or something like that -> so start buffering
					tmp.setLength(0); // buffer always starting by position zero
					int index = i + 2;
					while (index < length)
					{
						if (s.charAt(index) == '}')
						{
							// a bracket '}' was found - the buffered characters form the reference
							break;
						}
						tmp.append(s.charAt(index));
						index++;
						i++;
					}

					// skip the leading '#{' so that the index points to the closing '}'
					i += 2;

					// the buffered reference still needs to be non-empty
					if (tmp.length() > 0)
					{
						list.add(new CFieldReference(tmp.toString()));
					}
				}
			}
			return new CFormulaReference(s, list);
		}
		return null;
	}

	@Override
	public String getStringValue()
	{
		// cannot be used for 'display' as the result overrides the provided formula
		return null;
	}

	@Override
	public boolean getSwitchValue()
	{
		// cannot be used for 'display' as the result overrides the provided formula
		return false;
	}

	@Override
	public void getFieldReferences(List<CFieldReference> list)
	{
		list.addAll(this.list);
	}

	@Override
	public boolean isIncluded()
	{
		return true;
	}

	/**
	 * Each "#{id}" is replaced by its parsed number, e.g. "#{a}*2" with a = "3" becomes "3.0*2".
	 * Any failure returns 0, such as a null or non-numeric value or a bad expression.
	 */
	public double calculate()
	{
		try
		{
			// initialize formula with previously defined format
			String formula = this.formula;
	
			// now iterate through all references and replace each ID with its value
			for (CFieldReference reference : list)
			{
				// apply each value in run after the other!
				formula = formula.replace("#{" + reference.id + "}", String.valueOf(Double.parseDouble(reference.getStringValue())));
			}
	
			// evaluate the result
			return DatabaseUtil.evaluateMathExpression(formula);
		}
		catch (Exception e)
		{
			return 0;
		}
	}
}
