/*
 * Builds a hidden prompt bar with a cross icon at its end for a job list. For lists other than
 * FINISHED, it also adds a hidden text explaining aggregation. `show` and `hide` switch the bar. A
 * tap sends REMOVE_FILTER and a long press sends JOB_FILTER to the controller that matches the
 * list type.
 */
package de.garvovel.msm2.gui.widget.job_list;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.widget.Parent;
import de.garvovel.base.gui.widget.icon.IconTextView;
import de.garvovel.base.gui.widget.icon.prefab.BaseIcon;
import de.garvovel.msm2.R;
import de.garvovel.msm2.app.AppSettings;
import de.garvovel.msm2.gui.activity.type.PopupOption;
import de.garvovel.msm2.gui.controller.JobListController;
import de.garvovel.msm2.gui.controller.JobsFinishedController;
import de.garvovel.msm2.gui.layout.type.RES;
import de.garvovel.msm2.gui.layout.type.TID;
import de.garvovel.msm2.work.task.job.JobListType;

public class JobListPrompt
{
   private final IconTextView view;
   private final JobListType type;
   private final TextView info;

   public JobListPrompt(Parent parent, JobListType type)
   {
      this.type = type;

      // Only non-FINISHED lists get the aggregation text; FINISHED leaves `info` null, which
      // `updateAggregationInfo` checks for.
      if (type != JobListType.FINISHED)
      {
         TextView info = parent.text(UI.MATCH_WRAP, TID.JOB_LIST_AGGREGATION_INFO);
         this.info = info;
         info.setText(R.string.job_list_aggregation_info);
         info.setVisibility(View.GONE);
         UI.background(info, RES.BAR_BACKGROUND);
         parent.addView(info);
      }
      else this.info = null;

      IconTextView view = IconTextView.create(
              parent.activity(), UI.MATCH_WRAP, TID.JOB_LIST_PROMPT);

      this.view = view;
      UI.background(view, RES.BAR_BACKGROUND_BUTTON);
      view.setIconOrientation(Gravity.END | Gravity.CENTER_VERTICAL);
      view.setOnLongClickListener(this::onLongClick);
      view.setOnClickListener(this::onSingleClick);
      view.setIconGravity(Gravity.CENTER);
      view.setIconID(BaseIcon.CROSS);
      view.setIconSize(UI.scale(40));
      view.setVisibility(View.GONE);
      parent.addView(view);
   }

   public void show(String text)
   {
      view.setVisibility(View.VISIBLE);
      view.setText(text);
   }

   public void hide()
   {
      view.setVisibility(View.GONE);
   }

   public void updateAggregationInfo()
   {
      if (info != null)
      {
         // Visibility follows the setting at the moment of the call, so this must be called again
         // after the setting changes.
         if (AppSettings.aggregationEnabled())
            info.setVisibility(View.VISIBLE);
         else
            info.setVisibility(View.GONE);
      }
   }

   private void onSingleClick(View v)
   {
      invokePopupAction(PopupOption.REMOVE_FILTER);
   }

   private boolean onLongClick(View v)
   {
      invokePopupAction(PopupOption.JOB_FILTER);
      // Returning true consumes the long press, so the tap listener does not also fire.
      return true;
   }

   private void invokePopupAction(PopupOption option)
   {
      // There is no default branch: any other list type makes the prompt do nothing.
      switch (type)
      {
         case STORED:
            JobListController.STORED.onPopupItemClick(option);
            break;
         case OVERVIEW:
            JobListController.OVERVIEW.onPopupItemClick(option);
            break;
         case FINISHED:
            JobsFinishedController.INSTANCE.onPopupItemClick(option);
            break;
      }
   }
}
