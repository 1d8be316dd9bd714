package de.garvovel.base.sys.work;

import de.garvovel.base.sys.util.Logger;

/** An utility class that can be used to give work handles some context relevant data. */
public abstract class WorkHandler<HANDLE extends WorkHandle>
{

    // Safe Interface for Subclasses
    // ###########################

    /** Returns the base manager (always based on work type). */
    protected abstract WorkManager getManager();

    protected abstract void update(HANDLE handle);


    /* Writes the error to the log if the result has been completed unsuccessfully. */
    protected void logError(WorkHandle handle)
    {
        // Logs only when an error text was set on the handle.
        if(handle.hasError())
        {
            logger().error(handle.getError());
        }
    }

    protected void debug(Object obj)
    {
        logger().debug(obj);
    }

    /** Provides logging. */
    protected Logger logger()
    {
        // Created on first use and named after the concrete subclass, not after WorkHandler.
        return logger == null ? (logger = new Logger(getClass())) : logger;
    }

    private Logger logger;
}
