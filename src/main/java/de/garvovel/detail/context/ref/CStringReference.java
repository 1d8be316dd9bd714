/*
 * Literal text reference, created only from a string that passes Util.valid. It always counts,
 * returns its text, lists no field references and reads false as a switch.
 */
package de.garvovel.detail.context.ref;

import de.garvovel.base.sys.util.Util;

import java.util.List;

public class CStringReference implements CReference
{
	private final String value;

	private CStringReference(String value)
	{
		this.value = value;
	}

	protected static CStringReference parse(String s)
	{
		return Util.valid(s) ? new CStringReference(s) : null;
	}

	@Override
	public void getFieldReferences(List<CFieldReference> list)
	{
	}

	@Override
	public boolean isIncluded()
	{
		return true; // string always included
	}

	@Override
	public String getStringValue()
	{
		return value;
	}

	@Override
	public boolean getSwitchValue()
	{
		return false; // switch always false
	}
}
