/*
 * Buttons a dialog can offer, each pairing a label string resource with a confirm flag; NO, BACK
 * and ABORT pass false, and the one-argument constructor makes every other constant confirming.
 */
package de.garvovel.base.gui.widget.dialog;

import de.garvovel.msm2.R;

public enum DialogAction {
	// @formatter:off
	YES(R.string.button_yes),
	OK(R.string.button_ok),
	NO(R.string.button_no, false),
	BACK(R.string.button_back, false),
	ABORT(R.string.button_abort, false),
	SAVE(R.string.button_save),
	CONTINUE(R.string.button_continue),
	APPLY(R.string.button_apply),
	SEARCH(R.string.button_search),
	SPEEDTEST(R.string.button_speedtest);
	//@formatter:on
	public final int text;
	public final boolean confirm;

	private DialogAction(int text) {
		this(text, true);
	}

	private DialogAction(int text, boolean confirm) {
		this.text = text;
		this.confirm = confirm;
	}
}
