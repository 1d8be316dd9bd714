package de.garvovel.msm2.gui.detail.job;

import de.garvovel.detail.context.CMode;
import de.garvovel.detail.context.CScenario;
import de.garvovel.detail.context.CStack;
import de.garvovel.msm2.db.job.Job;
import de.garvovel.msm2.work.data.MSMJobInfo;

/**
 * Singleton stack holding the job being edited; its base item wraps the job's scenario data.
 */
public final class JobStack extends CStack {

    public static final JobStack INSTANCE = new JobStack();

    /**
     * Sets up the stack for a certain job
     *
     * @param newJob the job instance
     */
    public void setup(Job newJob) {
        // clear() nulls the job through onClear, so it must run before the new job is assigned.
        clear();
        job = newJob;
        // Initialisation pushes the base item from job.data(), so the job must already be set.
        initialize();
    }

    public Job getJob() {
        return job;
    }

    @Override
    public CMode getMode() {
        return CMode.JOB;
    }

    @Override
    public MSMJobInfo getInfo() {
        return job == null ? null : job.info();
    }

    @Override
    protected void onInitialize() {
        if (job != null) { // job need to present for proper initialization
            push(create(null, null, job.data(), null));
        }
    }

    @Override
    protected void onSave() {
        if (job != null) {
            job.updateScenario(); // store job stack changes in DB
        } else {
            error("no job instance to save");
        }
    }

    @Override
    protected void onClear() {
        job = null;
    }

    /**
     * Validates the base item, which covers the whole job; returns false when the stack is
     * uninitialised or empty.
     */
    boolean isValid() {
        // shortcut for job valid check
        if (initialized()) {
            CStack.Item base = first();
            if (base != null) {
                base.context.validateChanges();
                return base.context.getStatus() == CScenario.Status.VALID;
            }
        }
        return false;
    }

    private Job job;
}
