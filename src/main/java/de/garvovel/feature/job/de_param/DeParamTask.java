/*
 * Wraps the de-parametrisation server calls as queued REST work. create builds the request body
 * and request enqueues a task for it. When the task runs, onRun either sends the body as a start
 * request or asks for status by job id, and it stores a Status. The completion listener reads that
 * Status, which stays null until onRun has set it.
 */
package de.garvovel.feature.job.de_param;

import de.garvovel.base.sys.rest.RestTask;
import de.garvovel.base.sys.util.Util;
import de.garvovel.base.sys.work.WorkHandle;
import de.garvovel.msm2.R;
import de.garvovel.msm2.work.rest.MSMEndpoint;

import org.json.JSONException;
import org.json.JSONObject;

public class DeParamTask
    extends RestTask
{
    private final long jobID;
    private final boolean start;
    private final JSONObject json;

    protected Status status;

    private DeParamTask(long jobID, boolean start, JSONObject json)
    {
        this.jobID = jobID;
        this.start = start;
        this.json = json;
    }

    public static void request(long jobID, boolean start, JSONObject json, WorkHandle.Listener listener)
    {
        enqueue(new DeParamTask(jobID, start, json), listener);
    }

    /**
     * Returns null for a negative job id, any value that Util.valid rejects, or a JSONException.
     * Hyphens are removed from the date. Colons are removed from the time and "00" is appended, so
     * "14:30" becomes "143000".
     */
    public static JSONObject create(long job_id, String vnb_no, String ext_order_no, String int_order_no,
                                    String current_date, String time_stamp, String com_no)
    {
        if(job_id < 0 || !Util.valid(vnb_no, ext_order_no, int_order_no, current_date, time_stamp, com_no))
            return null;

        try
        {
            String date = current_date.replace("-", "");
            String time = time_stamp.replace(":", "") + "00";

            return new JSONObject()
                    .put("id", job_id)
                    .put("vorgangsnummer", vnb_no)
                    .put("auftragsnummerExtern", ext_order_no)
                    .put("auftragsnummerIntern", int_order_no)
                    .put("deparametrierDatum", date)
                    .put("deparametrierZeitpunkt", time)
                    .put("kommunikationsgeraetenummer", com_no);
        }
        catch(JSONException e)
        {
            return null;
        }
    }

    @Override
    protected void onRun()
    {
        if(start)
            status = startProcess();
        else
            status = requestStatus();
    }

    /**
     * Sends the stored body to the start endpoint, and the result depends only on ok(): success or
     * start failure.
     */
    private Status startProcess()
    {
        send(MSMEndpoint.DE_PARAM_PUT, json);
        return ok() ? Status.PROCESS_START_SUCCESS : Status.PROCESS_START_FAILED;
    }

    /**
     * Sends no body, only the job id. Code 205 maps to restart info, 208 to in progress and 200 to
     * success. Every other code, including other success codes, maps to invalid.
     */
    private Status requestStatus()
    {
        send(MSMEndpoint.DE_PARAM_GET, NO_JSON, jobID);

        switch(code())
        {
            case 205:
                return Status.PROCESS_RESTART_INFO;

            case 208:
                return Status.PROCESS_IN_PROGRESS;

            case 200:
                return Status.PROCESS_SUCCESS;
        }

        return Status.PROCESS_INVALID;
    }

    /**
     * Pairs each outcome with a title and a text resource, which the controller turns into the
     * result dialog.
     */
    public enum Status
    {
        PROCESS_START_SUCCESS(R.string.title_info, R.string.de_param_start_success),
        PROCESS_START_FAILED(R.string.title_error, R.string.de_param_start_failed),
        PROCESS_SUCCESS(R.string.title_info, R.string.de_param_process_success),
        PROCESS_IN_PROGRESS(R.string.title_info, R.string.de_param_process_in_progress),
        PROCESS_RESTART_INFO(R.string.title_info, R.string.de_param_process_restart_info),
        PROCESS_INVALID(R.string.title_error, R.string.de_param_process_invalid);

        public final int titleID;
        public final int textID;

        Status(int title, int text)
        {
            titleID = title;
            textID = text;
        }
    }
}
