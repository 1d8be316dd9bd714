/*
 * Callback through which DetailDialog reports which field was edited, clicked or changed, together
 * with the kind of event.
 */
package de.garvovel.msm2.gui.widget.dialog.detail;

public interface DetailDialogListener {
  void onDetailDialogEvent(DetailDialogFields.Field source, Event event);

  enum Event {
    ON_TEXT_CHANGE,
    ON_BUTTON_CLICK,
    ON_SPINNER_OPTION_SELECTED
  }
}
