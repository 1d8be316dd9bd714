/*
 * Lets the user pick a new date, time and comment for a job in a JobDateContext dialog and saves
 * it. It can start from the job detail screen, or as one step of a reach flow that books the reach
 * after a date has been saved. Saving uploads the date and notifies listeners of the job store.
 */
package de.garvovel.feature.job_detail.change_date;

import de.garvovel.base.gui.control.Controller;
import de.garvovel.feature.job_detail.reach.ReachContext;
import de.garvovel.feature.job_detail.reach.ReachController;
import de.garvovel.msm2.db.job.Job;
import de.garvovel.msm2.db.job.JobStore;
import de.garvovel.msm2.gui.detail.Job_detail.JobDetailStack;
import de.garvovel.msm2.gui.widget.dialog.job.JobDateContext;
import de.garvovel.msm2.util.date.SimpleDate;
import de.garvovel.msm2.util.date.SimpleTime;
import de.garvovel.msm2.work.rest.job.JobDateHandle;

public class ChangeDateController {
   public static void start() {
      Job job = JobDetailStack.INSTANCE.getJob();
      if(job != null) {
         start(job, null);
      }

   }

   /**
    * Returns true only when the reason needs no new appointment or the reschedule was already
    * done. It returns false when job or reason is missing, or when it has just opened the date
    * dialog. The flag is set before the dialog opens, so a second call for the same context
    * returns true.
    */
   public static boolean start(ReachContext context) {
      if(context.job != null && context.reason != null) {
         if(context.reason.newAppointment && !context.rescheduled) {
            context.rescheduled = true;
            start(context.job, context);
            return false;
         } else {
            return true;
         }
      } else {
         return false;
      }
   }

   private static void start(Job job, ReachContext context) {
      JobDateContext dc = new JobDateContext(job);
      dc.showForAction((dialog, e) -> {
         if(e.confirm) {
            // From the detail screen (no context), or when saving fails, the flow goes back
            // instead of booking.
            if(!appendNewDate(job, (JobDateContext)dialog.context()) || context == null) {
               Controller.invokeBackButtonClick();
               return;
            }

            ReachController.book(context);
         }

      });
   }

   private static boolean appendNewDate(Job job, JobDateContext dc) {
      return dc == null?false:appendNewDate(job, dc.getDate(), dc.getTime(), dc.getComment());
   }

   public static boolean appendNewDate(Job job, SimpleDate date, SimpleTime time, String comment) {
      // Stays false unless job, date and time are all non-null. job.appendNewDate acts as the
      // gate: when it returns false, nothing is added, uploaded or notified.
      if(job != null && date != null && time != null) {
         if(!job.appendNewDate(date, time)) {
            return false;
         } else {
            // Records the date, refreshes the job's date list, sends it through JobDateHandle, and
            // then tells job listeners.
            job.addNewDate(date, time, comment);
            job.updateDateList();
            JobDateHandle.request(job);
            JobStore.notifyJobsUpdated();
            return true;
         }
      } else {
         return false;
      }
   }
}
