/*
 * Uploads finished jobs and removes them locally once everything arrived. onRun first syncs
 * pending stash kits, prepares JobPostProjects with the current time and the force flag, and
 * passes each stored job to update(). update() locks the job, then deletes an expired removal,
 * hands back a flagged job, or uploads when the project is due and network is present. upload()
 * posts the scenario, then metering files, then images, stopping at the first failure so the job
 * stays stored for a later pass. Journal and timesheet posting follow, each inside a registered
 * JobSyncAction.
 */
package de.garvovel.msm2.work.rest.job;

import com.lorvinia.jsonodm.odm.ODMObject;

import de.garvovel.base.sys.rest.RestTask;
import de.garvovel.detail.context.image.CImage;
import de.garvovel.feature.job.aggregation.AggregationUtil;
import de.garvovel.feature.job_detail.hand_back.HandBackHandle;
import de.garvovel.feature.job_detail.reach.ReachHandle;
import de.garvovel.feature.job_detail.reach.ReachStatus;
import de.garvovel.feature.job_list.JobInfoController;
import de.garvovel.feature.job_list.timesheet.TimesheetHandle;
import de.garvovel.feature.stash.Stash;
import de.garvovel.feature.stash.rest.StashSync;
import de.garvovel.msm2.db.job.Job;
import de.garvovel.msm2.db.job.JobStatus;
import de.garvovel.msm2.db.job.JobStore;
import de.garvovel.msm2.gui.context.job.JobSyncGetContext;
import de.garvovel.msm2.gui.context.job.JobSyncPostContext;
import de.garvovel.msm2.gui.controller.MessageController;
import de.garvovel.msm2.gui.widget.job_list.sync.JobSyncAction;
import de.garvovel.msm2.util.HashUtil;
import de.garvovel.msm2.util.file.FileUtil;
import de.garvovel.msm2.work.data.MSMScenarioData;
import de.garvovel.msm2.work.rest.MSMConfig;
import de.garvovel.msm2.work.rest.MSMEndpoint;
import de.garvovel.msm2.work.rest.MSMError;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobPostHandle extends RestTask {

  public static void request() {
    if (MSMConfig.isNetworkAvailableWithLogin() && available(JobPostHandle.class)) {
      enqueue(new JobPostHandle());
    }
  }

  /**
   * Runs the task directly on the calling thread instead of queueing it, with the force flag set
   * so every project counts as due.
   */
  public static void updateForLogout() {
    forceSync = true;
    new JobPostHandle().run();
  }

  public static void forceSync() {
    forceSync = true;
  }

  /**
   * Read by the next onRun that finds jobs and cleared right after prepare, so it covers one pass;
   * with an empty store it stays set.
   */
  private static boolean forceSync;

  @Override
  protected void onRun() {
    if (Stash.INSTANCE.hasPendingKits()) {
      StashSync.update();
    }

    ArrayList<Job> jobs = new ArrayList<>(64);
    JobStore.INSTANCE.getAll(jobs);
    if (!jobs.isEmpty()) {
      JobSyncGetContext.INSTANCE.register(JobSyncAction.JOB_SYNC_POST_FINISHED);
      // Must run before the loop, because update() asks requiresSync for each job.
      JobPostProjects.INSTANCE.prepare(System.currentTimeMillis(), forceSync);
      forceSync = false;
      for (Job job : jobs) {
        this.update(job);
      }
      JobSyncGetContext.INSTANCE.unregister(JobSyncAction.JOB_SYNC_POST_FINISHED);
    }

    JobSyncGetContext.INSTANCE.register(JobSyncAction.JOB_SYNC_POST_JOURNAL);
    JobJournalHandle.requestImmediately();
    JobSyncGetContext.INSTANCE.unregister(JobSyncAction.JOB_SYNC_POST_JOURNAL);

    JobSyncGetContext.INSTANCE.register(JobSyncAction.JOB_SYNC_POST_TIMESHEET);
    TimesheetHandle.syncImmediately();
    JobSyncGetContext.INSTANCE.unregister(JobSyncAction.JOB_SYNC_POST_TIMESHEET);
  }

  private void update(Job job) {
    // Called for every job, including those skipped below.
    JobDateHandle.update(job);
    if (ReachHandle.update(job) != ReachStatus.SYNCHRONIZED) {
      return;
    }
    // These checks return before the lock is taken; once locked, every branch below reaches the
    // unlock.
    if (!JobStore.SELECT_FINISHED.matches(job)) {
      return;
    } else if (!AggregationUtil.canUpload(job)) {
      return;
    } else if (!JobStore.INSTANCE.lock(job, Job.Owner.APP)) {
      return;
    }
    if (job.hasRemovalTimestamp()) {
      // Deletion waits one day (86,400,000 ms) past the removal timestamp; earlier passes only
      // lock and unlock the job.
      if (System.currentTimeMillis() >= (job.removalTimestamp() + 86400000L)) {
        JobJournal.jobDelete(job.jobID(), job.data());
        JobStore.INSTANCE.delete(job);
      }
    } else if (job.isHandBackFlagSet()) {
      HandBackHandle.update(job);
    } else if (!JobPostProjects.INSTANCE.requiresSync(job) || !MSMConfig.isNetworkAvailableWithLogin()) {
      //- nicht hochladen: Projekt wird übersprungen oder kein Netzwerk
    } else {
      upload(job);
    }
    // Also runs after a delete or upload, mirroring the lock taken above.
    JobStore.INSTANCE.unlock(job, Job.Owner.APP);
  }

  private void upload(Job job) {
    JobSyncPostContext.INSTANCE.setJob(job.jobID(), job.name());

    MSMScenarioData data = job.data();
    JobPostFiles files = new JobPostFiles(job.jobID(), data);
    // The status is set to SYNCING before the scenario post starts.
    job.updateStatus(JobStatus.SYNCING);

    // postScenario returns true without sending when the JSON was already uploaded, so a retry
    // after a file failure resumes with the files.
    if (postScenario(job, files)) {
      JobJournal.scenarioPostSuccess(job.jobID());
    } else if (code() == 404) {
      JobStore.INSTANCE.delete(job);
      //- API meldet, dass der Auftrag nicht mehr auf dem Server vorhanden ist
      JobSyncPostContext.INSTANCE.resetJob();
      return;
    } else {
      JobJournal.scenarioPostFailed(job.jobID(), MSMError.buildMessage(this));
      onJobUploadFailed(Process.SCENARIO, job);
      //- Szenario nicht gesendet
      //- Übertragung ist gescheitert
      //- Auftrag kann nicht geschlossen werden
      JobSyncPostContext.INSTANCE.resetJob();
      return;
    }
    // Metering files are deleted as each is accepted, so a retry sends only the remaining ones.
    if (postMeteringFiles(files)) {
      //- Die Messprotokolle wurden erfolgreich verschickt
    } else {
      onJobUploadFailed(Process.METERING, job);
      //- Auftrag kann nicht geschlossen werden
      JobSyncPostContext.INSTANCE.resetJob();
      return;
    }
    if (postImageFiles(files)) {
      //- Die Bilder wurden erfolgreich verschickt
    } else {
      onJobUploadFailed(Process.IMAGE, job);
      //- Auftrag kann nicht geschlossen werden
      JobSyncPostContext.INSTANCE.resetJob();
      return;
    }

    // The job is deleted only after scenario, metering and images all succeeded.
    JobJournal.jobPostSuccess(job.jobID());
    JobStore.INSTANCE.delete(job);
    JobSyncPostContext.onSyncSuccessful();
    JobInfoController.onJobUploadSuccess(job);
    JobSyncPostContext.INSTANCE.resetJob();
  }

  /**
   * Uploads run only for projects whose sync is due, so a failed upload is a failed project sync.
   */
  private void onJobUploadFailed(String message, Job job) {
    JobJournal.jobPostFailed(job.id(), message);
    JobInfoController.onJobUploadFailed(message, job, this);
    MessageController.INSTANCE.add(MessageController.Type.PROJECT_SYNC_FAILED);
  }


  /* --------------------------------------------------------------------------------- SCENARIO */

  private boolean postScenario(Job job, JobPostFiles files) {
    if (job.wasJSONUploaded()) {
      //- Szenario wurde bereits erfolgreich verschickt
      return true;
    }
    // A null body, from missing scenario data or a JSON error, makes this return false without a
    // request.
    JSONObject body = buildScenarioBody(job, files);
    if (body != null) {
      this.send(MSMEndpoint.JOB_POST, body, job.jobID());
      if (this.ok()) {
        // Set only on an ok response; upload() checks it on later passes.
        job.updateJSONUploaded(true);
        return true;
      }
    }
    return false;
  }

  private JSONObject buildScenarioBody(Job job, JobPostFiles files) {
    MSMScenarioData data = job.data();
    if (data == null) {
      return null;
    }
    try {
      JSONArray images = new JSONArray();
      for (CImage image : files.images) {
        // These announcement names are the same names postImageFile sends with each file.
        images.put(image.getAnnouncementName());
      }
      JSONObject json = new JSONObject()
          .put("dateien", images)
          .put("bearbeitetAm", job.finishDate())
          .put("szenarioDaten", data.toJSON(ODMObject.Config.EXPORT));
      JobJournal.announceFiles(job.jobID(), images);
      return json;
    } catch (JSONException e) {
      this.error("json failed: " + e.getMessage());
      return null;
    }
  }

  /* ---------------------------------------------------------------------------------- FILES */

  private boolean postMeteringFiles(JobPostFiles files) {
    // Null metering means nothing to send and counts as success.
    if (files.metering == null) {
      return true;
    }
    for (File file : files.metering) {
      // The first failing file stops the loop and leaves it and later files on disk.
      if (this.postMeteringFile(file, files.job)) {
        FileUtil.delete(file);
      } else {
        return false;
      }
    }
    return true;
  }

  private boolean postMeteringFile(File file, long job_id) {
    if (file == null || !file.exists()) {
      //- Datei fehlt
      return true;
    }
    // Each file is sent with its Adler-32 checksum.
    this.send(MSMEndpoint.FILE_POST, file, file.getName(), job_id, HashUtil.adler32(file));
    // Code 0 means no response; the job stays unfinished.
    if (this.code() == 0) {
      //- keine Antwort vom Server
      return false;
    }
    switch (this.code()) {
      case 200:
        JobJournal.filePostSuccess(job_id, 0, file.getName());
        return true;
      // A 404 counts as success, so a file the server does not know does not block closing the
      // job, and the caller still deletes it.
      case 404:
        JobJournal.fileUnknown(job_id, 0, file.getName(), this);
        //- Server kennt die Datei nicht
        return true;
      default:
        JobJournal.filePostFailed(job_id, 0, file.getName(), this);
        //- Server meldet ungewöhnlichen Fehler
        //- Auftrag kann nicht geschlossen werden
        return false;
    }
  }

  private boolean postImageFiles(JobPostFiles files) {
    if (files.images == null) {
      return true;
    }
    for (CImage image : files.images) {
      if (!this.postImageFile(image, files.job)) {
        return false;
      }
    }
    return true;
  }

  private boolean postImageFile(CImage image, long job_id) {
    File file = image.getImageFile();
    if (file == null || !file.exists()) {
      return true;
    }
    this.send(MSMEndpoint.FILE_POST, file, image.getAnnouncementName(), job_id, HashUtil.adler32(file));
    if (this.code() == 0) {
      //- keine Antwort vom Server
      return false;
    }
    switch (this.code()) {
      case 200:
        // Local image files are deleted on 200 and 404; on other codes they stay for a retry.
        image.deleteFiles();
        JobJournal.filePostSuccess(job_id, image);
        break;
      case 404:
        image.deleteFiles();
        JobJournal.fileUnknown(job_id, image, this);
        //- Server kennt die Datei nicht
        break;
      default:
        //- Server meldet ungewöhnlichen Fehler
        JobJournal.filePostFailed(job_id, image, this);
        return false;
    }
    return true;
  }

  /* ------------------------------------------------------------------------------- INTERFACE */

  private interface Process {
    String SCENARIO = "Fehler beim Upload: Szenario";
    String METERING = "Fehler beim Upload: Messprotokolle";
    String IMAGE = "Fehler beim Upload: Bilder";
  }
}
