package de.garvovel.msm2.work.rest.job;

import de.garvovel.base.sys.rest.RestTask;
import de.garvovel.detail.debug.UIDebugUtil;
import de.garvovel.feature.app.log.TimeFrameLog;
import de.garvovel.msm2.app.MSMUtil;
import de.garvovel.msm2.db.job.Job;
import de.garvovel.msm2.db.job.JobDao;
import de.garvovel.msm2.db.job.JobStatus;
import de.garvovel.msm2.db.job.JobStore;
import de.garvovel.msm2.gui.controller.NotifyController;
import de.garvovel.msm2.util.date.DateUtil;
import de.garvovel.msm2.work.data.MSMJobInfo;
import de.garvovel.msm2.work.data.MSMScenario;
import de.garvovel.msm2.work.data.util.MSMInjection;
import de.garvovel.msm2.work.rest.MSMEndpoint;

import org.json.JSONObject;

/**
 * Fetches one job by ID from the REST API and writes it locally, either updating the stored job or
 * inserting a new one.
 */
public class JobGetHandle extends RestTask
{
    // region fields

    public final long job;

    // endregion fields

    // region constructors

    public JobGetHandle(final long job)
    {
        this.job = job;
    }

    // endregion constructors

    // region public methods

    public static void update(final long job)
    {
        // Does nothing when not logged in. There is no error and no retry.
        if (MSMUtil.isLoggedIn())
        {
            final JobGetHandle handle = new JobGetHandle(job);

            enqueue(handle);
        }
    }

    // endregion public methods

    // region protected methods

    @Override
    protected void onRun()
    {
        // The job ID is passed as the endpoint argument, with no request body. A missing or null
        // response, or a response without the "auftrag" object, leaves local data untouched.
        final JSONObject json = requestJSON(MSMEndpoint.JOB_UPDATE, NO_JSON, job);
        if (UIDebugUtil.isTester())
            debug("request job [" + job + "] [http: " + code() + "]");
        if (json != null)
        {
            final JSONObject jobData = json.optJSONObject(Keys.JOB);
            if (jobData != null)
                process(jobData);
        }
    }

    // endregion protected methods

    // region private methods

    private void process(final JSONObject json)
    {
        final MSMJobInfo info = new MSMJobInfo(json);

        final Job existing = JobStore.INSTANCE.get(info.getID());
        if (existing != null)
        {
            // database contains a job that the REST API returned

            final MSMScenario scenario;
            final JobStatus status = existing.status();
            if (status == JobStatus.OPEN)
            {
                // app-status is OPEN - so scenario can be updated

                final JSONObject json_scenario = json.optJSONObject(Keys.SCENARIO);
                if (json_scenario != null)
                    scenario = new MSMScenario(json_scenario);
                else
                    scenario = null;
            }
            else
                scenario = null; // no scenario-data because we will update the job-status only (and don't loose the existing scenario)

            // On a failed write, return before the journal entry, the injected images and the
            // notifications, so none of them describe data that was not stored.
            if (!existing.update(info, scenario))
            {
                setError(Errors.UPDATE_FAILED);
                return;
            }

            JobJournal.jobUpdated(existing.jobID(), info);
            TimeFrameLog.onJobUpdated(json, info);
        }
        else
        {
            // database doesn't contain a job that the REST API returned

            final JSONObject json_scenario = json.optJSONObject(Keys.SCENARIO);
            // A job unknown locally can only be inserted together with its scenario.
            if (json_scenario == null)
            {
                setError(Errors.NO_SCENARIO_JSON);
                return;
            }

            final MSMScenario scenario = new MSMScenario(json_scenario);
            if (!JobDao.INSTANCE.insert(info, scenario))
            {
                setError(Errors.INSERT_FAILED);
                return;
            }

            TimeFrameLog.onJobInserted(json, info);
        }

        // Reached only after a successful update or insert, for both branches.
        MSMInjection.saveInjectedImages(info.getID(), json);

        // Listeners for today's data are notified only when getTermin falls on today.
        if (DateUtil.isToday(info.getTermin()))
        {
            NotifyController.INSTANCE.notifyDataChanged();
        }
        // The store is informed only after the database write has succeeded.
        JobStore.onUpdatedFromAPI(info);
        JobStore.notifyJobsUpdated();
    }

    // endregion private methods

    // region overridden methods

    @Override
    public int getPriority()
    {
        return 1;
    }

    // endregion overridden methods

    // region nested classes

    private interface Keys
    {
        String JOB = "auftrag";
        String SCENARIO = "szenario";
    }

    private interface Errors
    {
        String NO_SCENARIO_JSON = "the json doesn't contain a scenario";
        String INSERT_FAILED = "unable to insert new job in database";
        String UPDATE_FAILED = "unable to update existing job in database";
    }

    // endregion nested classes
}
