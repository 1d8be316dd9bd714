/*
 * Hosts the job detail screen. onCreate builds a JobFragment bound to the shared JobStack and
 * attaches it. Resume and pause reach the fragment after the superclass calls, and stopping
 * persists the loaded job.
 */
package de.garvovel.msm2.gui.detail.job;

import de.garvovel.detail.ui.UIFragment;
import de.garvovel.msm2.gui.activity.abs.MSMActivity;
import de.garvovel.msm2.gui.activity.abs.MSMActivityType;

public final class JobActivity extends MSMActivity {

    private JobFragment fragment;

    @Override
    public MSMActivityType getType() {
        return MSMActivityType.JOB;
    }

    @Override
    public UIFragment getActiveDetailFragment() {
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        fragment.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        fragment.pause();
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        fragment = new JobFragment(this);
        fragment.attach();
    }

    @Override
    protected void onStop() {
        // Saves only while a job is loaded, because JobStack.onSave reports an error when it has
        // no job to write.
        if (JobStack.INSTANCE.getJob() != null) {
            JobStack.INSTANCE.saveInvalidated();
        }
        super.onStop();
    }
}
