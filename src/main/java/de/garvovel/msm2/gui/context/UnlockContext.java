package de.garvovel.msm2.gui.context;

/**
 * Whether the app is locked: a locked app shows the unlock view and needs the PIN before it can be
 * used again. The app starts unlocked; whether a cold start needs the PIN is decided by the unlock
 * screen and the inactivity timeout.
 */
public final class UnlockContext {
    public static final UnlockContext INSTANCE = new UnlockContext();

    private boolean locked;

    public boolean isLocked() {
        return locked;
    }

    public void setLocked() {
        locked = true;
    }

    public void setUnlocked() {
        locked = false;
    }

    /**
     * Called when the session data is deleted (new login, logout).
     */
    public void reset() {
        locked = false;
    }
}
