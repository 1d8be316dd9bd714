/*
 * Collects the seven event demo groups under the title "Events". getSubGroups returns the same
 * array, created once per instance, in the order listed.
 */
package de.garvovel.msm2.gui.detail.test.groups.events;

import de.garvovel.msm2.gui.detail.test.groups.TGroup;

public class TEvents extends TGroup
{
	private final TGroup[] groups = new TGroup[] { //
			new TRollback(), //
			new TSetDate(), //
			new TDeParam(), //
			new TAdditions(), //
			new TProcess(), //
			new TEquipment(), //
			new TDeviceInfo(), //
	};
	
	@Override
	public String getTitle()
	{
		return "Events";
	}
	
	@Override
	protected TGroup[] getSubGroups()
	{
		return groups;
	}
}
