/*
 * Debug menu dialog that shows one accent button for each visible DebugAction, stacked in a scroll
 * view. A click closes the dialog and passes the action to UIDebugController.onDebugAction. Button
 * labels may span several lines, and every line after the first is drawn smaller.
 */
package de.garvovel.detail.debug;

import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.garvovel.base.gui.activity.BaseActivity;
import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.widget.Base;
import de.garvovel.base.gui.widget.dialog.Alert;
import de.garvovel.base.gui.widget.dialog.BaseDialog;
import de.garvovel.base.gui.widget.dialog.DialogAction;
import de.garvovel.base.gui.widget.dialog.DialogContext;
import de.garvovel.base.gui.widget.dialog.DialogListener;
import de.garvovel.base.gui.widget.group.BaseLinearLayout;
import de.garvovel.base.gui.widget.group.BaseScrollView;
import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.R;
import de.garvovel.msm2.gui.layout.type.RES;
import de.garvovel.msm2.gui.layout.type.TID;

public class DebugDialog extends BaseDialog
{
	
	
	/**
	 * Shared dialog context opened by UIDebugController.onDebugButtonClick; its only dialog action
	 * is ABORT.
	 */
	public static final Alert CONTEXT = new Alert(DebugDialog.class, DialogAction.ABORT)
			.setup(R.string.debug_dialog_title, 0);
	
	
	public DebugDialog(BaseActivity activity, DialogContext context, DialogListener listener)
	{
		super(activity, context, listener);
	}
	
	
	@Override
	protected void onCreateContent(Base base, LinearLayout content)
	{
		// The gap is split into top and bottom margins of half each. Neighbouring buttons
		// therefore end up a full gap apart, and the first and last buttons keep half a gap to the
		// edges.
		int gap = UI.scale(36);
		int hMargin = UI.scale(36);
		int padding = UI.scale(28);
		
		// ------------------------------ content ------------------------------
		
		BaseScrollView scrollView = base.scroll(UI.MATCH_WRAP);
		content.addView(scrollView);
		
		BaseLinearLayout vertical = base.vertical(UI.MATCH_WRAP);
		scrollView.addView(vertical);
		
		// ------------------------------ buttons ------------------------------
		
		for (final DebugAction action : DebugAction.values()) {
			if (action.visible()) {
				String title = Util.string(action.resID);
				
				SpannableString text = new SpannableString(title);
				
				// Spezielle Darstellung: erste Zeile normal und weitere Zeilen kleiner
				if (title != null) {
					// Everything from the first newline to the end is drawn at 85%. For
					// "View\ngroup" the span covers indices 4 to 10. A newline at index 0 or no
					// newline leaves the whole label at normal size.
					int spanStart = title.indexOf('\n');
					
					if (spanStart > 0) {
						text.setSpan(new RelativeSizeSpan(0.85f), spanStart, title.length(), 0);
					}
				}
				
				TextView button = base.text(UI.MATCH_WRAP, TID.ACCENT_BUTTON);
				
				button.setPadding(0, padding, 0, padding);
				button.setText(text);
				button.setOnClickListener(v -> {
					// The menu is closed before dispatching, so a progress alert or intent opened
					// by the action is not covered by the menu.
					dismiss();
					UIDebugController.onDebugAction(action);
				});
				UI.background(button, RES.ACCENT_BUTTON_SHAPE);
				
				UI.margin(button, hMargin, gap / 2, hMargin, gap / 2);
				
				vertical.addView(button);
			}
		}
	}
	
}
