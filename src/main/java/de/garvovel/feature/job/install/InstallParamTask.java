package de.garvovel.feature.job.install;

import de.garvovel.base.sys.rest.RestTask;
import de.garvovel.msm2.R;
import de.garvovel.msm2.work.rest.MSMEndpoint;

import org.json.JSONObject;

/** Sends a parameterization request to the server. */
public class InstallParamTask extends RestTask {

    public final Type type;

    private boolean success;

    private InstallParamTask(Type type) {
        this.type = type;
    }

    /**
     * Enqueues a new task and returns it, so the caller can poll isFinished and successful.
     */
    public static InstallParamTask request(Type type) {
        InstallParamTask task = new InstallParamTask(type);
        enqueue(task);
        return task;
    }

    public boolean successful() {
        return this.success;
    }

    /** Sends a request and receives a result from the server. */
    @Override protected void onRun() {
        // The parametrisation succeeded when the server answers 200 with a JSON object; the
        // object itself is only logged. A null result without an error logs nothing.
        JSONObject result = requestJSON(MSMEndpoint.PARAMETRISATION, NO_JSON);
        success = ok() && result != null;
        if (result != null) info("result: " + result);
        else if (hasError()) error("error: " + getError());
    }

    public enum Type {

        INSTALL,
        UNINSTALL;

        /**
         * Every type other than INSTALL gets the uninstall title.
         */
        public int dialogTitle() {
            return this == INSTALL ? R.string.parametri_install : R.string.parametri_uninstall;
        }

    }

}
