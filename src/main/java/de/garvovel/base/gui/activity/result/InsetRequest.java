package de.garvovel.base.gui.activity.result;

import androidx.core.graphics.Insets;

import de.garvovel.base.gui.activity.EventList;

/**
 * Request for window insets; the receiver is called with the insets.
 */
public class InsetRequest implements EventList.Request
{
  /**
   * Called with the window insets for this request.
   */
  public final Receiver receiver;

  public InsetRequest(Receiver receiver)
  {
    this.receiver = receiver;
  }

  public interface Receiver
  {
    void onInsets(Insets insets);
  }
}
