/*
 * Binds one job entry to a row laid out as a vertical LinearLayout: a custom background, a title,
 * then info lines. The holder keeps a pool of info views that grows on demand and is never shrunk.
 * Each `setup` hides the whole pool and then claims views in the order the lines are added. The
 * layout carries the holder as its tag.
 */
package de.garvovel.msm2.gui.widget.job_list;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.widget.Base;
import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.R;
import de.garvovel.msm2.db.job.JobStatus;
import de.garvovel.msm2.gui.layout.type.TID;
import de.garvovel.msm2.gui.layout.type.VID;
import de.garvovel.msm2.gui.widget.job_list.data.JobListEntry;

import java.util.ArrayList;
import java.util.List;

public class JobListViewHolder
{
   private final Base base;
   private final JobListBackground background;

   private final TextView titleView;

   /**
    * Pooled views stay in the layout once added. A hidden view counts as free, so the display
    * order follows the order of the `setupInfo` calls.
    */
   private final List<JobListInfoView> infoViews =
           new ArrayList<>(8);

   private JobListEntry entry;

   public final LinearLayout layout;

   public JobListViewHolder(Base base)
   {
      this.base = base;
      background = new JobListBackground();

      int pl = VID.JOB_LIST_ITEM_PADDING_L_A;
      int pr = VID.JOB_LIST_ITEM_PADDING_R_A;
      int pb = UI.scale(44);

      LinearLayout view = base.vertical(UI.MATCH_WRAP);
      this.layout = view;
      view.setBackground(background);
      view.setPadding(pl, 0, pr, pb);
      view.setTag(this);

      TextView tv = base.text(UI.MATCH_WRAP, TID.JOB_LIST_ITEM_TITLE);
      this.titleView = tv;
      view.addView(tv);
   }

   /** @deprecated use 'layout' field directly */
   @Deprecated
   public View getConvertView() { return layout; }

   public void setup(JobListEntry entry, boolean is_mode_enabled)
   {
      this.entry = entry;

      // Status priority is sync required, then in progress, then new; with none of these the
      // status stays null.
      JobListBackground.Status status = null;
      if (entry.job.isSyncRequired())
         status = JobListBackground.Status.SYNC_REQUIRED;
      else if (entry.job.status() == JobStatus.IN_PROGRESS)
         status = JobListBackground.Status.IN_PROGRESS;
      else if (entry.isNew)
         status = JobListBackground.Status.NEW;

      JobListBackground bg = background;
      bg.setup(status, entry.index);

      // Padding changes only when select mode flips; turning it on sets the left padding to
      // PADDING_L_B and the right to `UI.scale(60)`. If the mode was already on, only the
      // selection mark is refreshed.
      if (bg.isSelectModeEnabled() != is_mode_enabled)
      {
         int pl, pr;
         if (is_mode_enabled)
         {
            bg.enableSelectMode(entry.selected());
            pl = VID.JOB_LIST_ITEM_PADDING_L_B;
            pr = UI.scale(60);
         }
         else
         {
            bg.disableSelectMode();
            pl = VID.JOB_LIST_ITEM_PADDING_L_A;
            pr = VID.JOB_LIST_ITEM_PADDING_R_A;
         }

         LinearLayout layout = this.layout;
         layout.setPadding(pl, layout.getPaddingTop(), pr,
                           layout.getPaddingBottom());
      }
      else if (is_mode_enabled)
         bg.enableSelectMode(entry.selected());

      setupText(titleView, entry.job.name());

      // Hiding every view first frees the whole pool, so lines from the previous entry don't
      // linger.
      for (JobListInfoView iv : infoViews)
         iv.setVisibility(View.GONE);

      // An entry with an error shows only the error line, in highlight colour if the job is
      // blocked, and skips all other lines.
      if (Util.valid(entry.error))
      {
         setupInfo(JobListInfoType.ERROR, entry.error, false, entry.job.blocked());
         return;
      }

      // The strike-through applies only to the address and time lines.
      boolean struck_through = entry.isSecondary();

      setupInfo(JobListInfoType.INFO, entry.infoText(), false, false);

      if (entry.job.info().isGasDeviceCritical())
      {
         setupInfo(JobListInfoType.ERROR, Util.string(R.string.job_list_critical), false, false);
      }

      if (!entry.hideAddress)
         setupInfo(JobListInfoType.ADDRESS, entry.address, struck_through, false);
      setupInfo(JobListInfoType.DISTANCE, entry.distance, false, false);
      // A fixed time reuses the blocked flag so the time line is shown in the highlight colour.
      setupInfo(JobListInfoType.TIME, entry.time, struck_through, entry.isFixedTime);
      setupInfo(JobListInfoType.NOTE, entry.note, false, false);
      setupInfo(JobListInfoType.MOVED, entry.moved, false, false);
      setupInfo(JobListInfoType.CAR, entry.reach, false, false);
   }

   public void updateSelection()
   {
      if (entry != null)
         background.enableSelectMode(entry.selected());
   }

   private void setupText(TextView tv, String text)
   {
      if (tv == null) return;
      if (Util.valid(text))
      {
         tv.setVisibility(View.VISIBLE);
         tv.setText(text);
      }
      else
      {
         tv.setVisibility(View.GONE);
      }
   }

   private void setupInfo(JobListInfoType type,
                          String info,
                          boolean isStruckThrough,
                          boolean isBlocked)
   {
      // An empty line claims no view and leaves the pool untouched.
      if (Util.valid(info))
      {
         JobListInfoView t = acquireInfoView();
         t.setup(type, info, isStruckThrough, isBlocked);
      }
   }

   private JobListInfoView acquireInfoView()
   {
      for (JobListInfoView v : infoViews)
         if (v.getVisibility() != View.VISIBLE)
         {
            v.setVisibility(View.VISIBLE);
            return v;
         }

      // A new view is appended at the end of the layout, after the title and all pooled views.
      JobListInfoView t = JobListInfoView.create(base);
      layout.addView(t);
      infoViews.add(t);
      return t;
   }
}
