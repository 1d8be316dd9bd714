/*
 * Queues one-off user messages, each type at most once, and shows them one at a time as alerts.
 * Adding a message triggers a display attempt, which proceeds only on the main thread while the
 * menu activity exists, no dialog is open, the user is logged in and the app is not locked;
 * otherwise messages wait in the queue until displayPendingMessages is called again. Dismissing an
 * alert triggers the next display attempt, so queued messages appear one after another in the
 * order they were added.
 */
package de.garvovel.msm2.gui.controller;

import de.garvovel.base.gui.control.Controller;
import de.garvovel.base.gui.widget.dialog.Alert;
import de.garvovel.base.gui.widget.dialog.DialogEvent;
import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.R;
import de.garvovel.msm2.app.session.SessionManager;
import de.garvovel.msm2.db.dao.PropertyDao;
import de.garvovel.msm2.db.dao.PropertyKey;
import de.garvovel.msm2.gui.activity.MenuActivity;
import de.garvovel.msm2.gui.context.UnlockContext;
import de.garvovel.msm2.work.task.job.JobListType;

import java.util.ArrayList;
import java.util.List;

public class MessageController
{
    public static final MessageController INSTANCE = new MessageController();

    /**
     * Changes are made under this list's own monitor; order is first in, first out, with no
     * duplicates.
     */
    private final List<Type> queue = new ArrayList<>();

    public enum Type
    {
        PROJECT_SYNC_FAILED,
        USER_DATE_CHANGED_FOR_OVERVIEW_JOBS,
        USER_DATE_CHANGED_FOR_STORED_JOBS
    }

    public void add(Type type)
    {
        synchronized (queue)
        {
            if (type != null)
            {
                // A type that is already waiting is not queued again, so repeated triggers before
                // display produce a single alert.
                if (!queue.contains(type))
                {
                    if (queue.add(type))
                    {
                        // Runs while the queue lock is held; off the main thread it shows nothing
                        // and the message stays queued.
                        displayPendingMessages();
                    }
                }
            }
        }
    }

    public void remove(Type type)
    {
        if (type != null)
        {
            synchronized (queue)
            {
                queue.remove(type);
            }
        }
    }

    public void reset()
    {
        synchronized (queue)
        {
            queue.clear();
        }
    }

    public void displayPendingMessages()
    {
        // The emptiness check here is made without the lock, so the head is taken again under the
        // lock and may turn out null.
        if (!queue.isEmpty() && Util.onMainThread() && Controller.getActivity(MenuActivity.class) != null && !Controller.hasDialog())
        {
            if (SessionManager.INSTANCE.isLoggedIn() && !UnlockContext.INSTANCE.isLocked())
            {
                final Type type;
                synchronized (queue)
                {
                    // The head is removed before its alert is built, so a message whose alert
                    // comes back null, such as a user-date message with no changed jobs, is
                    // dropped and this call shows nothing.
                    type = !queue.isEmpty() ? queue.remove(0) : null;
                }

                Alert alert = null;
                if (type != null)
                {
                    switch (type)
                    {
                        case PROJECT_SYNC_FAILED:
                            // Stores the time this sync-failure dialog was shown under its
                            // property key.
                            PropertyDao.INSTANCE.setValue(PropertyKey.LAST_SYNC_FAILED_DIALOG, System.currentTimeMillis());
                            alert = Alert.info().setup(R.string.option_synchronization, R.string.job_sync_failed_text);
                            break;
                        case USER_DATE_CHANGED_FOR_OVERVIEW_JOBS:
                            alert = UserDateController.createUserDateInfoContext(JobListType.OVERVIEW);
                            break;
                        case USER_DATE_CHANGED_FOR_STORED_JOBS:
                            alert = UserDateController.createUserDateInfoContext(JobListType.STORED);
                            break;
                    }
                }
                if (alert != null)
                {
                    // Show the next queued message once this one is dismissed
                    alert.showForEvent((dialog, event) ->
                    {
                        if (event == DialogEvent.ON_DISMISS)
                        {
                            // Clears the user-date flags named in the dialog's tag, which does
                            // nothing for alerts without one, and then tries the next queued
                            // message.
                            UserDateController.removeUserDateInfo(dialog);
                            displayPendingMessages();
                        }
                    });
                }
            }
        }
    }
}
