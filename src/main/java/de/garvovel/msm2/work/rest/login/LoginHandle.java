package de.garvovel.msm2.work.rest.login;

import de.garvovel.base.sys.rest.RestTask;
import de.garvovel.base.sys.work.WorkHandle;
import de.garvovel.msm2.app.session.SessionManager;
import de.garvovel.msm2.work.rest.MSMEndpoint;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * The type Login handle.
 *
 */
public class LoginHandle extends RestTask {

    //=================================================================================================

    /**
     * The Email.
     */
    public final String email;

    /**
     * The Password.
     */
    public final String password;

    /**
     * Set only by onRun, and only when the session accepts the returned token. A failed request
     * leaves it false.
     */
    private boolean successful;

    //=================================================================================================

    private LoginHandle(String email, String password) {
        super();
        this.email = email;
        this.password = password;
    }

    //=================================================================================================

    /**
     * Request.
     *
     * @param email    the email
     * @param password the password
     * @param listener the listener
     */
    public static void request(String email, String password, WorkHandle.Listener listener) {
        LoginHandle handle = new LoginHandle(email, password);
        enqueue(handle, listener);
    }

    /**
     * Request json object.
     *
     * @param handle   the handle
     * @param email    the email
     * @param password the password
     * @param renew    the renew
     * @return the json object
     */
    public static JSONObject request(RestTask handle, String email, String password, boolean renew) {
        // A failing put is ignored and the request is still sent with the fields added so far. The
        // key names, including "passwort", are sent exactly as written.
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("email", email);
            json.put("passwort", password);
            json.put("renew", renew);
        } catch (JSONException ignored) {
        }
        return handle.requestJSON(MSMEndpoint.LOGIN, json);
    }

    /**
     * Gets the login token of a successful login response.
     *
     * @param json the login response
     * @return the token, or null if the login failed
     */
    public static String getLoginToken(JSONObject json) {
        // A token is returned only when the body's "status" is 200. optInt gives 0 for a missing
        // status, so a missing status counts as a failed login.
        if (json != null && json.optInt("status") == 200) {
            return json.optString("token");
        }
        return null;
    }

    //=================================================================================================

    /**
     * Was successful boolean.
     *
     * @return the boolean
     */
    public boolean wasSuccessful() {
        return successful;
    }

    //=================================================================================================

    @Override
    protected void onRun() {
        // Sends renew=false, unlike the token refresh in TokenHandle, which sends true.
        String token = getLoginToken(request(this, this.email, this.password, false));
        // successful follows the session's answer, so a token the session rejects leaves it false.
        if(SessionManager.INSTANCE.updateToken(token)) {
            this.successful = true;
        }
    }

}
