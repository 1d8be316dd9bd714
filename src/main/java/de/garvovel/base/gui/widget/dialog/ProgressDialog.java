/*
 * Dialog showing an indeterminate spinner above centered text taken from its DialogContext.
 * update() copies the context text in when it changed. It also resets the layout padding whenever
 * buttons appear or disappear, adding space top and bottom when there are none.
 */
package de.garvovel.base.gui.widget.dialog;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.garvovel.base.gui.activity.BaseActivity;
import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.layout.type.UIRect;
import de.garvovel.base.gui.widget.Base;
import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.gui.layout.type.RID;
import de.garvovel.msm2.gui.layout.type.TID;
import de.garvovel.msm2.gui.layout.type.VID;

public class ProgressDialog extends BaseDialog {
	private ProgressBar bar;
	private CharSequence text;
	private TextView view;
	private boolean appliedExtraPadding;

	public ProgressDialog(BaseActivity activity, DialogContext context, DialogListener listener) {
		super(activity, context, listener);
		this.text = context.text();
	}

	/**
	 * Switching visibility off and back on makes the bar redraw.
	 */
	public void resume() {
		if (bar != null) {
			bar.setVisibility(View.INVISIBLE);
			bar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Bypasses the cached text, so the next update() replaces this only if the context text
	 * differs from the cache.
	 */
	public void setProgress(String text) {
		if (view != null)
			view.setText(text);
	}

	@Override
	public void update() {
		super.update();

		CharSequence newText = context.text();
		if (Util.changed(text, newText)) {
			this.text = newText;
			if (view != null)
				view.setText(newText);
		}

		boolean hasButtons = hasButtons();
		boolean addExtraPadding = !hasButtons;
		// appliedExtraPadding starts false, so with buttons nothing changes until they go away.
		// Without buttons top and bottom padding become DIALOG_PADDING plus UI.scale(48).
		if (appliedExtraPadding != addExtraPadding) {
			appliedExtraPadding = addExtraPadding;
			int padding = VID.DIALOG_PADDING;
			int paddingBottom = padding;

			if (!hasButtons) {
				paddingBottom += UI.scale(48);
			} else {
				UI.padding(layout(), VID.DIALOG_PADDING);
			}

			layout().setPadding(padding, paddingBottom, padding, paddingBottom);
		}
	}

	@Override
	protected void onCreateContent(Base base, LinearLayout layout) {
		bar = base.progress(RID.DIALOG_PROGRESS_BAR);
		bar.setIndeterminate(true);
		UI.gravity(bar, Gravity.CENTER_HORIZONTAL);
		layout.addView(bar);

		UIRect uir = new UIRect(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Leaves a 42-unit scaled gap between the bar and the text.
		uir.t = UI.scale(42);
		view = base.text(uir, TID.DIALOG_TEXT, text);
		view.setGravity(Gravity.CENTER);
		layout.addView(view);
	}
}
