/*
 * Describes a DetailDialog with the given actions and holds its field list. It also serves as the
 * dialog's listener. The default event handler ignores every event, and getListener returns this
 * same object.
 */
package de.garvovel.msm2.gui.widget.dialog.detail;

import de.garvovel.base.gui.widget.dialog.Alert;
import de.garvovel.base.gui.widget.dialog.DialogAction;

import java.util.ArrayList;
import java.util.List;

public class DetailDialogContext extends Alert implements DetailDialogListener, DetailDialogFields {
  protected final List<Field> fields = new ArrayList<>();

  public DetailDialogContext(DialogAction... actions) {
    super(DetailDialog.class, actions);
  }

  @Override
  public String title() {
    return "Detail Dialog";
  }

  public DetailDialogListener getListener() {
    return this;
  }

  @Override
  public void onDetailDialogEvent(Field source, Event event) {
  }
}
