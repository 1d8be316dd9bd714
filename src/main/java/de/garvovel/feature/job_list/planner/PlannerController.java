/*
 * Singleton that drives the planner dialog through the shared PlannerContext: show prepares the
 * context for a job and opens the dialog, and the navigation, day and slot handlers change the
 * context, then ask the dialog to redraw its navigation bar and content. The order of the State
 * enum defines the steps of the flow, so back moves to the previous ordinal. onMoveJobConfirmed
 * ends the flow by writing the chosen day and slot start as a new date for the job. Most handlers
 * use the planner field directly, so show must have run first.
 */
package de.garvovel.feature.job_list.planner;

import de.garvovel.base.gui.activity.BaseActivity;
import de.garvovel.base.gui.control.Controller;
import de.garvovel.base.sys.util.Util;
import de.garvovel.feature.job_detail.change_date.ChangeDateController;
import de.garvovel.feature.job_detail.reach.ReachController;
import de.garvovel.feature.job_list.planner.context.PlannerContext;
import de.garvovel.feature.job_list.planner.context.PlannerSlot;
import de.garvovel.msm2.R;
import de.garvovel.msm2.db.job.Job;
import de.garvovel.msm2.util.date.SimpleDate;
import de.garvovel.msm2.util.date.SimpleTime;

public class PlannerController
{
    public static final PlannerController INSTANCE = new PlannerController();

    private PlannerDialog planner;
    private final PlannerContext context = PlannerContext.INSTANCE;

    public void show(Job job)
    {
        BaseActivity activity = Controller.getActivity();
        if (activity != null)
        {
            // The dialog is reused only while it belongs to the current activity; after an
            // activity change a new dialog is built for the new activity.
            if (planner == null || planner.activity() != activity)
                planner = new PlannerDialog(activity);

            context.setup(job);
            planner.show();
        }
    }

    /**
     * Returns true when it stepped back one state; in the first state it returns false, which the
     * key handler uses to close the dialog instead.
     */
    public boolean back()
    {
        PlannerContext.State state = context.getState();
        int index = state.ordinal();

        if (index > 0)
        {
            state = PlannerContext.State.values()[index - 1];

            context.setState(state);
            planner.updateNavigation();
            planner.updateContent();

            return true;
        }

        return false;
    }

    /**
     * Returns true only when it dismissed a showing dialog. If the stored dialog belongs to
     * another activity, the reference is dropped so the next show builds a fresh one.
     */
    public boolean close()
    {
        BaseActivity activity = Controller.getActivity();
        if (activity != null && planner != null)
        {
            if (planner.activity() == activity)
            {
                if (planner.isShowing())
                {
                    planner.dismiss();
                    return true;
                }
            }
            else
            {
                planner = null;
            }
        }

        return false;
    }

    /**
     * Outside the week and day views, as in the request view, there is nothing to page through, so
     * this is false.
     */
    public boolean canNavigatePrev()
    {
        if (context.inWeekView())
        {
            return context.hasWeekBefore();
        }
        else if (context.inDayView())
        {
            return context.hasDayBefore();
        }

        return false;
    }

    public boolean canNavigateNext()
    {
        if (context.inWeekView())
        {
            return context.hasWeekAfter();
        }
        else if (context.inDayView())
        {
            return context.hasDayAfter();
        }

        return false;
    }

    public void onNavigatePrev()
    {
        // The boundary is checked again here instead of relying on the button's enabled state, so
        // a call at the edge of the range changes nothing.
        if (context.inWeekView() && context.hasWeekBefore())
        {
            context.setupPrevWeek();

            planner.updateNavigation();
            planner.updateContent();
        }
        else if (context.inDayView() && context.hasDayBefore())
        {
            context.setupDayBefore();

            planner.updateNavigation();
            planner.updateContent();
        }
    }

    public void onNavigateNext()
    {
        if (context.inWeekView() && context.hasWeekAfter())
        {
            context.setupNextWeek();

            planner.updateNavigation();
            planner.updateContent();
        }
        else if (context.inDayView() && context.hasDayAfter())
        {
            context.setupDayAfter();

            planner.updateNavigation();
            planner.updateContent();
        }
    }

    public void onDayClick(int day)
    {
        // Day clicks only act in the week view; selectDay updates the context and the dialog then
        // redraws for the new state.
        if (context.inWeekView())
        {
            context.selectDay(day);

            planner.updateNavigation();
            planner.updateContent();
        }
    }

    public void onAddButtonClick(PlannerSlot slot)
    {
        context.selectSlot(slot);

        planner.updateNavigation();
        planner.updateContent();
    }

    /**
     * Expects a day and a slot to have been selected earlier in the flow; without a job nothing is
     * written. The same comment text goes into the date change and, when the context says so, into
     * a reach booking.
     */
    public void onMoveJobConfirmed()
    {
        Job job;

        SimpleDate date;
        SimpleTime time;
        String comment;

        job = context.getJob();
        if (job != null)
        {
            date = context.getSelectedDay().getDate();
            time = context.getSelectedSlot().getStartTime();
            comment = Util.string(R.string.planner_futile_reach_comment);

            ChangeDateController.appendNewDate(job, date, time, comment);

            if (context.isFutileReachBooked())
                ReachController.book(job, 1, comment);
        }
    }
}
