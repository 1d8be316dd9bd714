package de.garvovel.base.gui.activity.result;

import android.content.pm.PackageManager;

import de.garvovel.base.gui.activity.BaseActivity;
import de.garvovel.base.gui.activity.EventList;
import de.garvovel.base.sys.util.Util;

/**
 * Permission message send after BaseActivity requested permission.
 * Contains request-code to differentiate between sended permission requests. Every request has a unique id.
 * Also has list of results, which are ordered, so you can identify granted / denied permission.
 * <b>isGranted()</b> checks for every given permission if it was granted or not.
 * So if every permission was granted, <b>true</b> is returned, otherwise <b>false</b>
 */
public class PermissionResult
{
  public final int requestCode;
  /**
   * One entry per requested permission, in request order.
   */
  public final int[] results;

  public PermissionResult(int requestCode, int[] results)
  {
    this.requestCode = requestCode;
    this.results = results;
  }

  /**
   * True only if every entry is PERMISSION_GRANTED; a null or empty array counts as not granted.
   */
  public boolean isGranted()
  {
    if (results != null)
    {
      for (int permission : results)
      {
        if (permission != PackageManager.PERMISSION_GRANTED)
        {
          return false;
        }
      }
    }
    return results != null && results.length > 0;
  }

  public static class Request implements EventList.Request
  {
    public final int requestCode = Util.uniqueInt();
    public final Receiver receiver;

    public Request(Receiver receiver)
    {
      this.receiver = receiver;
    }

    public void notify(BaseActivity activity, PermissionResult result)
    {
      // Results carrying another request's code are ignored, so each result reaches only the
      // request that asked for it.
      if (requestCode == result.requestCode && receiver != null)
      {
        receiver.onResult(activity, result);
      }
    }
  }

  public interface Receiver
  {
    void onResult(BaseActivity activity, PermissionResult result);
  }
}
