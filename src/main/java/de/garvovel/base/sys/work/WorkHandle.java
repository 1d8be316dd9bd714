package de.garvovel.base.sys.work;

import de.garvovel.base.app.BaseApplication;
import de.garvovel.base.sys.util.Loggable;
import de.garvovel.base.sys.util.Logger;

/** A handle for concurrent work that has to be processed at a {@link WorkManager}. */
public abstract class WorkHandle extends Loggable
{

    // Public Constants
    // ###########################

    /** Normal priority */
    public static final int PRIORITY_NORMAL = 0;
    /** A level higher than {@link #PRIORITY_NORMAL} */
    public static final int PRIORITY_RAISED = 1;
    /** A level higher than {@link #PRIORITY_RAISED} */
    public static final int PRIORITY_HIGH = 2;



    // Public Interface
    // ###########################

    /* Called on finish. */
    public interface Listener
    {
        void onFinished(WorkHandle handle);
    }



    // Static Interface
    // ###########################

    public static void enqueue(WorkType type, WorkHandle handle)
    {
        enqueue(type, handle, null);
    }

    /**
     * The handle is queued at the manager of the given type; if an equal handle is already queued
     * there, the call is ignored and the earlier listener stays.
     */
    public static void enqueue(WorkType type, WorkHandle handle, Listener listener)
    {
        BaseApplication.instance().getWorker(type).enqueue(handle, listener);
    }

    public static <HANDLE extends WorkHandle> HANDLE find(WorkType type, Class<HANDLE> handleClass)
    {
        return BaseApplication.instance().getWorker(type).find(handleClass);
    }

    /**
     * Returns false while a matching handle is still running, because the manager removes a handle
     * only after run returns. Subclasses of the given class also match.
     */
    public static boolean notEnqueued(WorkType type, Class<? extends WorkHandle> handleClass)
    {
        WorkManager manager = BaseApplication.instance().getWorker(type);
        return manager.find(handleClass) == null;
    }
    // Public Interface
    // ###########################

    /** Returns the priority of this handle; handles with a higher priority are run first. */
    public int getPriority()
    {
        return PRIORITY_NORMAL;
    }

    public final boolean isFinished()
    {
        return finished;
    }

    public final boolean hasError()
    {
        return error != null;
    }

    public final String getError()
    {
        return error;
    }

    public final void setError(String error)
    {
        this.error = error;
    }


    // Internal Interface
    // ###########################

    /** Called by the manager on scheduled the handle with a given optional callback. */
    protected final void scheduled(Listener listener)
    {
        // Reset so that a handle enqueued again reports unfinished until its next run completes.
        finished = false;
        this.listener = listener;
    }

    /* Performs the work of this handle. */
    protected abstract void onRun();

    /** Invoked by the manager. */
    protected final void run()
    {
        // If onRun throws, finished stays false and the listener is not called.
        onRun();
        finished = true;
        if(listener != null)
        {
            listener.onFinished(this);
            // Cleared after the call, so the listener fires at most once per scheduling.
            listener = null;
        }
    }

    /** Logs the error (if one occurred). */
    protected final void printError()
    {
        if(error != null)
        {
            Logger.error(this, error);
        }
    }

    private Listener listener;
    private String error;
    private boolean finished;
}
