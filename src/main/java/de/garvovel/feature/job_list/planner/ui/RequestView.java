/*
 * Confirmation screen for moving a job: a message naming the job between two string resources, a
 * checkbox for booking a futile reach, and NO and YES buttons at the bottom. onCreate builds the
 * views and reads the current booking into the checkbox. update rebuilds the message from
 * PlannerContext's job. One onClick handles the checkbox and both buttons, telling them apart by
 * view type and by the DialogAction tag.
 */
package de.garvovel.feature.job_list.planner.ui;

import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.TextView;

import de.garvovel.base.gui.activity.ActivityStack;
import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.widget.Layer;
import de.garvovel.base.gui.widget.Parent;
import de.garvovel.base.gui.widget.dialog.DialogAction;
import de.garvovel.base.gui.widget.group.BaseLinearLayout;
import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.context.field.CSwitch;
import de.garvovel.detail.ui.field.UISwitchView;
import de.garvovel.feature.job_list.planner.PlannerController;
import de.garvovel.feature.job_list.planner.context.PlannerContext;
import de.garvovel.msm2.R;
import de.garvovel.msm2.gui.layout.type.RES;
import de.garvovel.msm2.gui.layout.type.TID;
import de.garvovel.msm2.gui.layout.type.VID;

public class RequestView extends Layer implements View.OnClickListener
{
	//STATE/////////////////////////////////////////////////////////////////////////////

	private TextView textView;

	//INIT/////////////////////////////////////////////////////////////////////////////

	public RequestView(Parent parent)
	{
		super(parent);
	}

	//LAYER/////////////////////////////////////////////////////////////////////////////

	@Override
	public void update()
	{
		StringBuilder builder = new StringBuilder();

		builder.append(Util.string(R.string.planner_request_a));
		builder.append("\n\n");

		// Lengths taken before and after appending the name mark the range that the two spans
		// style.
		int nameStart = builder.length();
		builder.append(PlannerContext.INSTANCE.getJob().info().getNameMitTyp());
		int nameEnd = builder.length();

		builder.append("\n\n").append(Util.string(R.string.planner_request_b));

		SpannableString spannableString = new SpannableString(builder);
		// The name is drawn in the medium text color at 90% of the text size.
		spannableString.setSpan(new ForegroundColorSpan(RES.TEXT_MEDIUM.color()), nameStart, nameEnd, 0);
		spannableString.setSpan(new RelativeSizeSpan(0.9f), nameStart, nameEnd, 0);

		textView.setText(spannableString);
	}

	//EVENT/////////////////////////////////////////////////////////////////////////////

	@Override
	public void onClick(View view)
	{
		if (view instanceof UISwitchView)
		{
			// The value toggleSelection returns is stored in the context as the futile reach
			// booking.
			PlannerContext.INSTANCE.setBookFutileReach(((UISwitchView)view).toggleSelection());
		}
		else if(view.getTag() instanceof DialogAction)
		{
			// Both buttons close the planner first; YES then confirms the move and triggers a back
			// button press.
			PlannerController.INSTANCE.close();

			if (view.getTag() == DialogAction.YES)
			{
				PlannerController.INSTANCE.onMoveJobConfirmed();
				ActivityStack.INSTANCE.invokeBackButtonClick();
			}
		}
	}

	//UTIL/////////////////////////////////////////////////////////////////////////////

	@Override
	protected void onCreate()
	{
		setLayout(Layer.Type.VERTICAL, UI.MATCH);

		int size = UI.scale(64);
		// The two button margins add up to one size-wide gap between NO and YES.
		int margin = size / 2;
		int bottomMargin = VID.WINDOW_BUTTON_MARGIN_BOTTOM;

		// Uniform padding on three sides; the bottom uses the window button margin.
		layout().setPadding(size, size, size, bottomMargin);

		textView = text(UI.MATCH_WRAP, TID.WINDOW_TEXT);
		addView(textView);

		UISwitchView switchView = UISwitchView.create(activity(), CSwitch.Style.CHECKBOX, true);
		// The checkbox reads the booking only here, and update does not refresh it.
		switchView.setSelected(PlannerContext.INSTANCE.isFutileReachBooked());
		switchView.setText(R.string.planner_futile_reach_request);
		switchView.setOnClickListener(this);
		addView(switchView);
		// Leaves a gap of size between the message and the checkbox.
		UI.margin(switchView, 0, size, 0, 0);

		BaseLinearLayout buttonLayout = horizontal(UI.MATCH_WRAP);
		buttonLayout.addView(setupButton(DialogAction.NO, 0, margin));
		buttonLayout.addView(setupButton(DialogAction.YES, margin, 0));

		// A weight-1 spacer pushes the button row to the bottom of the layout.
		addView(spacer(1.0f));
		addView(buttonLayout);
	}

	/**
	 * Builds a weight-1 accent button tagged with its action, so equal weights split the row
	 * between NO and YES.
	 */
	private TextView setupButton(DialogAction action, int marginLeft, int marginRight)
	{
		TextView button = text(UI.MATCH_WRAP, TID.ACCENT_BUTTON, action.text);
		button.setBackground(RES.ACCENT_BUTTON_SHAPE.drawable());
		button.setOnClickListener(this);
		button.setTag(action);
		UI.weight(button, 1.0f);
		UI.margin(button, marginLeft, 0, marginRight, 0);

		return button;
	}
}
