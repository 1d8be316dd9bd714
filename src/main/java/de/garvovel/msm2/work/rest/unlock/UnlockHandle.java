/*
 * Asks the server for the unlock state and keeps the result on the handle. request returns the
 * queued handle so that the caller can read isUnlocked once it has run.
 */
package de.garvovel.msm2.work.rest.unlock;

import de.garvovel.base.sys.rest.RestTask;
import de.garvovel.msm2.work.rest.MSMEndpoint;

import org.json.JSONObject;

/**
 *
 * The type Unlock handle.
 *
 */
public class UnlockHandle extends RestTask {

    //====================================================================================================

    private boolean unlocked;

    //====================================================================================================

    /**
     * Request unlock handle.
     *
     * @return the unlock handle
     */
    public static UnlockHandle request() {
        UnlockHandle handle = new UnlockHandle();
        enqueue(handle);
        return handle;
    }

    //====================================================================================================

    /**
     * Is unlocked boolean.
     *
     * @return the boolean
     */
    public boolean isUnlocked() {
        return this.unlocked;
    }

    //====================================================================================================

    @Override
    protected void onRun() {
        JSONObject json = requestJSON(MSMEndpoint.UNLOCK_STATE, NO_JSON);
        if (json != null) {
            // unlocked is the inverse of "sperren". For example, {"sperren": false} gives true. A
            // missing key defaults to true, which gives false, and a null response leaves the
            // default false.
            this.unlocked = !json.optBoolean("sperren", true);
        }
    }
}
