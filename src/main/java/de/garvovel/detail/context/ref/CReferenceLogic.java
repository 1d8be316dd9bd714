/*
 * Combines child references according to its type and always counts as included itself. For
 * strings, CONCAT joins every included value that passes Util.valid. AND does the same but returns
 * null as soon as an included value fails. OR returns the first included valid value. For example,
 * children "a", a failing value and "b" give "ab", null and "a". For switches, OR needs any
 * included true child. CONCAT and AND need every included child true and at least one included.
 */
package de.garvovel.detail.context.ref;

import de.garvovel.base.sys.util.Util;

import java.util.List;

public class CReferenceLogic implements CReference
{
	public enum Type
	{
		CONCAT("$concat"), AND("$and"), OR("$or");

		public final String key;

		Type(String key)
		{
			this.key = key;
		}
	}

	private final Type type;
	private final List<CReference> list;

	protected CReferenceLogic(Type type, List<CReference> list)
	{
		this.type = type;
		this.list = list;
	}

	@Override
	public void getFieldReferences(List<CFieldReference> list)
	{
		for (CReference ref : this.list)
		{
			ref.getFieldReferences(list);
		}
	}

	@Override
	public boolean isIncluded()
	{
		return true;
	}

	@Override
	public String getStringValue()
	{
		String result = null;
		if (type == Type.CONCAT || type == Type.AND)
		{
			StringBuilder tmp = null;
			for (CReference ref : list)
			{
				if (ref.isIncluded())
				{
					String s = ref.getStringValue();
					if (Util.valid(s))
					{
						if (tmp == null)
						{
							tmp = new StringBuilder();
						}
						tmp.append(s);
					}
					else if (type == Type.AND)
					{
						// AND does require all included values to be valid
						return null;
					}
				}
			}
			// When no value passed, the result is null rather than an empty string.
			if (tmp != null)
			{
				result = tmp.toString();
			}
		}
		else
		{
			// OR - the first valid included value
			for (CReference ref : list)
			{
				if (ref.isIncluded())
				{
					String s = ref.getStringValue();
					if (Util.valid(s))
					{
						return s;
					}
				}
			}
		}
		return result;
	}

	@Override
	public boolean getSwitchValue()
	{
		// CONCAT takes the else branch, so it combines switches like AND.
		if (type == Type.OR)
		{
			for (CReference ref : list)
			{
				if (ref.isIncluded() && ref.getSwitchValue())
				{
					return true;
				}
			}
			return false;
		}
		else
		{
			// AND - all must be true & active - at least one must be active
			boolean isAtLeastOneTrue = false;
			for (CReference ref : list)
			{
				if (ref.isIncluded())
				{
					if (!ref.getSwitchValue())
					{
						return false;
					}
					isAtLeastOneTrue = true; 
				}
			}
			return isAtLeastOneTrue;
		}
	}
}
