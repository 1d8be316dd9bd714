/*
 * Sends one job's hand-back to the server as a REST task. The request is {"auftraege":[{"id":…,
 * "auftragsrueckgabe":comment}]}, posted to JOB_HAND_BACK. The response's "auftraege" array is
 * then searched for this job's id, and the status in that entry decides the local outcome. A
 * success marks the job uploaded and deletes it from the store.
 */
package de.garvovel.feature.job_detail.hand_back;

import de.garvovel.base.sys.rest.RestTask;
import de.garvovel.base.sys.util.Util;
import de.garvovel.feature.job_detail.reach.ReachStatus;
import de.garvovel.msm2.db.job.Job;
import de.garvovel.msm2.db.job.JobStore;
import de.garvovel.msm2.gui.context.job.JobSyncPostContext;
import de.garvovel.msm2.work.rest.MSMConfig;
import de.garvovel.msm2.work.rest.MSMEndpoint;
import de.garvovel.msm2.work.rest.job.JobJournal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HandBackHandle extends RestTask {
   public final Job job;

   private HandBackHandle(Job job) {
      this.job = job;
   }

   /**
    * Sends only when network and login are available, the hand-back flag is set, the job is not
    * yet uploaded, and its reach status is SYNCHRONIZED. After a success the uploaded flag makes
    * later calls no-ops.
    */
   public static void update(Job job) {
      if(MSMConfig.isNetworkAvailableWithLogin() && job.isHandBackFlagSet() && !job.wasJSONUploaded() && job.getReachStatus() == ReachStatus.SYNCHRONIZED) {
         (new HandBackHandle(job)).run();
      }

   }

   protected void onRun() {
      JSONObject req = null;

      try {
         JSONObject o = (new JSONObject()).put("id", this.job.jobID());
         String v = this.job.handBackComment();
         // The comment is left out when Util.valid rejects it; the id is always sent.
         if(Util.valid(v)) {
            o.put("auftragsrueckgabe", v);
         }

         req = (new JSONObject()).put("auftraege", (new JSONArray()).put(o));
      } catch (JSONException ex) {
         // On a JSON error req stays null, so no request is sent.
         this.error("json error: " + ex.getMessage());
      }

      if(req != null) {
         JSONObject res = this.requestJSON(MSMEndpoint.JOB_HAND_BACK, req);
         if(res != null) {
            JSONArray array = res.optJSONArray("auftraege");
            if(array != null) {
               for(int i = 0; i < array.length(); ++i) {
                  JSONObject e = array.optJSONObject(i);
                  // Only entries whose id matches are applied. optLong yields 0 for a missing id.
                  if(e != null && e.optLong("id") == this.job.jobID()) {
                     this.apply(this.job, e.optInt("status"));
                  }
               }
            }
         }

      }
   }

   /**
    * 200 and 404 both count as success: the job is journaled, marked uploaded, deleted locally and
    * the sync context is told. 400 only journals the failure, so the job stays not uploaded and a
    * later update sends it again. 403 journals the job as unassigned and sets its removal
    * timestamp. Any other status is ignored.
    */
   private void apply(Job properJob, int status) {
      switch(status) {
      case 200:
      case 404:
         JobJournal.handBackSuccess(properJob.jobID());
         properJob.updateJSONUploaded(true);
         JobStore.INSTANCE.delete(properJob);
         JobSyncPostContext.onSyncSuccessful();
         return;
      default:
         break;
      case 400:
         JobJournal.handBackFailed(properJob.jobID());
         break;
      case 403:
         JobJournal.jobUnassigned(properJob.jobID());
         properJob.setRemovalTimestamp();
      }

   }

   /**
    * JSON field names used by the request and the response.
    */
   private interface Keys {
      String ID = "id";
      String JOBS = "auftraege";
      String COMMENT = "auftragsrueckgabe";
      String STATUS = "status";
   }
}
