/*
 * Runs as a background REST task that loads the accounts for one project and turns each into a
 * select option. Each option is keyed by the account id and labelled "first last". request()
 * enqueues the task with a listener, and onRun fills the public accounts list for callers to read.
 */
package de.garvovel.feature.stash.rest;

import de.garvovel.base.gui.widget.select.SelectOption;
import de.garvovel.base.sys.rest.RestTask;
import de.garvovel.base.sys.util.Util;
import de.garvovel.base.sys.work.WorkHandle;
import de.garvovel.msm2.work.rest.MSMEndpoint;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StashAccounts extends RestTask {

   public final long                    project;
   public final List<SelectOption> accounts = new ArrayList<>();

   private StashAccounts(long pProject) {
      project = pProject;
   }

   public static void request(long pProject, WorkHandle.Listener pListener) {
      enqueue(new StashAccounts(pProject), pListener);
   }

   @Override
   protected void onRun() {
      // A null response leaves accounts empty without setting an error here.
      JSONObject json = requestJSON(MSMEndpoint.STASH_ACCOUNTS, NO_JSON, project);

      if (json != null) {
         try {
            JSONArray array = json.getJSONArray("accounts");

            for (int i = 0; i < array.length(); i++) {
               JSONObject account = array.optJSONObject(i);
               long id = account.getLong("id");
               String firstName = account.getString("firstname");
               String lastName = account.getString("lastname");

               // Entries with a non-positive id, or with a name part that Util.valid rejects, are
               // skipped. For example, id 0 produces no option.
               if (id > 0 && Util.valid(firstName) && Util.valid(lastName)) {
                  accounts.add(new SelectOption(String.valueOf(id), firstName + " " + lastName));
               }
            }
         } catch (JSONException pEx) {
            // getJSONArray, getLong and getString throw when a key is missing. That ends the loop
            // and records the message as the task error. Options added before the bad entry stay
            // in the list.
            setError(pEx.getMessage());
         }
      }
   }
}
