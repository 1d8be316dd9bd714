/*
 * Asks the server which jobs changed or were removed since the last job update, then re-fetches or
 * deletes them locally. request() queues the job-start and settings requests and then a ping task,
 * but only with network and login and when available() allows it. onRun sends the last update time
 * plus the ids on the device, turns the two id arrays of the reply into long arrays, hands updated
 * ids to JobGetHandle and deletes removed jobs. Each phase is wrapped in a JobSyncAction
 * registered with JobSyncGetContext, and every run ends by posting the journal.
 */
package de.garvovel.msm2.work.rest.job;

import de.garvovel.base.sys.rest.RestTask;
import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.debug.UIDebugUtil;
import de.garvovel.feature.job_detail.reach.ReachHandle;
import de.garvovel.feature.job_detail.reach.ReachStatus;
import de.garvovel.msm2.app.MSMScheduler;
import de.garvovel.msm2.app.MSMUtil;
import de.garvovel.msm2.db.DatabaseUtil;
import de.garvovel.msm2.db.job.Job;
import de.garvovel.msm2.db.job.JobDao;
import de.garvovel.msm2.db.job.JobStatus;
import de.garvovel.msm2.db.job.JobStore;
import de.garvovel.msm2.db.type.Table;
import de.garvovel.msm2.gui.context.job.JobSyncGetContext;
import de.garvovel.msm2.gui.widget.job_list.sync.JobSyncAction;
import de.garvovel.msm2.util.date.DateFormat;
import de.garvovel.msm2.work.rest.MSMEndpoint;
import de.garvovel.msm2.work.rest.settings.SettingsHandle;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobPingHandle extends RestTask {

  /**
   * Fixed once at class load from UIDebugUtil.isTester(); it gates only the diagnostic output
   * below.
   */
  private static final boolean LOG = UIDebugUtil.isTester();

  public static void request() {
    // The job-start and settings requests are queued before the ping task itself.
    if (MSMUtil.isNetworkAvailableAndLoggedIn() && available(JobPingHandle.class)) {
      JobStartHandle.request();
      SettingsHandle.request();
      enqueue(new JobPingHandle());
    }
  }

  @Override
  protected void onRun() {
    JobSyncGetContext.INSTANCE.register(JobSyncAction.JOB_SYNC_PING);
    // A lastJobUpdate of zero or less becomes null; on_device is only filled when Util.valid
    // accepts the time string, otherwise toJSONArray sends an empty "auftraege" array.
    String last_job_update = getDatetime(JobStore.lastJobUpdate());
    List<Long> on_device = Util.valid(last_job_update)
        ? JobStore.INSTANCE.getJobIDS()
        : null;
    JSONObject response = requestJSON(MSMEndpoint.JOB_PING, buildBody(last_job_update, on_device));
    if (response != null) {
      long[] to_update = null;
      long[] to_delete = null;
      // If parsing throws, an array not yet assigned stays null and its update or delete step is
      // skipped; a bad entry in "auftraegeDelete" still leaves to_update set.
      try {
        to_update = toLongArray(response.optJSONArray("auftraegeUpdate"));
        to_delete = toLongArray(response.optJSONArray("auftraegeDelete"));
      } catch (JSONException e) {
        error(e);
      }

      if (LOG) {
        info("last_job_update: " + last_job_update);
        info("  - on_device: " + toString(on_device));
        info("  - to_update: " + toString(to_update));
        info("  - to_delete: " + toString(to_delete));
      }

      JobSyncGetContext.INSTANCE.register(JobSyncAction.JOB_SYNC_GET);
      // The count is taken before updates and deletes so the comparison below sees whether jobs
      // were added.
      long oldJobCount = JobDao.INSTANCE.getCount();
      updateJobs(to_update);
      deleteJobs(to_delete);
      // The unregister is queued as a task instead of being called directly, so it runs when the
      // queue reaches it.
      enqueue(() -> JobSyncGetContext.INSTANCE.unregister(JobSyncAction.JOB_SYNC_GET));

      // A device sync is queued when the job count grew or the device table is empty.
      if (JobDao.INSTANCE.getCount() > oldJobCount || DatabaseUtil.isEmpty(Table.DEVICE)) {
        enqueue(MSMScheduler::requestDeviceSync);
      }
    } else if (LOG) {
      printError();
    }
    // Reached on success and on a null response alike, so the journal is posted after every ping.
    JobSyncGetContext.INSTANCE.unregister(JobSyncAction.JOB_SYNC_PING);
    JobSyncGetContext.INSTANCE.register(JobSyncAction.JOB_SYNC_POST_JOURNAL);
    JobJournalHandle.requestImmediately();
    JobSyncGetContext.INSTANCE.unregister(JobSyncAction.JOB_SYNC_POST_JOURNAL);
  }

  private void updateJobs(long[] ids) {
    if (ids == null) {
      return;
    }
    for (long id : ids) {
      Job job = JobStore.INSTANCE.get(id);
      // Ids unknown locally and editable jobs are marked sync-required and re-fetched; a stored
      // job that is not editable is skipped.
      if (job == null || JobStatus.isEditable(job)) {
        JobDao.INSTANCE.setSyncRequired(id);
        JobGetHandle.update(id);
      }
    }
    // Called once after the loop, even when no id matched.
    JobStore.notifyJobsUpdated();
  }

  private void deleteJobs(long[] ids) {
    if (ids == null) {
      return;
    }
    for (long id : ids) {
      Job job = JobStore.INSTANCE.get(id);
      // Ids with no stored job are ignored.
      if (job != null) {
        this.deleteJob(job);
      }
    }
  }

  private void deleteJob(Job job) {
    if (!JobStatus.isEditable(job)) {
      return;
    }
    // Deletion needs a SYNCHRONIZED reach status and the APP lock; if either fails the job stays
    // stored. The journal entry is written before the delete.
    if (ReachHandle.update(job) == ReachStatus.SYNCHRONIZED
          && JobStore.INSTANCE.lock(job, Job.Owner.APP)) {
      JobJournal.jobDeletedByPing(job.jobID());
      JobStore.INSTANCE.delete(job);
      JobStore.INSTANCE.unlock(job, Job.Owner.APP);
    }
  }

  /* ----------------------------------------------------------------------------------- HELPER */

  private JSONObject buildBody(String last_job_update, List<Long> on_device) {
    // On JSONException the method returns null, and that null is passed to requestJSON unchanged.
    try {
      return new JSONObject()
          .put("seit", last_job_update)
          .put("auftraege", toJSONArray(on_device));
    } catch (JSONException e) {
      error(e);
      return null;
    }
  }

  private static JSONArray toJSONArray(List<Long> array) {
    JSONArray json = new JSONArray();
    if (array != null) {
      for (long value : array) {
        json.put(value);
      }
    }
    return json;
  }

  /**
   * A missing array gives null; getLong throws JSONException for an entry it cannot read as a
   * number.
   */
  private static long[] toLongArray(JSONArray array) throws JSONException {
    if (array != null) {
      long[] values = new long[array.length()];
      for (int i = 0; i < array.length(); i++) {
        values[i] = array.getLong(i);
      }
      return values;
    }
    return null;
  }

  /**
   * Example: 0 gives null, so no "seit" time is known.
   */
  private static String getDatetime(long datetime) {
    return datetime > 0
        ? DateFormat.DEFAULT_REAL_UTC.format(datetime)
        : null;
  }

  private static String toString(long[] array) {
    if (array == null) {
      return "[null]";
    } else if (array.length == 0) {
      return "[]";
    }
    StringBuilder str = new StringBuilder("[");
    for (long value : array) {
      // A length above 1 means a value already follows "[", so {3, 7} becomes "[3, 7]".
      if (str.length() > 1) {
        str.append(", ");
      }
      str.append(value);
    }
    str.append("]");
    return str.toString();
  }

  private static String toString(List<Long> array) {
    if (array == null) {
      return "[null]";
    } else if (array.isEmpty()) {
      return "[]";
    }
    StringBuilder str = new StringBuilder("[");
    for (long value : array) {
      if (str.length() > 1) {
        str.append(", ");
      }
      str.append(value);
    }
    str.append("]");
    return str.toString();
  }
}
