/*
 * Synchronizes the stash with the server in two phases. First it uploads every pending box and kit
 * booking. Then it downloads the stashed material for each session project that has a stash
 * enabled, and it finally passes the results to Stash.INSTANCE.update. Once a connection error is
 * seen, each remaining loop makes at most one more request before stopping. request() enqueues the
 * task with a listener, while update() calls run() directly with no listener.
 */
package de.garvovel.feature.stash.rest;

import de.garvovel.base.sys.rest.RestTask;
import de.garvovel.base.sys.util.Util;
import de.garvovel.base.sys.work.WorkHandle;
import de.garvovel.feature.stash.Stash;
import de.garvovel.feature.stash.data.StashBox;
import de.garvovel.feature.stash.data.StashKit;
import de.garvovel.msm2.R;
import de.garvovel.msm2.app.session.SessionManager;
import de.garvovel.msm2.work.data.settings.MSMSettingsProject;
import de.garvovel.msm2.work.rest.MSMEndpoint;
import de.garvovel.msm2.work.rest.MSMError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StashSync extends RestTask {

   /**
    * Holds the kits rebuilt from server rows during this run. It is cleared at the end of onRun.
    */
   private final List<StashKit> synced   = new ArrayList<>(32);
   /**
    * Holds only the projects whose download succeeded, and only these reach update.
    */
   private final List<Long>     projects = new ArrayList<>(2);

   private boolean connectionError;
   /**
    * Set by any booking attempt, whether it succeeds or fails, and by any successful project
    * download.
    */
   private boolean updateData;

   public static void request(WorkHandle.Listener pListener) {
      enqueue(new StashSync(), pListener);
   }

   public static void update() {
      new StashSync().run();
   }

   public boolean hasConnectionError() {
      return connectionError;
   }

   @Override
   protected void onRun() {
      List<StashBox> pending = Stash.INSTANCE.getPendingBoxes();

      // A null list counts as nothing pending.
      if (pending != null) {
         for (StashBox box : pending) {
            book(box);

            if (connectionError) {
               break;
            }
         }
      }

      List<StashKit> kits = Stash.INSTANCE.getPendingKits();

      if (kits != null) {
         for (StashKit kit : kits) {
            book(kit);

            if (connectionError) {
               break;
            }
         }
      }

      MSMSettingsProject[] settings = SessionManager.INSTANCE.getProjects();

      if (settings != null) {
         for (MSMSettingsProject setting : settings) {
            if (setting.hasStash) {
               synchronizeProject(setting.id);

               if (connectionError) {
                  break;
               }
            }
         }
      }

      // For example, when there are no pending items and every download fails, update is not
      // called.
      if (updateData) {
         Stash.INSTANCE.update(projects, synced);
      }

      synced.clear();
   }

   private void book(StashBox pBox) {
      send(MSMEndpoint.STASH_BOOK_BOX, NO_JSON, pBox.uuid(), pBox.project(), pBox.route(), pBox.location());

      if (ok()) {
         pBox.onSynced();
      } else {
         if (MSMError.hasConnectionError(this)) {
            pBox.onError(Util.string(R.string.info_no_server_connection));

            connectionError = true;
         } else {
            pBox.onError(MSMError.buildMessage(this));
         }
      }

      // Set even on failure, so the box's new synced or error state still leads to an update.
      updateData = true;
   }

   private void book(StashKit pKit) {
      // A non-zero route uses KIT_2, which also sends the route. Route 0 uses KIT_1 without it.
      if (pKit.route() != 0) {
         send(MSMEndpoint.STASH_BOOK_KIT_2, NO_JSON, pKit.uuid(), pKit.project(), pKit.route(), pKit.article(), pKit.location());
      } else {
         send(MSMEndpoint.STASH_BOOK_KIT_1, NO_JSON, pKit.uuid(), pKit.project(), pKit.article(), pKit.location());
      }

      if (ok()) {
         pKit.onSynced();
      } else {
         // A connection error records a generic message on the kit and stops further booking.
         // Other failures store the server's message.
         if (MSMError.hasConnectionError(this)) {
            pKit.onError(Util.string(R.string.info_no_server_connection));

            connectionError = true;
         } else {
            pKit.onError(MSMError.buildMessage(this));
         }
      }

      updateData = true;
   }

   private void synchronizeProject(long pProjectID) {
      JSONObject json = requestJSON(MSMEndpoint.STASH_GET, NO_JSON, pProjectID);

      if (ok() && json != null) {
         JSONArray array = json.optJSONArray("stashedMaterial");

         if (array != null && array.length() > 0) {
            for (int n = 0; n < array.length(); n++) {
               JSONObject stash = array.optJSONObject(n);

               if (stash != null) {
                  // Rows reported for a different project are ignored. A missing project field
                  // reads as 0.
                  if (stash.optLong("project") == pProjectID) {
                     String article = stash.optString("articleNumber");
                     long route = stash.optLong("routeId");
                     long order = stash.optLong("order");
                     long meter = stash.optLong("meterNumber");

                     // Rows without an article number, or with a negative routeId, are dropped. A
                     // missing routeId reads as 0 and is kept.
                     if (article != null && !article.isEmpty() && route >= 0) {
                        synced.add(new StashKit(pProjectID, route, order, meter, article));
                     }
                  }
               }
            }
         }

         // The project is recorded even when no rows came back, so an empty result for this
         // project still reaches update.
         projects.add(pProjectID);

         updateData = true;
      } else {
         // A failure that is not a connection error leaves the project out of projects and lets
         // the loop move on to the next one.
         if (MSMError.hasConnectionError(this)) {
            connectionError = true;
         }
      }
   }

}
