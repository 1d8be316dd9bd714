/*
 * Runs one background polling thread that every 50 ms moves newly appended tasks into its working
 * list, calls each task and drops those that return true, then calls an optional scheduler hook.
 * Static helpers build AsyncTask and DelayedTask objects on the shared INSTANCE, start plain
 * threads, and post work to the main thread through one Handler. Tasks appended before start wait
 * in the pending list until the loop runs.
 */
package de.garvovel.base.sys.sync;

import android.os.Handler;
import android.os.Looper;

import de.garvovel.base.sys.util.Util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class SyncHandler {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public final static SyncHandler INSTANCE = new SyncHandler();
    /**
     * pending is filled by any thread and guarded by its own lock; running is touched only by the
     * worker thread, so it needs no lock.
     */
    private final List<Task> pending = new ArrayList<>(4);
    private final List<Task> running = new ArrayList<>(4);
    private volatile boolean run;
    private volatile Thread thread;
    private volatile Runnable scheduler;

    public void setScheduler(Runnable scheduler) {
        this.scheduler = scheduler;
    }

    public static void ui(Runnable runnable) {
        ui(0, runnable);
    }

    public static void ui(long delay, Runnable runnable) {
        // With no delay and already on the main thread, the runnable runs inline instead of being
        // queued, so it completes before ui returns.
        if (delay <= 0 && Util.onMainThread()) {
            runnable.run();
        } else {
            if (delay > 0) {
                MAIN_HANDLER.postDelayed(runnable, delay);
            } else {
                MAIN_HANDLER.post(runnable);
            }
        }
    }

    public static AsyncTask task(AsyncTask.Callback callback) {
        return task(0, callback);
    }

    public static AsyncTask task(long interval, AsyncTask.Callback callback) {
        AsyncTask asyncTask = new AsyncTask(callback, interval);
        SyncHandler.INSTANCE.append(asyncTask);
        return asyncTask;
    }

    public static void async(Runnable runnable) {
        async(0, runnable);
    }

    public static void async(long delay, Runnable runnable) {
        SyncHandler.INSTANCE.append(new DelayedTask(delay, runnable));
    }

    public static void thread(Runnable runnable) {
        new Thread(runnable).start();
    }

    public void start() {
        synchronized (this) {
            run = true;
            if (thread == null) {
                thread = new Thread(this::run);
                thread.start();
            }
        }
    }

    public void stop() {
        run = false;
    }

    private void append(Task task) {
        synchronized (pending) {
            pending.add(task);
        }
    }

    private void run() {
        while (run) {
            // The unlocked isEmpty check only skips taking the lock; a task added just after it is
            // picked up on the next pass.
            if (!pending.isEmpty()) {
                synchronized (pending) {
                    running.addAll(pending);
                    pending.clear();
                }
            }
            if (!running.isEmpty()) {
                Iterator<Task> iterator = running.iterator();
                while (iterator.hasNext()) {
                    // A task that throws ends the loop thread, since nothing here catches it.
                    if (iterator.next().run()) {
                        iterator.remove();
                    }
                }
            }
            Runnable scheduler = this.scheduler;
            if (scheduler != null){
                scheduler.run();
            }
            Util.sleep(50);
        }
        // If start was called again while the loop was ending, run is true here and a fresh thread
        // replaces this one.
        synchronized (this) {
            thread = null;
            if (run) {
                start();
            }
        }
    }

    public interface Task {

        boolean run();
    }
}
