/*
 * Callback receiving a dialog's lifecycle events and button actions together with the dialog
 * instance.
 */
package de.garvovel.base.gui.widget.dialog;

public interface DialogListener {
	void onDialogEvent(BaseDialog instance, DialogEvent event);

	void onDialogAction(BaseDialog instance, DialogAction action);
}
