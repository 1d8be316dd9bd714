/*
 * Sends pending date changes of a job to the REST API and updates the job after each successful
 * call. request queues a task through enqueue, while update runs one on the calling thread. Both
 * skip the work when the job has nothing to create or delete. A run sends the create request
 * before the delete request, and either may be sent alone.
 */
package de.garvovel.msm2.work.rest.job;

import de.garvovel.base.sys.rest.RestTask;
import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.db.job.Job;
import de.garvovel.msm2.work.data.MSMDates;
import de.garvovel.msm2.work.rest.MSMEndpoint;
import de.garvovel.msm2.work.rest.MSMError;

import org.json.JSONException;
import org.json.JSONObject;

public class JobDateHandle extends RestTask
{
    // region fields

    public final Job job;

    // endregion fields

    // region constructors

    private JobDateHandle(final Job job)
    {
        this.job = job;
    }

    // endregion constructors

    // region public methods

    public static JobDateHandle request(final Job job)
    {
        // Returns null when the job is null, has no date list or has nothing pending, so callers
        // must check the result.
        if (requiresUpdate(job))
        {
            final JobDateHandle handle = new JobDateHandle(job);
            enqueue(handle);
            return handle;
        }

        return null;
    }

    public static void update(final Job job)
    {
        if (requiresUpdate(job))
        {
            final JobDateHandle handle = new JobDateHandle(job);
            // run is called directly, so both requests finish before update returns.
            handle.run();
        }
    }

    private static boolean requiresUpdate(final Job job)
    {
        if (job != null)
        {
            final MSMDates dates = job.dateList();
            return dates != null && (dates.isCreateRequestRequired() || dates.isDeleteRequestRequired());
        }
        return false;
    }

    // endregion public methods

    // region overridden methods

    @Override
    protected void onRun()
    {
        // The date list is read again here instead of reusing the one checked by requiresUpdate; a
        // null list sends nothing.
        final MSMDates dates = job.dateList();
        if (dates != null)
        {
            if (dates.isCreateRequestRequired())
                sendCreateRequest(dates);
            if (dates.isDeleteRequestRequired())
                sendDeleteRequest(dates);
        }
    }

    // endregion overridden methods

    // region private methods

    private void sendCreateRequest(final MSMDates dates)
    {
        send(MSMEndpoint.JOB_DATES_CREATE, dates.toUploadJSON(), job.jobID());
        // Only a successful response clears the job's date list; on failure the list is left alone
        // and an error message is recorded.
        if (ok())
            job.clearDateList();
        else
            error(MSMError.buildMessage(this));
    }

    private void sendDeleteRequest(final MSMDates dates)
    {
        final JSONObject body = buildDeleteRequestBody(dates.getDeleteTimestamp());
        send(MSMEndpoint.JOB_DATES_DELETE, body, job.jobID());
        if (ok())
        {
            // The dates object is told of the success first, then the job refreshes its date list.
            dates.notifyDeleteRequestSuccessful();
            job.updateDateList();
        }
        else
            error(MSMError.buildMessage(this));
    }

    private JSONObject buildDeleteRequestBody(final String timestamp)
    {
        final JSONObject body = new JSONObject();
        // Without a valid timestamp, or if put throws, an empty JSON object is sent as the body.
        if (Util.valid(timestamp))
        {
            try
            {
                body.put("timestamp", timestamp);
            }
            catch (final JSONException ignored)
            {
            }
        }
        return body;
    }

    // endregion private methods
}
