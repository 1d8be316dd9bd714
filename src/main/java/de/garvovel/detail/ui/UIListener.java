/*
 * Callbacks from the detail UI to its host: field context changes and button clicks must be
 * handled, while job finish and cancel default to doing nothing.
 */
package de.garvovel.detail.ui;

import de.garvovel.detail.ui.field.UIButton;

public interface UIListener {
    public void               onContextChanged ( UIField changed);
    public void               onButtonClick    ( UIButton button);
    public default void       onJobFinished    (           ) { }
    public default void       onJobCancelled   (           ) { }
  }
