/*
 * Hands a job back, either booked directly from a reach context or after the user confirms an
 * alert. Booking stores the reason on the job and writes a journal entry. The alert path notifies
 * the job store when the dialog closes, and the direct path notifies it right away.
 */
package de.garvovel.feature.job_detail.hand_back;

import de.garvovel.base.gui.control.Controller;
import de.garvovel.base.gui.widget.dialog.Alert;
import de.garvovel.base.gui.widget.dialog.BaseDialog;
import de.garvovel.base.gui.widget.dialog.DialogAction;
import de.garvovel.base.gui.widget.dialog.DialogEvent;
import de.garvovel.feature.job_detail.reach.ReachContext;
import de.garvovel.msm2.R;
import de.garvovel.msm2.db.job.Job;
import de.garvovel.msm2.db.job.JobStore;
import de.garvovel.msm2.work.rest.job.JobDateHandle;
import de.garvovel.msm2.work.rest.job.JobJournal;

public class HandBackController {
   public static void request(ReachContext context) {
      request(context.job, context.getHandBackReason());
   }

   /**
    * The private book does not notify, because the request path notifies on dismiss instead.
    */
   public static void book(ReachContext context) {
      book(context.job, context.getHandBackReason());
      JobStore.notifyJobsUpdated();
   }

   private static void book(Job job, String reason) {
      job.setHandBack(reason);
      JobJournal.handBack(job.jobID());
   }

   private static void request(Job job, String reason) {
      // Not cancelable, so the dialog closes only through its buttons, and onEvent sees the
      // dismiss after onAction.
      Alert.request().setup(R.string.hand_back_title, R.string.hand_back_text, new Object[0]).notCancelable().show(new Alert.Listener() {
         public void onAction(BaseDialog d, DialogAction e) {
            if(e.confirm) {
               HandBackController.book(job, reason);
            }

         }

         public void onEvent(BaseDialog d, DialogEvent e) {
            if(e == DialogEvent.ON_DISMISS) {
               // Runs on dismiss whether the user confirmed or declined. When the hand-back flag
               // is not set, the stored job and its date list are refreshed and a date delete
               // request is sent. Then listeners are notified and the screen goes back.
               if(!job.isHandBackFlagSet()) {
                  job.updateStored();
                  job.notifyDeleteDateRequestRequired();
                  job.updateDateList();
                  JobDateHandle.request(job);
               }

               JobStore.notifyJobsUpdated();
               Controller.invokeBackButtonClick();
            }

         }
      });
   }
}
