package de.garvovel.base.gui.activity.result;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResult;

import de.garvovel.base.gui.activity.BaseActivity;
import de.garvovel.base.gui.activity.EventList;
import de.garvovel.base.sys.util.Util;

/**
 * Result delivered after BaseActivity requested an activity result.
 * Contains request-code to identify an activity request. Every request has a unique id.
 * <b>isSuccessful()</b> returns true in case the request succeeded, false otherwise
 * The final result-data is found in <b>data</b>
 */
public class IntentResult
{
  public final int requestCode;
  public final int resultCode;
  public final Intent data;

  public IntentResult(int requestCode, ActivityResult result)
  {
    this.requestCode = requestCode;
    this.resultCode = result.getResultCode();
    this.data = result.getData();
  }

  public boolean isSuccessful()
  {
    // Only RESULT_OK counts as success; cancelled or custom result codes return false.
    return resultCode == Activity.RESULT_OK;
  }

  public static class Request implements EventList.Request
  {
    /**
     * Each request takes its own id from Util.uniqueInt(), so a result carries the code of the
     * request that started it.
     */
    public final int requestCode = Util.uniqueInt();
    public final Receiver receiver;

    public Request(Receiver receiver)
    {
      this.receiver = receiver;
    }

    /**
     * Does nothing without a receiver; the result is always wrapped with this request's own code.
     */
    public void notify(BaseActivity activity, ActivityResult result)
    {
      if (receiver != null)
      {
        receiver.onResult(activity, new IntentResult(requestCode, result));
      }
    }
  }

  public interface Receiver
  {
    void onResult(BaseActivity activity, IntentResult data);
  }
}
