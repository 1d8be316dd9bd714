/*
 * Base class whose protected log methods tag each message with the runtime subclass name, so
 * subclasses log without passing themselves.
 */
package de.garvovel.base.sys.util;

public class Loggable {

    protected final void info(Object message) {
        Logger.info(getClass(), message);
    }

    protected final void debug(Object message) {
        Logger.debug(getClass(), message);
    }

    protected final void warn(Object message) {
        Logger.warn(getClass(), message);
    }

    protected final void error(Object message) {
        Logger.error(getClass(), message);
    }
}
