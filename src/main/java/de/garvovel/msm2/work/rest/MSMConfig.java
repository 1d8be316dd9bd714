/*
 * Adapts the shared REST configuration to this server. Each request gets its base URL from the
 * session, a bearer token (except for login), device info headers and app identification headers.
 * Each MSMEndpoint response is checked for a 403 that tells the device to lock or wipe, and for
 * the API version header. Both checks signal failure by throwing the error built by the inherited
 * error method.
 */
package de.garvovel.msm2.work.rest;

import de.garvovel.base.sys.rest.NetworkUtil;
import de.garvovel.base.sys.rest.RestConfig;
import de.garvovel.base.sys.rest.RestEndpoint;
import de.garvovel.base.sys.rest.RestException;
import de.garvovel.base.sys.rest.RestResult;
import de.garvovel.base.sys.util.Logger;
import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.app.session.SessionManager;
import de.garvovel.msm2.gui.controller.session.UnlockController;
import de.garvovel.msm2.work.rest.login.TokenHandle;

import okhttp3.Request;

import org.json.JSONObject;

public class MSMConfig extends RestConfig {

    /**
     * Shared instance.
     */
    public static final MSMConfig INSTANCE = new MSMConfig();
    private static final String MSM_API_HEADER = "x-msm-api-version";

    /**
     * The login check runs first, so network state is queried only when a user is logged in and
     * the device is unlocked.
     */
    public static boolean isNetworkAvailableWithLogin() {
        return isLoggedIn() && NetworkUtil.isNetworkAvailable();
    }

    public static boolean isLoggedIn() {
        return SessionManager.INSTANCE.isLoggedIn() && SessionManager.INSTANCE.isDeviceUnlocked();
    }

    @Override
    protected String getServerURL() {
        return SessionManager.INSTANCE.getServerURL();
    }

    @Override
    protected void onSetupHeaders(RestEndpoint endpoint, Request.Builder builder) throws RestException {
        // LOGIN is sent without an Authorization header. Every other endpoint blocks on
        // TokenHandle.refreshSync and fails with "missing api token" if no valid token comes back;
        // MSMError.hasConnectionError treats that message as a connection error.
        if (endpoint != MSMEndpoint.LOGIN) {
            String api = TokenHandle.refreshSync();
            if (Util.valid(api)) {
                builder.header("Authorization", "Bearer " + api);
            } else {
                throw error("missing api token");
            }
        }
        // Device headers are added for every endpoint, including LOGIN.
        DeviceInfo.setDeviceInfo(builder);
        builder.header("x-msm-app-id", "YOUR_APP_ID");
        builder.header("x-msm-app-secret", "YOUR_APP_SECRET");
    }

    @Override
    protected void onReceive(RestEndpoint endpoint, RestResult result) throws RestException {
        if (endpoint instanceof MSMEndpoint) {
            // Every response but LOGOUT's gets the account status check. Every MSMEndpoint
            // response but the two downloads must carry the API version header or the request
            // fails.
            if (endpoint != MSMEndpoint.LOGOUT) {
                checkAccountStatus(result);
            }
            if (endpoint != MSMEndpoint.ASSET_DOWNLOAD && endpoint != MSMEndpoint.FILE_DOWNLOAD && Util.isEmpty(result.header(MSM_API_HEADER))) {
                Logger.error(this, "required header not set for '" + result.url() + "' [HTTP: " + result.code() + "]");
                throw error("required header is missing");
            }
        }
    }

    /**
     * Acts only on HTTP 403. A JSON body with "loeschen" true means wipe; "sperren" true, or the
     * deactivation text anywhere in the body, means lock. Any read or parse failure leaves both
     * false, so that 403 passes through this check without an exception.
     */
    private void checkAccountStatus(RestResult result) throws RestException {
        if (result.code() == 403) {
            boolean lock = false, wipe = false;
            try {
                String string = result.string();
                if (string != null) {
                    JSONObject json = new JSONObject(string);
                    lock = json.optBoolean("sperren");
                    wipe = json.optBoolean("loeschen");
                    if (!lock) {
                        // Reached only when the body parsed as JSON, because a parse failure jumps
                        // straight to the catch.
                        lock = string.contains("Das Endgerät ist deaktiviert!");
                    }
                }
            } catch (Exception ex) {
                // unreadable body: neither lock nor wipe
            }
            // Wipe is checked first, so a body with both flags set wipes and never locks.
            if (wipe) {
                UnlockController.INSTANCE.onWipeDevice();
                throw error("device wipe");
            } else if (lock) {
                UnlockController.INSTANCE.onLockDevice();
                throw error("device lock");
            }
        }
    }
}
