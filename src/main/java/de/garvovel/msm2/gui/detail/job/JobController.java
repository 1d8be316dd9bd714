package de.garvovel.msm2.gui.detail.job;

import de.garvovel.base.gui.control.Controller;
import de.garvovel.base.gui.widget.dialog.BaseLoader;
import de.garvovel.detail.ui.UIField;
import de.garvovel.detail.ui.UIListener;
import de.garvovel.detail.ui.field.UIButton;
import de.garvovel.feature.app.log.AppLog;
import de.garvovel.feature.job.aggregation.AggregationUtil;
import de.garvovel.msm2.R;
import de.garvovel.msm2.db.job.Job;
import de.garvovel.msm2.db.job.JobStatus;
import de.garvovel.msm2.db.job.JobStore;
import de.garvovel.msm2.gui.activity.abs.MSMActivityType;
import de.garvovel.msm2.gui.dialog.MSMAlert;
import de.garvovel.msm2.work.data.MSMScenarioData;
import de.garvovel.msm2.work.data.util.MSMGasDeviceMaterial;
import de.garvovel.msm2.work.rest.job.JobJournal;
import de.garvovel.msm2.work.rest.job.JobStartHandle;
import de.garvovel.msm2.work.task.img.ImageLoader;
import de.garvovel.msm2.work.task.img.ImageRemover;

public final class JobController implements UIListener {

    public static final JobController INSTANCE = new JobController();

    /**
     * Called if the given job should be started.
     *
     * @param job              the job instance to begin
     * @param checkGasDeviceP8 if the gas device material check should be performed
     */
    public static void start(Job job, boolean checkGasDeviceP8) {
        if (!JobStatus.isEditable(job)) {
            MSMAlert.showError(R.string.job_already_finished);
            return;
        }
        // The loader body returns the follow-up action to run, or null for none.
        BaseLoader.start(() -> {
            MSMScenarioData scenario = job.data();
            if (scenario == null) {
                return null; // this should never happen
            }
            if (checkGasDeviceP8) { // ask the user if a required gas device is missing
                if (MSMGasDeviceMaterial.requiredGasDeviceMissing(scenario, job.projectID())) {
                    // On confirmation the start is repeated with the check off, so the user is not
                    // asked again.
                    return () -> MSMAlert.showRequest(R.string.title_info, R.string.job_gas_device_missing_text, (dialog, action) -> {
                        if (action.confirm) {
                            start(job, false);
                        }
                    });
                }
            }
            // The status is read before it is changed, so the OPEN check below still sees the
            // original state.
            JobStatus status = job.status();
            ImageLoader.INSTANCE.clear();
            ImageRemover.request();

            // The database write and the job list refresh happen only on an actual status change.
            if (status != JobStatus.IN_PROGRESS) {
                job.updateStatus(JobStatus.IN_PROGRESS); // change job state in DB
                JobStore.notifyJobsUpdated();
            }
            AppLog.INSTANCE.onJobStarted(job);
            // The stack must hold this job before the journal entry and the screen switch.
            JobStack.INSTANCE.setup(job);
            // Only a first start from OPEN records a start handle; resuming an IN_PROGRESS job
            // does not.
            if (status == JobStatus.OPEN) {
                JobStartHandle.insert(job.jobID());
            }
            JobJournal.startJob(job.jobID(), scenario);
            return () -> Controller.replaceActivity(MSMActivityType.JOB);
        });
    }

    /**
     * Finally saves a job marked as finished and invokes the reset of the stack object
     */
    @Override
    public void onJobFinished() {
        Job job = JobStack.INSTANCE.getJob();
        if (job == null) {
            return; // this should never happen
        }
        // refresh the job modification date before persisting it through the stack
        String dateTime = job.updateModificationDate();
        if (dateTime != null) {
            JobJournal.finishedAt(job.jobID(), dateTime);
        } else {
            JobJournal.cantSetFinishedAt(job.jobID());
        }
        JobStack.INSTANCE.saveInvalidated(); // persist pending changes in the database

        job.updateStatus(JobStatus.FINISHED);

        AppLog.INSTANCE.onJobFinished(job);
        AggregationUtil.finish(job);

        // Validity is read from the stack, so it must be checked before clear() empties it.
        if (JobStack.INSTANCE.isValid()) {
            JobJournal.finishValidJob(job.jobID());
        } else {
            JobJournal.finishInvalidJob(job.jobID());
        }
        JobStore.notifyJobsUpdated();
        // Clearing also drops the stack's job reference, so later calls to getJob() return null.
        JobStack.INSTANCE.clear(); // drop the current job
        Controller.resumeActivity(MSMActivityType.MENU); // back to the menu
    }

    @Override
    public void onJobCancelled() {
        Job job = JobStack.INSTANCE.getJob();
        if (job == null) {
            return;
        }
        JobStack.INSTANCE.saveInvalidated(); // save the job in its current stack state
        JobJournal.abortJob(job.jobID());
    }

    @Override
    public void onContextChanged(UIField field) {
    }

    @Override
    public void onButtonClick(UIButton button) {
    }
}
