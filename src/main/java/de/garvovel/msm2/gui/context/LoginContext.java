package de.garvovel.msm2.gui.context;

import de.garvovel.msm2.app.MSMConstants;
import de.garvovel.msm2.app.session.SessionManager;

/**
 * Values of the login screen: the e-mail and password it starts with and the server URL typed or
 * chosen in the login settings, which the login button sends with the request.
 */
public final class LoginContext {
    public static final LoginContext INSTANCE = new LoginContext();

    private String email = MSMConstants.DEBUG_MAIL;
    private String password = MSMConstants.DEBUG_PASS;
    private String server;

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Until a server is set, the stored server of the session is taken (null if none is stored).
     */
    public String getServer() {
        if (server == null) {
            server = SessionManager.INSTANCE.getServerURL();
        }
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    /**
     * Back to the start values: the debug login (null in release builds) and no server.
     */
    public void reset() {
        email = MSMConstants.DEBUG_MAIL;
        password = MSMConstants.DEBUG_PASS;
        server = null;
    }
}
