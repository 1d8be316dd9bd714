/*
 * Entries of the debug menu, each holding the string resource used as its button label. visible()
 * hides TEST_GROUP and FUNCTION_A from the dialog, but UIDebugController still handles both.
 */
package de.garvovel.detail.debug;

import de.garvovel.msm2.R;

public enum DebugAction
{
	
			VIEW_SCENARIO_JSON(R.string.debug_action_view_scenario),
			SHARE_SCENARIO_JSON(R.string.debug_action_share_scenario),
			VIEW_GROUP_JSON(R.string.debug_action_view_group),
			SHARE_GROUP_JSON(R.string.debug_action_share_group),
			TEST_GROUP(R.string.debug_action_test_group),
			FUNCTION_A(R.string.debug_action_function_a);
	
	
	public final int resID;
	
	
	DebugAction(int resID)
	{
		this.resID = resID;
	}
	
	
	public boolean visible()
	{
		return this != TEST_GROUP && this != FUNCTION_A;
	}
	
}
