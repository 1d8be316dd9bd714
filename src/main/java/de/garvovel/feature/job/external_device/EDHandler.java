/*
 * Serves as the base for external-device flows that share one EDWindow. The constructor creates an
 * EDWindowHandle, which shows the window with this handler as its listener. Every later change
 * goes through update, which runs on the UI thread and does nothing once the window no longer
 * shows. Subclasses supply the window listener callbacks.
 */
package de.garvovel.feature.job.external_device;

import de.garvovel.base.gui.activity.BaseActivity;
import de.garvovel.base.gui.widget.dialog.DialogAction;
import de.garvovel.base.sys.sync.SyncHandler;
import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.R;

public abstract class EDHandler
        implements EDWindow.Listener
{
    private final EDWindowHandle handle;

    public EDHandler(BaseActivity activity, EDLogger logger)
    {
        handle = new EDWindowHandle(activity, this, logger);
    }

    /**
     * A dismissable progress view shows a single ABORT button. Otherwise every button is hidden.
     */
    public void showProgress(int textID, boolean dismissable)
    {
        update(handle -> {
            handle.showProgress(textID);

            if(dismissable)
                handle.setupButtons(DialogAction.ABORT);
            else
                handle.setupButtons();
        });
    }

    public void showError(int resID)
    {
        showError(Util.string(resID));
    }

    public void showError(String message)
    {
        update(handle -> {
            handle.setTitle(R.string.title_error);
            handle.showError(message);
            handle.setupButtons(DialogAction.OK);
        });
    }

    /**
     * The showing check runs on the UI thread when the update executes, not when it is queued. An
     * update posted before a dismissal is therefore discarded.
     */
    public void update(WindowUpdate update)
    {
        SyncHandler.ui(() -> {
            if(!handle.isShowing())
                return;

            update.onUpdate(handle);
        });
    }

    /**
     * Works like update, but the showing check also happens only after the delay has passed.
     */
    public void update(WindowUpdate update, long delay_ms)
    {
        SyncHandler.ui(delay_ms, () -> {
            if(!handle.isShowing())
                return;

            update.onUpdate(handle);
        });
    }

    /**
     * Dismissing also goes through update, so it does nothing when the window is already closed.
     */
    protected void dismiss()
    {
        update(EDWindowHandle::dismiss);
    }

    public interface WindowUpdate
    {
        void onUpdate(EDWindowHandle handle);
    }
}
