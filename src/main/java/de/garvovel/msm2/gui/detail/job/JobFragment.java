/*
 * Binds the job UI fragment to the shared JobStack singleton. Its UI events go to
 * JobController.INSTANCE, which finishes or cancels the job held by that same stack.
 */
package de.garvovel.msm2.gui.detail.job;

import de.garvovel.base.gui.widget.Parent;
import de.garvovel.detail.ui.UIFragment;
import de.garvovel.detail.ui.UIListener;
import de.garvovel.msm2.gui.activity.fragment.MSMFragment;

public final class JobFragment extends UIFragment {

    public JobFragment(Parent parent) {
        super(parent, MSMFragment.ID.UI_JOB, JobStack.INSTANCE);
    }

    @Override
    public UIListener getListener() {
        return JobController.INSTANCE;
    }
}
