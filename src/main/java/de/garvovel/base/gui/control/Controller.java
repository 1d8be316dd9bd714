/*
 * Serves as a base for controllers that own at most one scheduled async task, and offers static
 * helpers that act on whichever activity ActivityStack reports as active. startAsyncTask stops any
 * earlier task before scheduling a new one through SyncHandler, with this controller as the
 * callback, and stopAsyncTask stops the task and forgets it; both lock on the controller. The
 * static helpers look up the active activity at call time and mostly do nothing, or return null or
 * false, when there is none. onAsync and onEvent are empty defaults that subclasses override.
 */
package de.garvovel.base.gui.control;

import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import de.garvovel.base.app.BaseApplication;
import de.garvovel.base.gui.activity.ActivityEvent;
import de.garvovel.base.gui.activity.ActivityStack;
import de.garvovel.base.gui.activity.BaseActivity;
import de.garvovel.base.gui.activity.result.IntentResult;
import de.garvovel.base.gui.activity.result.PermissionResult;
import de.garvovel.base.gui.widget.dialog.BaseDialog;
import de.garvovel.base.sys.sync.AsyncTask;
import de.garvovel.base.sys.sync.SyncHandler;
import de.garvovel.base.sys.util.Loggable;
import de.garvovel.msm2.util.image.ImageUtil;

import java.lang.ref.WeakReference;

public abstract class Controller extends Loggable implements AsyncTask.Callback, ActivityEvent.Receiver
{
  /**
   * Held weakly, so the controller does not keep the task alive; if it has been collected, stop
   * finds null and does nothing.
   */
  private WeakReference<AsyncTask> asyncTask;

  protected final void startAsyncTask()
  {
    startAsyncTask(0);
  }

  /**
   * The delay goes straight to SyncHandler.task; the no-argument overload passes 0.
   */
  protected final void startAsyncTask(long delayInMillis)
  {
    synchronized (this)
    {
      // Stopping the old task first keeps at most one task per controller, so calling this again
      // restarts rather than adds a task.
      stop(asyncTask);
      asyncTask = new WeakReference<>(SyncHandler.task(delayInMillis, this));
    }
  }

  protected final void stopAsyncTask()
  {
    synchronized (this)
    {
      stop(asyncTask);
      asyncTask = null;
    }
  }

  private static void stop(WeakReference<AsyncTask> task)
  {
    if (task != null)
    {
      AsyncTask ref = task.get();
      if (ref != null)
      {
        ref.stop();
        // Clearing makes any later stop on the same reference a no-op.
        task.clear();
      }
    }
  }

  //region data
  public static boolean hasDialog()
  {
    return getDialog() != null;
  }

  public static BaseDialog getDialog()
  {
    // Returns null when no activity is active or when it shows no dialog.
    BaseActivity activity = ActivityStack.INSTANCE.getActive();
    return activity != null ? activity.windows.getActiveDialog() : null;
  }
  //endregion

  //region activity
  public static boolean hasPermissions(String... permissions)
  {
    return BaseApplication.instance().hasPermissions(permissions);
  }

  public static void listenForEvent(ActivityEvent message, ActivityEvent.Receiver receiver)
  {
    listenForEvent(getActivity(), message, receiver);
  }

  /**
   * The two-argument overload above passes getActivity() here unchanged, even when it is null.
   */
  public static void listenForEvent(BaseActivity activity, ActivityEvent event, ActivityEvent.Receiver receiver)
  {
    ActivityStack.INSTANCE.listenForEvent(activity, event, receiver);
  }

  public static void listenForEvent(BaseActivity.Type target, ActivityEvent event, ActivityEvent.Receiver receiver)
  {
    ActivityStack.INSTANCE.listenForEvent(target, event, receiver);
  }

  /**
   * Kept only as an alias that forwards to listenForEvent.
   */
  @Deprecated
  public static void requestEvent(ActivityEvent message, ActivityEvent.Receiver receiver)
  {
    listenForEvent(message, receiver);
  }

  public static void requestPermissions(String[] permissions, PermissionResult.Receiver receiver)
  {
    // With no active activity the request is dropped and the receiver is never called.
    BaseActivity activity = getActivity();
    if (activity != null)
    {
      activity.events.requestPermissions(permissions, receiver);
    }
  }

  public static void requestImage(IntentResult.Receiver receiver)
  {
    requestResult(ImageUtil.buildCapturePhotoIntent(), receiver);
  }

  public static boolean requestResult(BaseActivity.Type target, IntentResult.Receiver receiver)
  {
    BaseActivity activity = getActivity();
    // Returns false when no activity is active, otherwise whatever the activity's event list
    // reports.
    return activity != null ? activity.events.requestActivityResult(target, receiver) : false;
  }

  public static boolean requestResult(Intent intent, IntentResult.Receiver receiver)
  {
    BaseActivity activity = getActivity();
    return activity != null ? activity.events.requestActivityResult(intent, receiver) : false;
  }

  public static void performRestrictedTask(String permission, RestrictedTask task)
  {
    performRestrictedTask(new String[] { permission }, task);
  }

  public static void performRestrictedTask(String[] permissions, RestrictedTask task)
  {
    // If everything is already granted, the task runs at once on the calling thread without a
    // prompt. Otherwise it runs from the permission callback, and neither callback runs if no
    // activity is active.
    if(hasPermissions(permissions))
    {
      task.onPermissionGranted();
    }
    else
    {
      requestPermissions(permissions, (activity, result) ->
      {
        // isGranted treats a null or empty result array as not granted, so such a result reaches
        // onPermissionDenied.
        if (result.isGranted())
        {
          task.onPermissionGranted();
        }
        else
        {
          task.onPermissionDenied();
        }
      });
    }
  }

  public static BaseActivity getActivity()
  {
    return ActivityStack.INSTANCE.getActive();
  }

  public static <T extends BaseActivity> T getActivity(Class<T> type)
  {
    return ActivityStack.INSTANCE.getActive(type);
  }

  public static void startActivity(BaseActivity.Type target, boolean popStack)
  {
    ActivityStack.INSTANCE.startActivity(target, popStack);
  }

  public static void startActivitySingleTop(BaseActivity.Type target)
  {
    // FLAG_ACTIVITY_SINGLE_TOP tells Android not to create a new instance when the target is
    // already at the top of the task.
    ActivityStack.INSTANCE.startActivity(target, Intent.FLAG_ACTIVITY_SINGLE_TOP);
  }

  public static void resumeActivity(BaseActivity.Type target)
  {
    // FLAG_ACTIVITY_CLEAR_TOP tells Android to bring an existing instance forward and finish the
    // activities above it.
    ActivityStack.INSTANCE.startActivity(target, Intent.FLAG_ACTIVITY_CLEAR_TOP);
  }

  public static void replaceActivity(BaseActivity.Type target)
  {
    ActivityStack.INSTANCE.replaceActivity(target);
  }

  public static void startActivity(BaseActivity.Type target)
  {
    ActivityStack.INSTANCE.startActivity(target);
  }

  public static boolean startActivity(Intent intent)
  {
    return ActivityStack.INSTANCE.startActivity(intent);
  }

  public static void invokeBackButtonClick()
  {
    ActivityStack.INSTANCE.invokeBackButtonClick();
  }

  public static View getCurrentFocus()
  {
    BaseActivity activity = getActivity();
    return activity != null ? activity.getCurrentFocus() : null;
  }

  public static void clearFocus()
  {
    View focus = getCurrentFocus();
    if(focus != null)
    {
      focus.clearFocus();
    }
  }

  public static void showKeyboard(EditText editText)
  {
    if (editText != null)
    {
      // Focus is requested before showing the input method so that the keyboard attaches to this
      // field.
      editText.requestFocus();
      inputMethodManager().showSoftInput(editText, InputMethodManager.SHOW_FORCED);
      // Puts the cursor after the existing text, for example at position 5 when the field holds
      // "hello".
      editText.setSelection(editText.getText().length());
    }
  }

  public static void hideKeyboard()
  {
    BaseActivity activity = getActivity();
    if (activity != null)
    {
      // Uses the window token of the activity's root layout, then gives that layout focus so the
      // text field loses it.
      inputMethodManager().hideSoftInputFromWindow(activity.layout().getWindowToken(), 0);
      activity.layout().requestFocus();
    }
  }

  public static void hideKeyboard(Window window)
  {
    if (window != null)
    {
      inputMethodManager().hideSoftInputFromWindow(window.getDecorView().getWindowToken(), 0);
    }
  }

  private static InputMethodManager inputMethodManager()
  {
    return BaseApplication.instance().getService(InputMethodManager.class);
  }
  //endregion

  //region base-override
  @Override
  public void onAsync(AsyncTask task)
  {
  }

  @Override
  public void onEvent(BaseActivity activity, ActivityEvent message)
  {
  }
  //endregion

  public interface RestrictedTask
  {
    /**
     * The empty default means implementations need only supply onPermissionGranted.
     */
    default void onPermissionDenied()
    {

    }

    void onPermissionGranted();
  }
}
