/*
 * A repeating job polled by the SyncHandler worker loop. On each call that its optional timer lets
 * through, it asks its callback for work unless stopped, then hands the most recently posted
 * runnable to the main thread. The posting flag keeps the callback from being asked again while a
 * hand-off is still waiting on the main thread.
 */
package de.garvovel.base.sys.sync;

public class AsyncTask implements SyncHandler.Task {

    private final SyncTimer timer;
    private final Callback callback;
    /**
     * Holds only the latest work; a second post before the hand-off runs replaces the first.
     */
    private volatile Runnable runnable;
    private volatile boolean posting;
    private volatile boolean stopped;

    public AsyncTask(Callback callback, long interval) {
        this.callback = callback;
        // An interval of zero or less means no timer, so every call from the loop does work.
        if (interval > 0) {
            this.timer = new SyncTimer(interval);
        } else {
            this.timer = null;
        }
    }

    public void post(Runnable runnable) {
        if (!stopped) {
            this.runnable = runnable;
        }
    }

    public void stop(Runnable runnable) {
        if (!stopped) {
            this.runnable = runnable;
            this.stopped = true;
        }
    }

    public void stop() {
        this.runnable = null;
        this.stopped = true;
    }

    @Override
    public boolean run() {
        // This class never calls timer.start, so nextUpdate is 0 and the first check passes at
        // once; after that it passes once per interval.
        if (timer == null || timer.update()) {
            if (!stopped) {
                if (!posting) {
                    callback.onAsync(this);
                }
            }
            if (runnable != null) {
                posting = true;
                SyncHandler.ui(() -> {
                    Runnable current = runnable;
                    if (current != null) {
                        current.run();
                    }
                    runnable = null;
                    posting = false;
                });
            }
            // True makes the loop drop the task; runnable work posted with stop(runnable) is still
            // handed off on this last call.
            return stopped;
        }
        return stopped;
    }

    public interface Callback {
        void onAsync(AsyncTask task);
    }
}
