/*
 * Uploads the stored journal entries of one job in size-limited batches and deletes each batch
 * locally once the server accepts it. onRun reads all entries of the job and turns each into a
 * JSON object, summing the lengths of its strings. It starts a new batch when the next entry would
 * reach the limit. requestImmediately runs one handle per job that has entries, one after another
 * on the calling thread.
 */
package de.garvovel.msm2.work.rest.job;

import de.garvovel.base.sys.rest.RestTask;
import de.garvovel.msm2.db.job.JobLogDao;
import de.garvovel.msm2.db.to.JobLogTO;
import de.garvovel.msm2.work.rest.MSMEndpoint;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobJournalHandle extends RestTask
{
    // region fields

    private static final int MAX_BATCH_MESSAGE_BYTE_COUNT = 1000_000;

    public final long jobID;

    // endregion fields

    // region constructors

    private JobJournalHandle(final long jobID)
    {
        this.jobID = jobID;
    }

    // endregion constructors

    // region public methods

    public static void requestImmediately()
    {
        final List<Long> jobIDs = JobLogDao.INSTANCE.getAllJobIDs();
        if (jobIDs != null)
        {
            for (final Long jobID : jobIDs)
                new JobJournalHandle(jobID).run();
        }
    }

    // endregion public methods

    // region overridden methods

    @Override
    protected void onRun()
    {
        final List<JobLogTO> logs = JobLogDao.INSTANCE.getInfoByJobID(jobID);
        if (logs != null && !logs.isEmpty())
        {
            final StringBuilder ids = new StringBuilder();
            // One-element array used as an out-parameter, so buildLogEntry can report the entry's
            // size along with the entry.
            final int[] length = new int[]{0};
            JSONArray entries = null;
            int batchSize = 0;

            for (final JobLogTO log : logs)
            {
                final JSONObject entry = buildLogEntry(log, length);
                // An entry that cannot be built is skipped and its id is not collected, so it is
                // not deleted and stays stored.
                if (entry != null)
                {
                    final int reqSize = length[0];
                    // A batch is only flushed when it already holds an entry, so an entry larger
                    // than the limit is still sent, alone in its own batch.
                    if (entries != null && entries.length() > 0)
                    {
                        // Example: a batch at 999,000 plus an entry of 1,500 reaches 1,000,500, so
                        // the 999,000 batch is sent first and the new entry starts the next one.
                        if (batchSize + reqSize >= MAX_BATCH_MESSAGE_BYTE_COUNT)
                        {
                            // entry exceeds max body size -> send batch

                            sendEntries(entries, ids.toString());

                            // clear batch

                            entries = null;
                            batchSize = 0;
                            // ids must be reset along with the batch because it lists exactly the
                            // rows that delete removes after a successful send.
                            ids.setLength(0);
                        }
                    }

                    // create batch if hasn't already been done
                    if (entries == null)
                        entries = new JSONArray();

                    batchSize += reqSize;
                    entries.put(entry);

                    if (ids.length() > 0)
                        ids.append(',');
                    // Comma-separated row ids of the current batch, e.g. "3,7,8".
                    ids.append(log.id());
                }
            }

            // Sends the last batch; when no entry could be built, entries is still null and
            // nothing is sent.
            sendEntries(entries, ids.toString());
        }
    }

    // endregion overridden methods

    // region private methods

    private void sendEntries(final JSONArray entries, final String ids)
    {
        if (entries != null && entries.length() > 0)
        {
            final JSONObject body = buildJournalBody(entries);
            if (body != null)
            {
                send(MSMEndpoint.JOB_JOURNAL, body, jobID);
                // A failed batch only records an error; its rows stay stored and the later batches
                // are still sent.
                if (ok())
                    JobLogDao.INSTANCE.delete(ids);
                else
                    error("failed to send logs [code: " + code() + "]");
            }
        }
    }

    private JSONObject buildJournalBody(final JSONArray entries)
    {
        if (entries != null && entries.length() > 0)
        {
            try
            {
                return new JSONObject().put(Keys.JOURNAL, entries);
            }
            catch (final JSONException e)
            {
                error("unable to build journal body: " + e.getMessage());
            }
        }
        return null;
    }

    private JSONObject buildLogEntry(final JobLogTO log, final int[] length)
    {
        try
        {
            final JSONObject js = new JSONObject();

            js.put(Keys.TIMESTAMP, log.timestamp);
            js.put(Keys.MESSAGE, log.message);
            js.put(Keys.UUID, log.uuid);

            // The size is a sum of String lengths in UTF-16 characters, not an encoded byte count,
            // and leaves out JSON keys and quoting.
            length[0] = log.timestamp.length() + log.message.length() + log.uuid.length();

            final byte[] data = log.getData();
            if (data != null && data.length > 0)
            {
                // Stored data bytes are decoded as UTF-8 and sent as a JSON string value, not as a
                // nested object.
                final String json_data = new String(data, StandardCharsets.UTF_8);
                length[0] += json_data.length();
                js.put(Keys.DATA, json_data);
            }

            return js;
        }
        catch (final Exception e)
        {
            // Any exception, such as one from a null field in the log row, drops only this entry.
            error("unable to build log entry: " + e.getMessage());
        }
        return null;
    }

    // endregion private methods

    // region nested classes

    private interface Keys
    {
        String TIMESTAMP = "zeitpunkt";
        String MESSAGE = "nachricht";
        String DATA = "data";
        String UUID = "mobileTrxId";
        String JOURNAL = "auftragsJournal";
    }

    // endregion nested classes
}
