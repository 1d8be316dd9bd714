/*
 * Describes a dialog's content and behaviour apart from any shown instance. The default methods
 * find the live BaseDialog for this context through the active activity's window registry. So
 * dismiss and update do nothing, and isShowing returns false, when no activity is active or no
 * dialog is open for it.
 */
package de.garvovel.base.gui.widget.dialog;

import de.garvovel.base.gui.activity.ActivityStack;
import de.garvovel.base.gui.activity.BaseActivity;

public interface DialogContext {
	default Class<? extends BaseDialog> cls() {
		return BaseDialog.class;
	}

	default String name() {
		return cls().getSimpleName();
	}

	Object tag();

	CharSequence text();

	CharSequence title();

	DialogAction[] actions();

	default boolean dismissOnPause() {
		return true;
	}

	default boolean isCancelable() {
		return true;
	}

	default <T> T tag(Class<T> expecting) {
		Object tag = tag();
		// Returns null instead of throwing when the tag is null or of another type.
		return (expecting.isInstance(tag) ? expecting.cast(tag) : null);
	}

	default boolean isShowing() {
		BaseDialog dialog = current();
		return dialog != null && dialog.isShowing();
	}

	void onShow();

	void onDismiss();

	default void dismiss() {
		BaseDialog dialog = current();
		if (dialog != null)
			dialog.dismiss();
	}

	default void update() {
		BaseDialog dialog = current();
		if (dialog != null)
			dialog.update();
	}

	default BaseDialog current() {
		BaseActivity active = ActivityStack.INSTANCE.getActive();
		if (active != null) {
			return active.windows.getActiveDialog(this);
		}
		return null;
	}
}
