/*
 * Opens the activity's shared SelectPopup with the options for a job list type and sends the
 * chosen PopupOption to that type's controller singleton. It does nothing when no activity is
 * available.
 */
package de.garvovel.msm2.gui.activity.fragment;

import android.view.Gravity;
import android.view.View;

import de.garvovel.base.gui.activity.BaseActivity;
import de.garvovel.base.gui.control.Controller;
import de.garvovel.base.gui.widget.select.SelectPopup;
import de.garvovel.msm2.gui.activity.type.PopupOption;
import de.garvovel.msm2.gui.controller.JobListController;
import de.garvovel.msm2.gui.controller.JobsFinishedController;
import de.garvovel.msm2.work.task.job.JobListType;

import java.util.ArrayList;

public class JobPopupUtil
{
	public static void show(final JobListType type, View anchor)
	{
		BaseActivity activity = Controller.getActivity();

		if (activity != null)
		{
			// FINISHED gets the finish options; the other types get the default options with a
			// flag set for STORED.
			ArrayList options = new ArrayList<>(8);
			if (type == JobListType.FINISHED)
				PopupOption.getFinish(options);
			else
				PopupOption.getDefault(options, type == JobListType.STORED);

			SelectPopup popup = activity.windows.getPopup();

			popup.setGravity(Gravity.TOP | Gravity.END);
			popup.setOptions(options);
			// The lambda keeps type, so a click goes to the controller of the list that opened the
			// popup; entries that are not a PopupOption are dropped.
			popup.setListener((entry, context) ->
			{
				if (entry instanceof PopupOption)
				{
					PopupOption option = (PopupOption)entry;
					switch (type)
					{
						case OVERVIEW:
							JobListController.OVERVIEW.onPopupItemClick(option);
							break;
						case STORED:
							JobListController.STORED.onPopupItemClick(option);
							break;
						case FINISHED:
							JobsFinishedController.INSTANCE.onPopupItemClick(option);
							break;
					}
				}
			});

			popup.show();
		}
	}
}
