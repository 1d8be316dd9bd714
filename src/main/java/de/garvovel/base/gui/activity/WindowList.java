/*
 * Tracks the windows an activity has shown so they can be found by class, name or context, and
 * dismissed or resumed along with the activity. Windows join the list through onShow and leave it
 * through onDismiss, unless they report themselves reusable, in which case they stay registered
 * after being dismissed. Each public method first checks that it runs on the main thread; off it,
 * it logs a warning and does nothing, returning null where a value is expected. One select popup
 * is created lazily for the owning activity and reused, with its parameters reset, on later
 * requests.
 */
package de.garvovel.base.gui.activity;

import de.garvovel.base.gui.widget.dialog.BaseDialog;
import de.garvovel.base.gui.widget.dialog.BaseWindow;
import de.garvovel.base.gui.widget.dialog.DialogContext;
import de.garvovel.base.gui.widget.dialog.ProgressDialog;
import de.garvovel.base.gui.widget.select.SelectEntry;
import de.garvovel.base.gui.widget.select.SelectPopup;
import de.garvovel.base.sys.util.Logger;
import de.garvovel.base.sys.util.Util;

import java.util.ArrayList;
import java.util.List;

public class WindowList
{
  private final BaseActivity activity;
  /**
   * Kept in the order windows were first shown, without duplicates because onShow checks contains,
   * so every lookup returns the earliest matching window.
   */
  private final List<BaseWindow> windows = new ArrayList<>();
  private SelectPopup popup;

  protected WindowList(BaseActivity activity)
  {
    this.activity = activity;
  }

  /**
   * Matches by class alone, whether the window is showing or not; null when nothing matches.
   */
  public <T extends BaseWindow> T get(Class<T> name)
  {
    if (onMainThread("get"))
    {
      for (BaseWindow window : windows)
      {
        if (name.isInstance(window))
        {
          return name.cast(window);
        }
      }
    }
    return null;
  }

  public <T extends BaseWindow> T getActive(Class<T> name)
  {
    if (onMainThread("get_active"))
    {
      for (BaseWindow window : windows)
      {
        if (name.isInstance(window) && window.isShowing())
        {
          return name.cast(window);
        }
      }
    }
    return null;
  }

  public BaseDialog getActiveDialog()
  {
    return getActiveDialog(dialog -> true);
  }

  public BaseDialog getActiveDialog(String name)
  {
    // A name that Util.valid rejects returns null without scanning the list.
    return Util.valid(name) ? getActiveDialog(dialog -> name.equals(dialog.name())) : null;
  }

  public BaseDialog getActiveDialog(DialogContext context)
  {
    return getActiveDialog(dialog -> dialog.context() == context);
  }

  /**
   * Only showing dialogs reach the selector, and the first one it accepts in list order is
   * returned.
   */
  public BaseDialog getActiveDialog(Selector selector)
  {
    if (onMainThread("get_active_dialog"))
    {
      for (BaseWindow window : windows)
      {
        if (window instanceof BaseDialog && window.isShowing())
        {
          BaseDialog dialog = (BaseDialog) window;
          if (selector.onSelect(dialog))
          {
            return dialog;
          }
        }
      }
    }
    return null;
  }

  public void onShow(BaseWindow window)
  {
    if (onMainThread("on_show") && !windows.contains(window))
    {
      windows.add(window);
    }
  }

  public void onDismiss(BaseWindow window)
  {
    // Reusable windows remain in the list after dismissal, so get still finds them and a later
    // onShow does not add them twice.
    if (onMainThread("on_dismiss") && !window.isReusable())
    {
      windows.remove(window);
    }
  }

  public <T extends SelectEntry> void showPopup(String title, T[] entrys, SelectPopup.Listener listener)
  {
    // A null or empty entry array shows no popup at all.
    if (onMainThread("show_popup") && entrys != null && entrys.length > 0)
    {
      SelectPopup popup = getPopup();
      popup.setListener(listener);
      popup.setOptions(entrys);
      popup.setTitle(title);
      popup.useDim(true);
      popup.show();
    }
  }

  public SelectPopup getPopup()
  {
    if (onMainThread("get_popup"))
    {
      if (popup != null)
      {
        // Resetting clears whatever the previous caller set before showPopup applies the new
        // listener, options and title.
        popup.resetParameters();
      }
      else
      {
        popup = new SelectPopup(activity);
      }
      return popup;
    }
    return null;
  }

  public void resume()
  {
    if (onMainThread("resume") && !windows.isEmpty())
    {
      for (BaseWindow window : windows)
      {
        // Only progress dialogs that are currently showing are resumed; other windows are left
        // alone.
        if (window.isShowing() && window instanceof ProgressDialog)
        {
          ((ProgressDialog) window).resume();
        }
      }
    }
  }

  public void pause()
  {
    if (onMainThread("pause"))
    {
      // Loops over a snapshot, so removals from the list made while windows are being dismissed,
      // such as through onDismiss, cannot disturb the iteration.
      List<BaseWindow> windows = getWindows();
      if (windows != null)
      {
        for (BaseWindow window : windows)
        {
          if (window.dismissOnPause())
          {
            window.dismiss();
          }
        }
      }
    }
  }

  public void dismiss()
  {
    if (onMainThread("dismiss"))
    {
      List<BaseWindow> windows = getWindows();
      if (windows != null)
      {
        for (BaseWindow window : windows)
        {
          window.dismiss();
        }
      }
    }
  }

  /**
   * Returns null rather than an empty list when nothing is registered, which is why pause and
   * dismiss check for null.
   */
  private List<BaseWindow> getWindows()
  {
    if (!windows.isEmpty())
    {
      List<BaseWindow> buf = new ArrayList<>(windows.size());
      buf.addAll(windows);
      return buf;
    }
    return null;
  }

  /**
   * The task name is used only in the warning text.
   */
  private boolean onMainThread(String task)
  {
    if (Util.onMainThread())
    {
      return true;
    }
    else
    {
      Logger.warn(this, "'" + task + "' requires main thread");
      return false;
    }
  }

  public interface Selector
  {
    boolean onSelect(BaseDialog dialog);
  }
}
