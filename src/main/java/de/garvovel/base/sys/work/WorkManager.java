package de.garvovel.base.sys.work;

import de.garvovel.base.sys.util.Util;

import java.util.ArrayList;
import java.util.List;

/* Executes various handles using a single thread. */
public class WorkManager implements Runnable
{

    // Public Constants
    // ###########################

    public final WorkType type;


    // Public Interface
    // ###########################

    /** Indicates whether work is running or is idle. */
    public boolean isBusy()
    {
        return busy;
    }

    /** Creates a manager that manages a given work type. */
    public WorkManager(WorkType type)
    {
        this.type = type;

    }

    /** Starts the thread operation for running enqueued handles. */
    public void start()
    {
        synchronized(this)
        {
            // The flag is set before the thread check. If the old thread is still leaving its
            // loop, its exit block sees the flag and starts a new thread.
            run = true;

            if(thread == null)
            {
                (thread = new Thread(this)).setName(getClass().getSimpleName());
                thread.start();
            }
        }
    }

    /** Stops the thread operation. */
    public void stop()
    {
        run = false;
    }

    /** Stops the thread operation and clears handles. */
    public void cancel()
    {
        stop();

        // Waits in 5 ms steps until the worker thread has left run(), so this must not be called
        // from the worker thread itself.
        while(thread != null)
        {
            Util.sleep(5);
        }

        synchronized(handles)
        {
            // Cleared only after the thread is gone, so no handle is running while the queue is
            // emptied.
            handles.clear();
        }
    }

    /** Enqueues a single handle for processing. */
    public void enqueue(WorkHandle handle)
    {
        enqueue(handle, null);
    }

    /** Enqueues a single handle for processing with a given listener callback. */
    public void enqueue(WorkHandle handle, WorkHandle.Listener listener)
    {
        if(handle != null)
        {
            synchronized(handles)
            {
                // Duplicates are found by equals. An already queued handle is neither rescheduled
                // nor given the new listener.
                if(!handles.contains(handle))
                {
                    handle.scheduled(listener);
                    handles.add(handle);
                }
            }
        }
    }

    /** Finds an managed handle using given type. */
    public final <HANDLE extends WorkHandle> HANDLE find(Class<HANDLE> handleClass)
    {
        // Returns the first match in enqueue order, which may be the handle that is running.
        synchronized(handles)
        {
            for(WorkHandle handle : handles)
            {
                if(handleClass.isInstance(handle))
                {
                    return handleClass.cast(handle);
                }
            }
        }
        return null;
    }

    /* Updates enqueued work handles.*/
    @Override
    public final void run()
    {
        try
        {
            while(run) update();
        }
        finally
        {
            synchronized(this)
            {
                thread = null;
                // Restarts when start() was called while this thread was leaving the loop.
                if(run) start();
            }
        }
    }


    // Internal Interface
    // ###########################

    // Polling sleep
    private static final long SLEEP_DELAY = 20;

    // Modifying data set
    private final List<WorkHandle> handles;
    // The thread the scheduler runs on
    private volatile Thread thread;
    // Flag whether to run
    private volatile boolean run;
    // Flag indicating work is propagated
    private volatile boolean busy;

    // Updates the next enqueued handle or sleeps for at least some milliseconds a handle can be processed.
    private void update()
    {
        // The unlocked isEmpty check is only a shortcut; getNextHandle takes the lock before
        // picking.
        if(run && !handles.isEmpty())
        {
            final WorkHandle next = getNextHandle();
            if(next != null)
            {
                busy = true;
                try
                {
                    next.run();
                }
                finally
                {
                    busy = false;

                    synchronized(handles)
                    {
                        // Removed only after running, so the running handle still counts as queued,
                        // and an equal handle enqueued meanwhile is dropped.
                        handles.remove(next);
                    }
                }
            }
        }
        // The pause also follows every handle, so one manager runs at most about 50 handles per
        // second (1000 / 20 ms).
        if(run) Util.sleep(SLEEP_DELAY);
    }

    // Returns the handle with the highest priority (the latest enqueued one on equal priority).
    private WorkHandle getNextHandle()
    {
        WorkHandle handle = null;
        if(!handles.isEmpty())
        {
            synchronized(handles)
            {
                for(WorkHandle next : handles)
                {
                    // The >= lets later entries win ties. With A(0), B(2) and C(2) queued in that
                    // order, C runs first.
                    if(handle == null || next.getPriority() >= handle.getPriority())
                    {
                        handle = next;
                    }
                }
            }
        }
        return handle;
    }

    {
        handles = new ArrayList<>(8);
    }
}
