/*
 * Lifecycle events that BaseActivity reports, plus Request, a one-shot listener filtered by event,
 * activity type and activity id. Request.notify(list, ...) fires every matching receiver and then
 * drops those that fired, so each registration is served once.
 */
package de.garvovel.base.gui.activity;

import java.util.Iterator;
import java.util.List;

public enum ActivityEvent {
    ON_CREATE,
    ON_START,
    ON_RESUME,
    ON_PAUSE,
    ON_STOP,
    ON_DESTROY,
    ON_BACK_PRESSED;

    /**
     * A null event or null type matches anything, and an id of 0 matches any activity;
     * BaseActivity ids start at 1, so 0 is never a real id.
     */
    public static class Request {

        private final ActivityEvent event;
        private final BaseActivity.Type type;
        private final Receiver receiver;
        private final long id;

        /**
         * Set after the receiver returns and never cleared; if the receiver throws, the request
         * stays pending.
         */
        private boolean handled;

        public Request(long id, BaseActivity.Type type, ActivityEvent event, Receiver receiver) {
            this.receiver = receiver;
            this.event = event;
            this.type = type;
            this.id = id;
        }

        /**
         * The caller must hold the list's lock; ActivityStack synchronizes on it before calling.
         */
        public static void notify(List<Request> requests, BaseActivity activity, ActivityEvent event) {

            if (requests.isEmpty())
                return;

            boolean removeEvents = false;

            // Every matching request is notified before any is removed, so each fires exactly once
            // per event. Requests added by a receiver meanwhile wait for the next event.
            for (int i = 0, n = requests.size(); i < n; i++)
                if (requests.get(i).notify(activity, event))
                    removeEvents = true;

            // The removal pass runs only when something fired, and it uses the iterator to drop
            // entries while walking the list.
            if (removeEvents)
                for (Iterator<Request> iter = requests.iterator(); iter.hasNext(); ) {
                    Request request = iter.next();
                    if (request.handled)
                        iter.remove();
                }
        }

        /**
         * Example: Request(0, null, ON_RESUME, r) fires on the next resume of any activity, while
         * Request(5, null, null, r) fires on whatever event activity 5 reports next.
         */
        private boolean notify(BaseActivity activity, ActivityEvent event) {

            // check event
            if (this.event != null && this.event != event)
                return false;

            // check type
            if (this.type != null && this.type != activity.getType())
                return false;

            // check id
            if (this.id != 0 && this.id != activity.id)
                return false;

            receiver.onEvent(activity, event);

            handled = true;
            return true;
        }
    }

    public interface Receiver {
        void onEvent(BaseActivity activity, ActivityEvent event);
    }
}
