/*
 * Runs the test groups on a background thread against the test detail fragment and reports their
 * outcome. restart wipes the stored scenario before bringing up the test activity. start and
 * startSingle proceed only when the current fragment is in a test mode and no run is active. Each
 * run resets TResult and switches context to each group before running it. On the UI thread it
 * then hides the indicator, returns to the start page and refreshes the result dialog.
 */
package de.garvovel.msm2.gui.detail.test;

import de.garvovel.base.gui.control.Controller;
import de.garvovel.base.sys.sync.SyncHandler;
import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.context.CMode;
import de.garvovel.detail.context.CStack;
import de.garvovel.detail.control.UINavigationController;
import de.garvovel.detail.ui.UIFragment;
import de.garvovel.feature.FeatureDialog;
import de.garvovel.msm2.gui.activity.abs.MSMActivityType;
import de.garvovel.msm2.gui.detail.test.context.TContext;
import de.garvovel.msm2.gui.detail.test.dialog.TResult;
import de.garvovel.msm2.gui.detail.test.dialog.TResultDialog;
import de.garvovel.msm2.gui.detail.test.groups.TGroup;

public class TController
{
	public static final TController INSTANCE = new TController();

	/**
	 * testing guards against overlapping runs and is set on the calling thread before the worker
	 * starts; running is what running() reports and what stop() clears.
	 */
	private boolean testing;
	private boolean running;
	private String testingGroupUUID;

	public boolean running ()
	{
		return running;
	}

	public void open ()
	{
		Controller.startActivitySingleTop(MSMActivityType.TEST);
	}

	public void restart ()
	{
		TStack.INSTANCE.reset();
		Controller.startActivitySingleTop(MSMActivityType.TEST);
	}

	public void start ()
	{
		start(TStack.INSTANCE.groups);
	}

	public void stop ()
	{
		running = false;
	}

	public void startSingle ()
	{
        if (!testing && hasTestScenario())
		{
			// Only the group currently shown is run, and only if it is not excluded from testing.
			TGroup group = TGroup.find(TStack.INSTANCE.groups, getCurrentGroupUUID());

			if (group != null && !group.excludeFromTest())
				start(new TGroup[]{group});
		}
	}

	public void onStartTest (final TGroup group)
	{
		testingGroupUUID = group.getUUID();
	}

	private void start (final TGroup[] groups)
	{
		if (!testing && hasTestScenario())
		{
			testing = true;

			TIndicator.start();

			SyncHandler.thread(() ->
            {
                running = true;

                TResult.INSTANCE.reset();

                try
                {
                    for (TGroup g : groups)
                    {
                        TContext.checkTesting();

                        // Switches context only when the group is not already current.
                        if (Util.changed(getCurrentGroupUUID(), g.getUUID()))
                            TContext.switchGroup(g.getUUID());

                        g.run();
                    }
                }
                catch (Exception e)
                {
                    // If focus has moved away from the group last reported through onStartTest,
                    // the failure is recorded as an abort rather than with the exception's
                    // message.
                    if (Util.changed(getCurrentGroupUUID(), testingGroupUUID))
                        TResult.INSTANCE.onTestFailed("focus lost / test was aborted");
                    else
                        TResult.INSTANCE.onTestFailed(e.getMessage());
                }
                finally
                {
                    testing = false;
                }

                // testing is already false here, so a new run may start before the dialog appears.
                SyncHandler.ui(this::showResultDialog);

                running = false;
            });
		}
	}

	private void showResultDialog ()
	{
		TIndicator.dismiss();
		showStartPage();

		TResultDialog dialog = FeatureDialog.getInstance(TResultDialog.class, true);

		if (dialog != null)
			dialog.update();
	}

	private static boolean hasTestScenario ()
	{
		try
		{
			return TContext.getFragment().contextStack.getMode().isTest();
		}
		catch (TException e)
		{
			return false;
		}
	}

	private static String getCurrentGroupUUID ()
	{
		try
		{
			return TContext.getCurrentGroup().context.id();
		}
		catch (TException e)
		{
			return null;
		}
	}

	private static void showStartPage ()
	{
		try
		{
			UIFragment fragment = TContext.getFragment();

			if (fragment.contextStack.getMode() == CMode.TEST)
			{
				CStack stack = fragment.contextStack;

				// Pops everything above the root context and refreshes the fragment only if
				// something was popped.
				if (stack.size() > 1)
				{
					while (stack.size() > 1)
						stack.pop();

					fragment.updateStack();
				}

				UINavigationController.INSTANCE.changePageWithoutDialog(0);
			}
		}
		catch (TException e)
		{
		}
	}
}
