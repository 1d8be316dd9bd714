package de.garvovel.msm2.work.rest.login;

import de.garvovel.base.sys.rest.RestTask;
import de.garvovel.base.sys.work.WorkHandle;
import de.garvovel.msm2.work.rest.MSMEndpoint;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * The type Password handle.
 *
 */
public class PasswordHandle extends RestTask {

    //=================================================================================================

    /**
     * The Old password.
     */
    public final String oldPassword;
    /**
     * The New password.
     */
    public final String newPassword;

    /**
     * At most one of success and conflict is set. A 200 sets success, a 409 sets conflict, and any
     * other code leaves both false.
     */
    private boolean success;
    private boolean conflict;

    //=================================================================================================

    /**
     * Instantiates a new Password handle.
     *
     * @param oldPassword the old password
     * @param newPassword the new password
     */
    protected PasswordHandle(String oldPassword, String newPassword) {
        super();
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }

    //=================================================================================================

    /**
     * Request.
     *
     * @param oldPassword the old password
     * @param newPassword the new password
     * @param listener    the listener
     */
    public static void request(String oldPassword, String newPassword, WorkHandle.Listener listener) {
        enqueue(new PasswordHandle(oldPassword, newPassword), listener);
    }

    //=================================================================================================

    /**
     * Is success boolean.
     *
     * @return the boolean
     */
    public boolean isSuccess() {
        return success;
    }

    /**
     * Is conflict boolean.
     *
     * @return the boolean
     */
    public boolean isConflict() {
        return conflict;
    }

    //=================================================================================================

    @Override
    protected void onRun() {
        JSONObject json = null;
        try {
            json = new JSONObject();
            // The field names "passwortAlt" and "passwortNeu" go into the request body as written.
            json.put("passwortAlt", oldPassword);
            json.put("passwortNeu", newPassword);
        } catch (JSONException e) {
            // A failing put is reported through error(e) rather than swallowed.
            error(e);
        }
        if (json != null) {
            send(MSMEndpoint.PASSWORD_CHANGE, json);
            // code() is read only after send has returned. It is compared twice against the same
            // response.
            if (code() == 200) {
                this.success = true;
            } else if (code() == 409) {
                this.conflict = true;
            }
        }
    }

}
