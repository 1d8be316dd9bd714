/*
 * Handles debug menu actions. The four JSON actions export either the whole scenario or the
 * current group. The export runs on a background thread behind a progress alert. Back on the UI
 * thread, the alert is closed and the file is opened with a view or share intent. TEST_GROUP and
 * FUNCTION_A are passed on directly.
 */
package de.garvovel.detail.debug;

import de.garvovel.base.gui.widget.dialog.Alert;
import de.garvovel.base.sys.sync.SyncHandler;
import de.garvovel.detail.context.CStack;
import de.garvovel.detail.ui.UIController;
import de.garvovel.detail.ui.UIGroup;
import de.garvovel.msm2.R;
import de.garvovel.msm2.gui.detail.test.TController;
import de.garvovel.msm2.gui.dialog.MSMAlert;
import de.garvovel.msm2.util.IntentUtil;
import de.garvovel.msm2.work.data.MSMGroup;
import de.garvovel.msm2.work.data.MSMScenarioData;

import java.io.File;

public final class UIDebugController
{
	
	
	public static void onDebugButtonClick()
	{
		DebugDialog.CONTEXT.show();
	}
	
	
	public static void onDebugAction(DebugAction action)
	{
		switch (action) {
			
			case VIEW_GROUP_JSON:
			case SHARE_GROUP_JSON:
			case VIEW_SCENARIO_JSON:
			case SHARE_SCENARIO_JSON:
				exportJSON(action);
				
				break;
			case TEST_GROUP:
				TController.INSTANCE.startSingle();
				break;
			
			case FUNCTION_A:
				UIDebugUtil.functionA();
				break;
			
			default:
				break;
		}
	}
	
	
	private static void exportJSON(DebugAction action)
	{
		Alert loading = MSMAlert.showProgress(R.string.json_export_progress);
		
		// If the progress alert could not be shown, nothing is exported.
		if (loading == null) return;
		
		SyncHandler.thread(() -> {
			
			final File data;
			
			// The two scenario actions export the whole scenario; every other action that reaches
			// this point (the group actions) exports the current group.
			switch (action) {
				case VIEW_SCENARIO_JSON:
				case SHARE_SCENARIO_JSON:
					data = UIDebugUtil.exportJSON(getWholeScenario());
					break;
				
				default:
					data = UIDebugUtil.exportJSON(getCurrentGroup());
			}
			
			if (data != null) {
				SyncHandler.ui(() -> {
					// If the progress alert was already closed, no intent is started, although the
					// file has still been written.
					if (loading.isShowing()) {
						loading.dismiss();
						
						switch (action) {
							case VIEW_GROUP_JSON:
							case VIEW_SCENARIO_JSON:
								IntentUtil.startViewIntent(data);
								break;
							
							default:
								IntentUtil.startShareIntent(data);
								break;
						}
					}
				});
			} else {
				SyncHandler.ui(() -> {
					// On a failed export the progress alert just closes, with no message.
					if (loading.isShowing()) loading.dismiss();
				});
			}
		});
	}
	
	
	private static MSMScenarioData getWholeScenario()
	{
		CStack stack = UIController.INSTANCE.getStack();
		
		if (stack != null) {
			// The first stack item holds the data of the whole scenario.
			CStack.Item first = stack.first();
			
			if (first != null) return first.context.data;
		}
		
		return null;
	}
	
	
	private static MSMGroup getCurrentGroup()
	{
		UIGroup current = UIController.INSTANCE.getCurrentGroup();
		
		return current != null ? current.context.group : null;
	}
	
}
