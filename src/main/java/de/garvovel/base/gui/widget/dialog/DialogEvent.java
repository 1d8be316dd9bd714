/*
 * Lifecycle events passed to a DialogListener: shown and dismissed.
 */
package de.garvovel.base.gui.widget.dialog;

public enum DialogEvent {
	ON_SHOW, ON_DISMISS
}
