/*
 * Logs in again with the email and password stored in SessionManager to get a renewed session
 * token, reusing LoginHandle's request with the renew flag set. Two static flags are shared by
 * every instance: BLOCKED is set after a wrong-password or account-locked error and stops
 * refreshSync from asking for a token, and LOCKED is set only for the account-locked case. Both
 * flags are cleared by reset, or by a later successful login in which SessionManager accepts the
 * password. refresh runs the request on the queue, while refreshSync runs onRun directly on the
 * calling thread.
 */
package de.garvovel.msm2.work.rest.login;

import de.garvovel.base.sys.rest.NetworkUtil;
import de.garvovel.base.sys.rest.RestTask;
import de.garvovel.base.sys.util.Util;
import de.garvovel.base.sys.work.WorkHandle;
import de.garvovel.msm2.app.session.SessionManager;
import de.garvovel.msm2.work.rest.MSMError;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 *
 * The type Token handle.
 *
 */
public class TokenHandle extends RestTask {

    /**
     * Set by any instance whose login fails with one of the two known error messages;
     * canRequestToken checks it, so while it is true refreshSync sends nothing.
     */
    private static final AtomicBoolean BLOCKED = new AtomicBoolean();

    /**
     * Set only when the account-locked message arrives, always together with BLOCKED.
     */
    private static final AtomicBoolean LOCKED = new AtomicBoolean();
    private static final String WRONG_PASSWORD = "Login: E-Mail und/oder Passwort falsch";
    private static final String ACCOUNT_LOCKED = "Konto wurde gesperrt";

    //=================================================================================================

    /**
     * The Email.
     */
    protected final String email;

    /**
     * The Password.
     */
    protected final String password;

    /**
     * Per-run results, read after the handle has finished; both stay false unless onRun sets them.
     */
    private boolean success;
    private boolean locked;

    //=================================================================================================

    /**
     * Instantiates a new Token handle.
     *
     * @param email    the email
     * @param password the password
     */
    protected TokenHandle(String email, String password) {
        super();
        this.email = email;
        this.password = password;
    }

    //=================================================================================================

    public static boolean isUserBlocked(){
        return BLOCKED.get();
    }

    public static boolean isUserLocked(){
        return LOCKED.get();
    }

    /**
     * Request.
     *
     * @param email    the email
     * @param password the password
     * @param listener the listener
     */
    public static void request(String email, String password, WorkHandle.Listener listener) {
        enqueue(new TokenHandle(email, password), listener);
    }

    //=================================================================================================

    /**
     * Refresh token handle.
     *
     * @return the token handle
     */
    public static TokenHandle refresh() {
        // Reuses a TokenHandle that find returns if it has not finished yet, so repeated calls do
        // not queue a second refresh.
        TokenHandle handle = find(TokenHandle.class);
        if (handle == null || handle.isFinished()) {
            handle = create();
            enqueue(handle);
        }
        return handle;
    }

    /**
     * refresh the token in a synchronous blocking method.
     *
     * @return the token SYNCHRONOUS
     */
    public static String refreshSync() {
        // The request runs only when the network is up, the user is logged in, BLOCKED is false
        // and SessionManager asks for a refresh; otherwise the stored token is returned unchanged.
        if(canRequestToken() && SessionManager.INSTANCE.shouldRefreshToken()) {
            TokenHandle current = create();
            if(current != null) {
                current.onRun();
            }
        }
        // Returns the stored token even if the refresh was skipped, could not be created or
        // failed, so callers may receive the old value.
        return SessionManager.INSTANCE.getTokenValue();
    }

    //=================================================================================================

    public static void reset() {
        BLOCKED.set(false);
        LOCKED.set(false);
    }

    //=================================================================================================

    private static boolean canRequestToken() {
        return NetworkUtil.isNetworkAvailable() && SessionManager.INSTANCE.isLoggedIn() && !BLOCKED.get();
    }

    //=================================================================================================

    private static TokenHandle create() {
        String email = SessionManager.INSTANCE.getEmail();
        String password = SessionManager.INSTANCE.getPassword();
        // Returns null when either stored credential fails Util.valid, so no request is made
        // without both.
        if (Util.valid(email) && Util.valid(password)) {
            return new TokenHandle(email, password);
        }
        return null;
    }

    //=================================================================================================

    /**
     * Is success boolean.
     *
     * @return the boolean
     */
    public boolean isSuccess() {
        return this.success;
    }

    /**
     * Is locked boolean.
     *
     * @return the boolean
     */
    public boolean isLocked() {
        return locked;
    }

    //=================================================================================================

    private int currentTry;
    /**
     * Both counters stay 0 unless a wrong-password message contains numbers that can be parsed.
     */
    private int trySum;

    //=================================================================================================

    /**
     * Gets current try.
     *
     * @return the current try
     */
    public int getCurrentTry() {
        return currentTry;
    }

    /**
     * Gets try sum.
     *
     * @return the try sum
     */
    public int getTrySum() {
        return trySum;
    }

    //=================================================================================================

    @Override
    protected void onRun() {
        // Passes renew as true, unlike LoginHandle's own login, which passes false.
        JSONObject json = LoginHandle.request(this, this.email, this.password, true);
        if(json != null) {
            String token = LoginHandle.getLoginToken(json);
            // getLoginToken gives null unless the response status is 200, and success is set only
            // when updateToken returns true.
            if (SessionManager.INSTANCE.updateToken(token)) {

                // The block is lifted only if the user was blocked and SessionManager accepts the
                // password used for this login.
                if(isUserBlocked() && SessionManager.INSTANCE.updatePassword(password)) {
                    BLOCKED.set(false);
                    LOCKED.set(false);
                }

                this.success = true;
            }
        } else if(hasError()) {

            error(getError());

            // The user-facing message text decides which kind of failure this was, because the
            // code compares its content.
            String errorMessage = MSMError.getUserInfo(this);
            if(errorMessage != null) {
                if (errorMessage.contains(WRONG_PASSWORD)) {
                    String[] values = errorMessage.split(" ");

                    // Needs at least 10 space-separated words so that indexes 7 and 9 exist; if
                    // either word is not a number, the counters keep their previous values.
                    if (values.length >= 10) {
                        try {
                            currentTry = Integer.parseInt(values[7]);
                            trySum = Integer.parseInt(values[9]);
                        } catch (NumberFormatException ignore) {}
                    }

                    // BLOCKED is set even when the counts could not be read.
                    BLOCKED.set(true);

                } else if(errorMessage.contains(ACCOUNT_LOCKED)) {

                    // A locked account sets the instance flag and both static flags at once.
                    this.locked = true;
                    BLOCKED.set(true);
                    LOCKED.set(true);

                }

            }

        }
    }

    @Override
    public int getPriority() {
        return 2;
    }

}
