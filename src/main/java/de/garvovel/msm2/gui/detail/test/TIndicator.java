/*
 * Bottom overlay shown while tests run, holding a spinner, a progress text and a cancel button.
 * start and dismiss work on the active activity and find an existing overlay through its view ID,
 * whose tag holds the TIndicator, so repeated starts reuse one overlay. The cancel button stops
 * the controller and hides the overlay.
 */
package de.garvovel.msm2.gui.detail.test;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.garvovel.base.gui.activity.ActivityStack;
import de.garvovel.base.gui.activity.BaseActivity;
import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.layout.UIStyle;
import de.garvovel.base.gui.layout.type.UIRect;
import de.garvovel.base.gui.widget.Layer;
import de.garvovel.base.gui.widget.Parent;
import de.garvovel.base.gui.widget.animation.VisibilityAnimator;
import de.garvovel.base.gui.widget.group.BaseLinearLayout;
import de.garvovel.base.gui.widget.icon.IconView;
import de.garvovel.base.gui.widget.icon.prefab.BaseIcon;
import de.garvovel.msm2.R;
import de.garvovel.msm2.gui.layout.type.RES;
import de.garvovel.msm2.gui.layout.type.TID;

public class TIndicator extends Layer
{
	public TIndicator (final Parent parent)
	{
		super(parent);

		// Starts gone; start() makes it visible through show().
		setMode(VisibilityAnimator.Mode.GONE);
	}

	public static void start ()
	{
		BaseActivity a = ActivityStack.INSTANCE.getActive();

		if (a != null)
		{
			TIndicator i = find(a);

			if (i != null)
				i.show();
			else
				new TIndicator(a).show();
		}
	}

	public static void dismiss ()
	{
		BaseActivity a = ActivityStack.INSTANCE.getActive();

		if (a != null)
		{
			TIndicator i = find(a);

			if (i != null)
				i.hide();
		}
	}

	/**
	 * Returns null if the activity has no view with the indicator ID or that view's tag is not a
	 * TIndicator.
	 */
	private static TIndicator find (final BaseActivity a)
	{
		View view = a.findViewById(R.id.ui_test_indicator);

		if (view != null && view.getTag() instanceof TIndicator)
			return (TIndicator) view.getTag();

		return null;
	}

	@Override
	protected void onCreate ()
	{
		// The height is derived with factor 0.35, and the overlay is anchored to the bottom.
		UIRect lut = new UIRect(-1, UI.scale(0.35f));
		lut.gravity = Gravity.BOTTOM;

		setLayout(Layer.Type.FRAME, lut);
		// The tag and the ID together let find() recover this instance from the view tree.
		layout().setTag(this);
		// Clickable, so touches on the overlay are consumed instead of reaching the views beneath
		// it.
		layout().setClickable(true);
		layout().setId(R.id.ui_test_indicator);
		// Fades from transparent at the top to black at alpha 160 at the bottom.
		layout().setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0, Color.argb(160, 0, 0, 0)}));

		UIRect dialogT1 = new UIRect(UI.even(0.92f), -2);
		dialogT1.gravity = Gravity.CENTER;

		int padding = UI.scale(64);

		BaseLinearLayout dialog = horizontal(dialogT1);
		addView(dialog);

		dialog.setBackground(UIStyle.Dialog.STYLE.drawable(RES.ACCENT_LITE));
		dialog.setPadding(padding, padding, padding, padding);

		UIRect pSize = new UIRect(UI.even(100));
		pSize.gravity = 0;

		ProgressBar progress = progress(pSize);
		dialog.addView(progress);

		Drawable drawable = progress.getIndeterminateDrawable();

		if (drawable != null)
			drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

		TextView name = text(UI.MATCH, TID.TEST_PROGRESS);
		name.setText(R.string.ui_test_progress);

		// Weight 1 lets the text take the space left between the spinner and the button.
		UI.weight(name, 1f);
		dialog.addView(name);

		IconView btn = IconView.create(this, pSize);
		btn.setOnClickListener(view -> onClick());
		btn.setIconColor(RES.BAR_BUTTON);
		btn.setIconGravity(Gravity.CENTER);
		btn.setIcon(BaseIcon.CROSS);
		btn.setIconScale(0.45f);
		dialog.addView(btn);
	}


	private void onClick ()
	{
		// stop() only clears the controller's running flag before the overlay hides.
		TController.INSTANCE.stop();
		hide();
	}
}
