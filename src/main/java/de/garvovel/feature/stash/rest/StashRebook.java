/*
 * Runs as a REST task that rebooks a stashed kit. It copies the kit's uuid, project, order and
 * article when request() is called. onRun picks one of three endpoints based on the account and
 * the return flag. Each endpoint receives the copied kit fields, plus the account or a return flag
 * where that variant needs one.
 */
package de.garvovel.feature.stash.rest;

import de.garvovel.base.sys.rest.RestTask;
import de.garvovel.base.sys.work.WorkHandle;
import de.garvovel.feature.stash.data.StashKit;
import de.garvovel.msm2.work.rest.MSMEndpoint;

public class StashRebook extends RestTask {

   public final String  uuid;
   public final long    project;
   public final long    order;
   public final String  article;
   public final long    account;
   public final boolean isReturn;

   private StashRebook(String pUUID, long pProject, long pOrder, String pArticle, long pAccount, boolean pIsReturn) {
      uuid = pUUID;
      project = pProject;
      order = pOrder;
      article = pArticle;
      account = pAccount;
      isReturn = pIsReturn;
   }

   public static void request(StashKit pKit, long pAccount, boolean pIsReturn, WorkHandle.Listener pListener) {
      enqueue(new StashRebook(pKit.uuid(), pKit.project(), pKit.order(), pKit.article(), pAccount, pIsReturn), pListener);
   }

   @Override
   protected void onRun() {
      // A positive account takes precedence. Endpoint 2 is called with the account, and isReturn
      // is ignored.
      if (account > 0) {
         send(MSMEndpoint.STASH_REBOOK_2, NO_JSON, uuid, project, order, article, account);
      } else {
         // With no account, a return goes to endpoint 3 with a literal true. Otherwise endpoint 1
         // sends only the kit fields.
         if (isReturn) {
            send(MSMEndpoint.STASH_REBOOK_3, NO_JSON, uuid, project, order, article, true);
         } else {
            send(MSMEndpoint.STASH_REBOOK_1, NO_JSON, uuid, project, order, article);
         }
      }
   }
}
