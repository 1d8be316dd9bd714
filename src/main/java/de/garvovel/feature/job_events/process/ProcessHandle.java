package de.garvovel.feature.job_events.process;

import de.garvovel.base.sys.rest.RestTask;
import de.garvovel.base.sys.util.JSONUtil;
import de.garvovel.base.sys.work.WorkHandle;
import de.garvovel.msm2.work.rest.MSMEndpoint;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background request that sends job ID, process name and parameters, and keeps the returned button
 * text, message and updated item values for the caller.
 */
public class ProcessHandle extends RestTask {
    public final long jobID;
    public final String name;
    public final List<ProcessItem> items;

    public String button;
    public String messageTitle, messageText;

    /**
     * Hält alle benötigten Daten um einen Prozess zu starten.
     *
     * @param jobID ID des aktuellen Auftrags
     * @param name  Name des anzufordernden Prozess
     * @param items Wertepaare
     */
    public ProcessHandle(final long jobID, final String name, final List<ProcessItem> items) {
        this.jobID = jobID;
        this.name = name;
        this.items = items;
    }

    /**
     * Erzeugt einen neuen Prozess.
     *
     * @param jobID     ID des aktuellen Auftrags
     * @param name      Name des anzufordernden Prozess
     * @param items     Wertepaare
     * @param listener  Verweis auf die Klasse, die nach Abschluss der Verarbeitung
     *                  verständigt wird
     */
    public static void request(final long jobID, final String name, final List<ProcessItem> items,
                               final WorkHandle.Listener listener) {
        enqueue(new ProcessHandle(jobID, name, items), listener);
    }

    @Override
    protected void onRun() {
        // If the body cannot be built, no request is made; button and message stay null and item
        // values stay unchanged.
        final JSONObject post = build();

        if (post != null) {
            final JSONObject json = requestJSON(MSMEndpoint.PROCESS, post);

            // A failed request gives no JSON; button, message and item values then stay unchanged.
            if (json == null) return;

            // These fields are filled on the worker and read later by onFinished.
            this.button = JSONUtil.optString(json, "button");
            final JSONObject message = json.optJSONObject("message");

            if (message != null) {
                this.messageTitle = JSONUtil.optString(message, "title");
                this.messageText = JSONUtil.optString(message, "text");
            }

            // Returned parameters overwrite item values by key; keys not among the items are
            // ignored.
            ProcessItem.applyValues(this.items, json.optJSONArray("parameters"));
        }
    }

    private JSONObject build() {
        try {
            return new JSONObject()
                    .put("order", this.jobID)
                    .put("process", this.name)
                    .put("parameters", ProcessItem.toArray(this.items, true));
        } catch (JSONException e) {
            return null;
        }
    }
}
