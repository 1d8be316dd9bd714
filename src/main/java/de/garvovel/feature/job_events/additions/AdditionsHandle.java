/*
 * Background REST task that posts a job id and its process items to the additions endpoint. It
 * applies the response's "additions" array back onto the same item list, which the listener then
 * reads through the public items field.
 */
package de.garvovel.feature.job_events.additions;

import de.garvovel.base.sys.rest.RestTask;
import de.garvovel.base.sys.work.WorkHandle;
import de.garvovel.feature.job_events.process.ProcessItem;
import de.garvovel.msm2.work.rest.MSMEndpoint;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AdditionsHandle extends RestTask {

    public final long job;
    public final List<ProcessItem> items;

    private AdditionsHandle(long job, List<ProcessItem> items) {
        this.job = job;
        this.items = items;
    }

    public static void schedule(long order, List<ProcessItem> items, WorkHandle.Listener listener) {
        enqueue(new AdditionsHandle(order, items), listener);
    }

    @Override
    protected void onRun() {

        JSONObject json = build();
        // A JSONException while building the body leaves it null, so no request is made and the
        // items keep their values.
        if (json != null) {

            JSONObject result = requestJSON(MSMEndpoint.ADDITIONS, json);
            if (result != null) {
                ProcessItem.applyValues(items, result.optJSONArray("additions"));
            }
        }
    }

    private JSONObject build() {
        try {
            return new JSONObject()
                    .put("order", job)
                    .put("additions", ProcessItem.toArray(items, false));

        } catch (JSONException ignored) {
        }
        return null;
    }
}
