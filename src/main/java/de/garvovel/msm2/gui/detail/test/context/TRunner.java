/*
 * Runs one TRunnable at a time on Android's main looper for a test thread. start stores the task,
 * posts run through a Handler and spins in 50 ms steps until run clears busy. It then rethrows any
 * TException the task raised. runnable and exception are shared between the test thread and the
 * main thread.
 */
package de.garvovel.msm2.gui.detail.test.context;

import android.os.Handler;
import android.os.Looper;

import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.gui.detail.test.TException;

public class TRunner {

  public static final TRunner INSTANCE = new TRunner();

  private final Handler handler = new Handler(Looper.getMainLooper());

  private volatile boolean busy;

  private TRunnable runnable;

  private TException exception;

  public void start(TRunnable runnable, long delay) throws TException {
    this.runnable = runnable;
    this.exception = null;
    busy = true;
    // postDelayed returns false when the task cannot be queued; the shared state is reset so that
    // no wait is left pending.
    if (!handler.postDelayed(this::run, delay)) {
      this.runnable = null;
      exception = null;
      busy = false;
      throw new TException("unable to place runnable into looper");
    }
    while (busy) {
      TContext.checkTesting();
      Util.sleep(50L);
    }
    if (exception != null) {
      throw exception;
    }
  }

  private void run() {
    if (runnable != null) {
      try {
        runnable.run();
      } catch (TException e) {
        exception = e;
      }
      runnable = null;
    }
    busy = false;
  }
}
