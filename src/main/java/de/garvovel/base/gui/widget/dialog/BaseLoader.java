/*
 * Shows a spinner window that cannot be cancelled while a task runs off the UI thread, then
 * dismisses it on the UI thread and runs the Runnable the task returned. Each activity keeps one
 * reusable loader window, and calling start while it is showing does nothing.
 */
package de.garvovel.base.gui.widget.dialog;

import android.view.Gravity;
import android.widget.ProgressBar;

import de.garvovel.base.gui.activity.BaseActivity;
import de.garvovel.base.gui.control.Controller;
import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.widget.Base;
import de.garvovel.base.gui.widget.Parent;
import de.garvovel.base.sys.sync.SyncHandler;

public class BaseLoader extends BaseWindow {

    public interface Task {
        Runnable onAsync();
    }

    private static final WindowStyle STYLE = new WindowStyle(
            UI.even(210), UI.even(210),
            UI.scale(32), UI.scale(48), Gravity.TOP,
            0.1f, false);

    private BaseLoader(Parent parent) {
        super(parent, STYLE);
        setCancelable(false);
    }

    public static void start(Task task) {
        // With no activity, or with a loader already showing, the task is dropped and never runs.
        final BaseLoader loader = getUsableWindow();

        if (loader == null) {
            return;
        }

        loader.show();

        SyncHandler.async(() -> {
            final long start = System.currentTimeMillis();
            // onAsync runs on the background thread. Its Runnable, if not null, runs on the UI
            // thread after the loader is dismissed.
            Runnable runnable = task.onAsync();
            // The delay keeps the spinner up for about 500 ms in total. A task that took 120 ms is
            // dismissed after 380 more.
            SyncHandler.ui(500 - (System.currentTimeMillis() - start), () -> {
                loader.dismiss();
                if (runnable != null) runnable.run();
            });
        });
    }

    private static BaseLoader getUsableWindow() {
        BaseActivity activity = Controller.getActivity();
        if (activity == null)
            return null;

        BaseLoader loader = activity.windows.get(BaseLoader.class);
        if (loader != null && loader.isShowing())
            return null;

        // Reuses the instance registered in the activity's windows if there is one, otherwise
        // creates a new loader for that activity.
        return loader == null ? new BaseLoader(activity) : loader;
    }

    @Override
    protected void onCreate(Base base) {
        ProgressBar progress = base.progress(UI.MATCH);
        UI.padding(progress, UI.scale(36));
        setContentView(progress);
    }

    @Override
    public boolean dismissOnPause() {
        // Unlike BaseDialog, whose default depends on its context, the loader reports false here.
        return false;
    }

    @Override
    public boolean isReusable() {
        return true;
    }
}
