/*
 * Periodic driver registered with SyncHandler. Each run measures the real time elapsed since the
 * previous run and feeds it to three interval modules, which trigger job list updates, job post
 * and ping requests, and device sync. Nothing fires while no session is logged in, and the static
 * request methods only set flags that the next logged-in run acts on.
 */
package de.garvovel.msm2.app;

import android.os.SystemClock;

import de.garvovel.base.sys.util.Logger;
import de.garvovel.msm2.app.session.SessionManager;
import de.garvovel.msm2.work.device.DeviceSync;
import de.garvovel.msm2.work.rest.job.JobPingHandle;
import de.garvovel.msm2.work.rest.job.JobPostHandle;
import de.garvovel.msm2.work.task.img.ImageLoader;
import de.garvovel.msm2.work.task.job.JobListUpdater;

import lombok.val;

public class MSMScheduler implements Runnable {
  public  static final MSMScheduler INSTANCE      = new MSMScheduler();

  /**
   * With ping set, JobPostHandle.forceSync is called at once; the job sync module itself fires on
   * the next run.
   */
  public static void requestJobSync(boolean ping) {
    if(ping) {
      JobPostHandle.forceSync();
    } //if
    INSTANCE.jobSync  .request();
  } //requestJobSync

  public static void requestDeviceSync() {
    Logger.info(MSMScheduler.class, "request device sync");
    INSTANCE.deviceSync.request();
  } //requestDeviceSync

  private long lastElapsedRealtime;

  /**
   * Intervals are in milliseconds of elapsed realtime: 500 ms for job lists, 300,000 ms (5
   * minutes) for job sync and 1,800,000 ms (30 minutes) for device sync.
   */
  private final Module jobLists = new Module(0x00001F4L);
  private final Module jobSync  = new Module(0x493E0L);
  private final Module deviceSync = new Module(1_800_000L);

  @Override public void run() {
    val elapsedRealtime = SystemClock.elapsedRealtime();
    if(SessionManager.INSTANCE.isLoggedIn()) {
      // On the very first run there is no earlier timestamp, so no delta is applied.
      if(lastElapsedRealtime > 0L) {
        val delta = elapsedRealtime - lastElapsedRealtime;

        if(jobLists.update(delta)) {
          JobListUpdater.INSTANCE.update();
        } //if

        if(jobSync.update(delta)) {
          JobPostHandle.request();
          JobPingHandle.request();
        } //if

        if(deviceSync.update(delta)) {
          DeviceSync.INSTANCE.start();
        } //if
      } //if
      ImageLoader.INSTANCE.update();
    } //if
    // This is updated even when logged out, so time spent logged out is not added to the module
    // timers after the next login.
    lastElapsedRealtime = elapsedRealtime;
  } //run

  /** Fires once its interval has elapsed or when explicitly requested. */
  private static class Module {
    final long interval;
    boolean requested;
    long timer;
    Module(long i) {
      interval = i;
    } //Module

    void request() {
      requested = true;
    } //request

    /**
     * A request wins over the timer and restarts it. Otherwise time accumulates and any overshoot
     * is discarded: with a 300,000 ms interval, a timer at 299,000 plus a delta of 1,500 reaches
     * 300,500, fires and restarts at 0.
     */
    boolean update(long delta) {
      if(requested) {
        requested = false;
        timer = 0L;
        return true;
      } //if
      timer += delta;
      if(timer >= interval) {
        timer = 0L;
        return true;
      } //if
      return false;
    } //update
  } //Module
} //MSMScheduler
