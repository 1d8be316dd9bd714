/*
 * Process-wide singleton that receives every BaseActivity lifecycle event via EventList. It tracks
 * the started activities, the currently active one, a started-minus-stopped counter and the gap
 * between the last pause and resume. When that counter moves from 0 to 1 it calls
 * BaseApplication.onAppStarted, and onAppStopped when it returns to 0. After updating its own
 * state it fires matching one-shot event listeners. Its startActivity variants launch through the
 * active activity, so they fail while none is active.
 */
package de.garvovel.base.gui.activity;

import android.content.Intent;
import android.os.SystemClock;

import de.garvovel.base.app.BaseApplication;
import de.garvovel.base.sys.util.Logger;

import java.util.ArrayList;
import java.util.List;

public final class ActivityStack {

    private static final int NO_FLAGS = 0;
    /**
     * CLEAR_TASK clears the existing task before the activity starts and takes effect only
     * together with NEW_TASK.
     */
    private static final int CLEAR_STACK = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;

    public static final ActivityStack INSTANCE = new ActivityStack();

    /**
     * Added on ON_START if absent and removed only on ON_DESTROY, so stopped but living activities
     * stay listed, newest last.
     */
    private final List<BaseActivity> activities = new ArrayList<>(4);
    private final List<ActivityEvent.Request> requests = new ArrayList<>(2);

    /**
     * Set on create, start, resume and results; cleared on stop or destroy only if it is the same
     * activity.
     */
    private BaseActivity active;

    /**
     * Example: a pause at 10000 ms elapsed time and a resume at 13500 ms give millisInactive 3500,
     * so getSecondsInactive returns 3.
     */
    private long lastOnPause;
    private long millisInactive;
    /**
     * Incremented on ON_START and decremented on ON_STOP only.
     */
    private int activeCount; // starts and stops

    /**
     * Bound to this activity's id with no type filter; a null event listens for the next event of
     * any kind. The lock matches the one held while notifying.
     */
    public void listenForEvent(BaseActivity activity, ActivityEvent event, ActivityEvent.Receiver receiver) {
        if (activity != null)
            synchronized (requests) {
                requests.add(new ActivityEvent.Request(activity.id, null, event, receiver));
            }
    }

    /**
     * Id 0 lets any activity of this type satisfy the request.
     */
    public void listenForEvent(BaseActivity.Type type, ActivityEvent event, ActivityEvent.Receiver receiver) {
        if (type != null)
            synchronized (requests) {
                requests.add(new ActivityEvent.Request(0, type, event, receiver));
            }
    }

    /**
     * Walks from newest to oldest and returns the first activity the selector accepts, or null.
     */
    public BaseActivity iterate(Selector selector) {

        if (!activities.isEmpty())
            for (int i = activities.size() - 1; i >= 0; i--) {
                final BaseActivity activity = activities.get(i);
                if (selector.onSelect(activity))
                    return activity;
            }

        return null;
    }

    public BaseActivity getActive() {
        return active;
    }

    @SuppressWarnings("unchecked")
    public <T extends BaseActivity> T getActive(Class<T> cls) {
        // Null when no activity is active or the active one is of another class.
        return cls.isInstance(active) ? cls.cast(active) : null;
    }

    public void invokeBackButtonClick() {
        if (active != null)
            active.onBackPressed();
    }

    public int getSecondsInactive() {
        // Integer division truncates, so 1999 ms reads as 1 second.
        return (int) (millisInactive / 1000);
    }

    public void startActivity(BaseActivity.Type type) {
        startActivity(type.intent(NO_FLAGS));
    }

    public void startActivity(BaseActivity.Type type, boolean clearStack) {
        startActivity(type.intent(clearStack ? CLEAR_STACK : NO_FLAGS));
    }

    public void startActivity(BaseActivity.Type type, int flags) {
        startActivity(type.intent(flags));
    }

    public void replaceActivity(BaseActivity.Type type) {
        // The previous active activity is finished only if the start succeeded.
        final BaseActivity active = this.active;
        if (active != null && startActivity(type.intent(NO_FLAGS)))
            active.finish();
    }

    /**
     * The active activity serves as the launching context; with none active, or if launching
     * throws, the error is logged and false returned.
     */
    public boolean startActivity(Intent intent) {
        if (active != null)
            try {
                active.startActivity(intent);
                return true;
            } catch (Exception e) {
                Logger.error(this, "unable to start intent: " + e.getMessage());
            }
        else
            Logger.error(this, "unable to start intent: no active activity");
        return false;
    }

    void onEvent(BaseActivity activity, ActivityEvent event) {
        // ON_START falls through into the create and resume path after listing the activity;
        // ON_DESTROY falls through into the stop path after unlisting it, clearing active without
        // touching the counter.
        switch (event) {
            case ON_START:
                if (!activities.contains(activity))
                    activities.add(activity);
            case ON_CREATE:
            case ON_RESUME:

                applyActivity(activity);

                // Inactivity is measured only on resume; a resume before any pause yields 0.
                if (event == ActivityEvent.ON_RESUME)
                    if (lastOnPause > 0)
                        millisInactive = SystemClock.elapsedRealtime() - lastOnPause;
                    else
                        millisInactive = 0;

                if (event == ActivityEvent.ON_START) {
                    if (activeCount == 0)
                        BaseApplication.instance().onAppStarted();
                    activeCount++;
                }
                break;

            case ON_PAUSE:
                lastOnPause = SystemClock.elapsedRealtime();
                break;

            case ON_DESTROY:
                activities.remove(activity);
            case ON_STOP:

                resetActivity(activity);

                if (event == ActivityEvent.ON_STOP)
                    if (--activeCount == 0)
                        BaseApplication.instance().onAppStopped();
                break;
        }

        // The emptiness check is a lock-free fast path; listeners run after the state above is
        // updated, so they see the new active activity.
        if (!requests.isEmpty()) {
            synchronized (requests) {
                ActivityEvent.Request.notify(requests, activity, event);
            }
        }
    }

    /**
     * Results can be delivered while another activity is marked active, so the receiving activity
     * is made active before its result receivers run.
     */
    void onResult(BaseActivity activity) {
        // ensure active is correct
        applyActivity(activity);
    }

    private void applyActivity(BaseActivity activity) {
        if (this.active != activity) {
            this.active = activity;
        }
    }

    private void resetActivity(BaseActivity activity) {
        if (this.active == activity) {
            this.active = null;
        }
    }

    public interface Selector {
        boolean onSelect(BaseActivity activity);
    }
}
