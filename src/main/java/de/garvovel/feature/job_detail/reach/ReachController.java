package de.garvovel.feature.job_detail.reach;

import android.Manifest;
import android.location.Location;

import de.garvovel.base.gui.control.Controller;
import de.garvovel.base.gui.widget.dialog.BaseDialog;
import de.garvovel.base.gui.widget.dialog.DialogAction;
import de.garvovel.base.gui.widget.dialog.DialogEvent;
import de.garvovel.base.gui.widget.dialog.DialogListener;
import de.garvovel.detail.context.field.CDateUtil;
import de.garvovel.detail.context.image.CReachImage;
import de.garvovel.feature.job_detail.change_date.ChangeDateController;
import de.garvovel.feature.job_detail.hand_back.HandBackController;
import de.garvovel.msm2.R;
import de.garvovel.msm2.app.MSMUtil;
import de.garvovel.msm2.app.session.SessionManager;
import de.garvovel.msm2.db.job.Job;
import de.garvovel.msm2.gui.detail.Job_detail.JobDetailActivity;
import de.garvovel.msm2.gui.detail.Job_detail.JobDetailStack;
import de.garvovel.msm2.gui.dialog.MSMAlert;
import de.garvovel.msm2.util.file.MSMFile;
import de.garvovel.msm2.work.data.MSMJobDate;
import de.garvovel.msm2.work.data.settings.MSMSettings;
import de.garvovel.msm2.work.rest.job.JobJournal;

import java.util.Calendar;
import java.util.List;

public class ReachController
{
    /**
     * Books with no category, images or location.
     */
    public static void book(Job job, int reason, String comment)
    {
        book(job, reason, 0, comment, null, null);
    }

    /**
     * Starts the reach-book process.
     *
     * @param checkPlanning Whether to check the planning time frame or not.
     */
    public static void start(boolean checkPlanning)
    {
        Job job = JobDetailStack.INSTANCE.getJob();

        if (job == null)
        {
            MSMAlert.showError(R.string.error_no_job);
            return;
        }

        MSMSettings settings = SessionManager.INSTANCE.getSettings();

        if (settings == null)
        {
            MSMAlert.showError(R.string.error_no_settings);
            return;
        }

        ReachReason[] reasons = settings.getReachReasons(job.projectID());

        if (reasons == null || reasons.length == 0)
        {
            MSMAlert.showError(R.string.error_no_reach_options);
            return;
        }

        // Outside the time frame the user must confirm, and start then runs again without the
        // check. Declining does nothing.
        if (checkPlanning && !isWithinPlanningTime(job))
        {
            MSMAlert.showRequest(R.string.title_info, R.string.reach_out_of_time_frame, (dialog, action) ->
            {
                if (action.confirm)
                {
                    start(false);
                }
            });

            return;
        }

        // Temporary files are cleared before a new context starts collecting images.
        MSMFile.cleanupTemporaryFiles();

        ReachContext context = new ReachContext(reasons, job);

        context.show(new DialogListener()
        {
            @Override
            public void onDialogEvent(BaseDialog dialog, DialogEvent event)
            {
            }

            @Override
            public void onDialogAction(BaseDialog dialog, DialogAction action)
            {
                if (action.confirm)
                {
                    // An invalid context keeps the dialog open and only refreshes the hints.
                    if (context.valid())
                    {
                        // Dismissed before booking, because booking can open further dialogs.
                        dialog.dismiss();
                        book(context);
                    }
                    else
                    {
                        ((ReachDialog) dialog).updateHints();
                    }
                }
                else
                {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Books the reach of the given context and handles the next steps.
     *
     * @param context The current context.
     */
    public static void book(ReachContext context)
    {
        // The steps short-circuit: a false from any step stops the chain. Images are copied only
        // after the date and location steps pass, and nothing is booked if a copy fails.
        if (context != null
         && ChangeDateController.start(context)
         && ReachLocalizer.start(context)
         && context.copyImages())
        {
            ReachReason reason = context.reason;
            // 0 means no category, the same id the EMPTY entry carries.
            int category = context.category != null ? context.category.id : 0;

            book(context.job, reason.id, category, context.input, context.images, context.location);

            int futileReachCount = context.job.futileReachCount();

            // An autoReturn above 0 triggers an automatic hand-back once the count reaches it. 0
            // disables it.
            if (reason.autoReturn > 0 && futileReachCount >= reason.autoReturn)
            {
                HandBackController.book(context);
            }
            else if (reason.manuallyReturn)
            {
                HandBackController.request(context);
                // Returns before back navigation, so the hand-back request flow decides what
                // happens next.
                return;
            }

            if (MSMUtil.isActive(JobDetailActivity.class))
            {
                Controller.invokeBackButtonClick();
            }
        }
    }

    /**
     * Method which handles the capture-image process.
     *
     * @param context The current context.
     */
    public static void captureImage(ReachContext context)
    {
        Controller.performRestrictedTask(Manifest.permission.CAMERA, () ->
        {
            // The timestamp is taken before the camera opens and passed to CReachImage.create.
            long current = System.currentTimeMillis();

            Controller.requestImage((activity, result) ->
            {
                if (result.isSuccessful() && context.add(CReachImage.create(current, context.job.jobID())))
                {
                    context.update();
                }
            });
        });
    }

    /**
     * Method to check the current time frame of the job's planning date.
     *
     * @param job The job to check.
     * @return Whether the job is planned for today (or has no planning date) and is in the allowed time frame or not.
     */
    private static boolean isWithinPlanningTime(Job job)
    {
        MSMJobDate date = job.info().getCurrentDate();

        // A job without a current start date, or a stored job, always passes. A start date on a
        // different day fails.
        if (date != null && date.start != null && !job.stored())
        {
            Calendar current = CDateUtil.getCurrent();

            if (CDateUtil.equalsDay(current, CDateUtil.getCalendar(date.start)))
            {
                // Seconds since midnight: 14:30 is 870 minutes, which gives 52200 s. This is
                // compared with the frame bounds.
                long time = CDateUtil.getTotalMinutesOfDay(current) * 60L;
                long from = job.info().getTimeFrameStart();
                long to = job.info().getTimeFrameEnd();

                // The frame applies only when its end is after its start. Otherwise any time on
                // that day passes.
                return !(to > from && (time < from || time > to));
            }

            return false;
        }

        return true;
    }

    /**
     * Method to handle the book process.
     *
     * @param job      The job to book.
     * @param reason   The reach reason id.
     * @param category The reach category id.
     * @param comment  The optional comment text.
     * @param images   Optional images for the booking.
     * @param location The optional location the reach was recognized/booked on.
     */
    private static void book(Job job, int reason, int category, String comment, List<CReachImage> images, Location location)
    {
        job.appendFutileReach(reason, category, comment, images, location);
        // The journal entry is written after the reach is appended to the job.
        JobJournal.futileReach(job.jobID(), job.futileReachCount(), comment);

        ReachHandle.request(job);
    }
}
