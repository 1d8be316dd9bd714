/*
 * Connects one handler to the activity's EDWindow and puts its messages on screen. The constructor
 * reuses a registered EDWindow or creates one, installs the listener and shows the window. The
 * show methods ignore null or empty messages, switch to the matching subview and copy progress,
 * success and error text to the optional logger. showMessage itself is not logged.
 */
package de.garvovel.feature.job.external_device;

import de.garvovel.base.gui.activity.BaseActivity;
import de.garvovel.base.gui.widget.dialog.DialogAction;
import de.garvovel.base.gui.widget.icon.IconID;
import de.garvovel.base.gui.widget.icon.prefab.BaseIcon;
import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.gui.layout.type.RES;

public class EDWindowHandle
{
    private final EDWindow window;
    private final EDLogger logger;

    /**
     * Setting the listener replaces any earlier listener on a reused window, and that earlier
     * listener gets no dismissal notice.
     */
    public EDWindowHandle(BaseActivity activity, EDWindow.Listener listener, EDLogger logger)
    {
        EDWindow window = activity.windows.get(EDWindow.class);

        if(window == null)
            window = new EDWindow(activity);

        this.logger = logger;
        this.window = window;
        this.window.setListener(listener);
        this.window.show();
    }

    protected boolean isShowing()
    {
        return window.isShowing();
    }

    /**
     * Dismisses only a showing window, so its listener is notified at most once for that
     * dismissal.
     */
    protected void dismiss()
    {
        if(window.isShowing())
            window.dismiss();
    }

    public void setTitle(int title)
    {
        window.setupTitle(title);
    }

    public void setTitle(String title)
    {
        window.setupTitle(title);
    }

    public void showSuccess(int message)
    {
        showSuccess(Util.string(message));
    }

    /**
     * Shows the message with a check icon, the success color and scale 1, and then logs it as a
     * success.
     */
    public void showSuccess(String message)
    {
        if(message == null || message.isEmpty())
            return;

        showMessage(message, BaseIcon.CHECK, RES.SUCCESS, 1);

        if(logger != null)
            logger.onSuccess(message);
    }

    public void showError(int message)
    {
        showError(Util.string(message));
    }

    /**
     * Shows the message with a cross icon, the failure color and scale 1, and then logs it as an
     * error.
     */
    public void showError(String message)
    {
        if(message == null || message.isEmpty())
            return;

        showMessage(message, BaseIcon.CROSS, RES.FAILED, 1);

        if(logger != null)
            logger.onError(message);
    }

    /**
     * Switches to the info view and fills it in. A null or zero-length message leaves the window
     * unchanged.
     */
    public void showMessage(CharSequence message, IconID icon, RES cid, float scale)
    {
        if(message == null || message.length() <= 0)
            return;

        EDInfoView info = window.showView(EDInfoView.class);
        info.update(message, icon, cid, scale);
    }

    public void showProgress(int message)
    {
        showProgress(Util.string(message));
    }

    /**
     * Switches to the progress view, replaces its text and logs the text as progress.
     */
    public void showProgress(String message)
    {
        if(message == null || message.isEmpty())
            return;

        EDProgressView progress = window.showView(EDProgressView.class);
        progress.update(message);

        if(logger != null)
            logger.onProgress(message);
    }

    public <VIEW extends EDWindow.Subview> VIEW showView(Class<VIEW> type)
    {
        return window.showView(type);
    }

    public void setupButtons(DialogAction ... actions)
    {
        window.setupButtons(actions);
    }

    public void enableButton(DialogAction action, boolean enable)
    {
        window.enableButton(action, enable);
    }
}
