/*
 * Detail fragment for the test screen, built on the shared TStack under the test fragment ID. It
 * serves as its own listener and ignores field, button and job-finished events. Only a cancelled
 * job has an effect: it saves the stack's invalidated state.
 */
package de.garvovel.msm2.gui.detail.test;

import de.garvovel.base.gui.widget.Parent;
import de.garvovel.detail.ui.UIField;
import de.garvovel.detail.ui.UIFragment;
import de.garvovel.detail.ui.UIListener;
import de.garvovel.detail.ui.field.UIButton;
import de.garvovel.msm2.gui.activity.fragment.MSMFragment;

public class TFragment extends UIFragment implements UIListener
{
	public TFragment (final Parent parent)
	{
		super(parent, MSMFragment.ID.UI_DETAIL_TEST, TStack.INSTANCE);
	}

	@Override
	public UIListener getListener ()
	{
		return this;
	}

	@Override
	public void onContextChanged (final UIField field)
	{
	}

	@Override
	public void onButtonClick (final UIButton button)
	{
	}

	@Override
	public void onJobFinished ()
	{
	}

	@Override
	public void onJobCancelled ()
	{
		TStack.INSTANCE.saveInvalidated();
	}
}
