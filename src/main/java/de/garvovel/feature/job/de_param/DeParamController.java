/*
 * Runs a de-parametrisation step for the current job from a group event JSON whose keys name the
 * fields and sources involved. start resolves the complete switch, start switch and PIN field in
 * the current group. It then either checks an entered PIN locally through validatePin, or sends a
 * start or status request through sendRequest and DeParamTask. The answer returns to
 * onRequestFinished on the UI thread, which sets the switches and may call start again when the
 * server asks for a restart. A Data object carries the event and the resolved fields through every
 * step.
 */
package de.garvovel.feature.job.de_param;

import de.garvovel.base.gui.activity.BaseActivity;
import de.garvovel.base.gui.control.Controller;
import de.garvovel.base.gui.widget.dialog.Alert;
import de.garvovel.base.sys.rest.NetworkUtil;
import de.garvovel.base.sys.sync.SyncHandler;
import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.ui.UIField;
import de.garvovel.detail.ui.util.UIUtil;
import de.garvovel.msm2.R;
import de.garvovel.msm2.gui.dialog.MSMAlert;
import de.garvovel.msm2.util.HashUtil;
import de.garvovel.msm2.util.date.DateFormat;

import org.json.JSONObject;

public final class DeParamController
{
    /**
     * Returns without a message when there is no activity or event. The complete switch is checked
     * first, so a finished process is reported before the start switch or PIN field are looked at.
     * A missing switch or PIN field stops the flow with an error.
     */
    public static void start(JSONObject group_event)
    {
        BaseActivity activity = Controller.getActivity();

        if(activity == null || group_event == null)
            return;

        Data data = new Data();
        data.event = group_event;

        // complete switch
        {
            data.completeSwitch = getField(activity, group_event, "complete_switch");

            if(data.completeSwitch == null)
            {
                MSMAlert.showError(R.string.de_param_error_no_result_field);
                return;
            }

            // process already complete
            if(UIUtil.getSwitchValue(data.completeSwitch))
            {
                MSMAlert.showError(R.string.de_param_already_done);
                return;
            }
        }

        // start switch
        {
            data.startSwitch = getField(activity, group_event, "started_switch");

            if(data.startSwitch == null)
            {
                MSMAlert.showError(R.string.de_param_error_no_result_field);
                return;
            }
        }

        // pin field
        {
            data.pinField = getField(activity, group_event, "pin_field_id");

            if(data.pinField == null)
            {
                MSMAlert.showError(R.string.de_param_error_no_pin_field);
                return;
            }

            String current_pin = UIUtil.getValue(data.pinField);

            // A PIN value that Util.valid accepts is checked locally and no request is sent.
            // Otherwise the flow goes to sendRequest.
            if(Util.valid(current_pin))
            {
                validatePin(activity, data, current_pin);
                return;
            }
        }

        // send start request if no pin was provided yet
        sendRequest(activity, data);
    }

    /**
     * The expected PIN is derived from the "pin_source" value through convertPIN, using the first
     * entry that getTextValue returns. A match sets both switches to true, which finishes the
     * process without a server call. A mismatch only shows an error and leaves both switches
     * unchanged.
     */
    private static void validatePin(BaseActivity activity, Data data, String current_pin)
    {
        String[] values = getTextValue(activity, data.event, "pin_source");

        if(values == null)
        {
            MSMAlert.showError(R.string.de_param_error_no_pin_source);
            return;
        }

        String pin_source = convertPIN(values[0]);

        if(Util.isEmpty(pin_source))
        {
            MSMAlert.showError(R.string.de_param_error_invalid_hash);
            return;
        }

        if(Util.equals(current_pin, pin_source))
        {
            UIUtil.setSwitchValue(data.startSwitch, true);
            UIUtil.setSwitchValue(data.completeSwitch, true);

            MSMAlert.showInfo(R.string.de_param_process_success);
            return;
        }

        MSMAlert.showError(R.string.de_param_error_invalid_pin);
    }

    /**
     * A missing network shows an alert. A negative job id or an invalid current date returns with
     * no message at all. All five values are collected first and then checked in a fixed order, so
     * only the first missing one is reported, by name.
     */
    private static void sendRequest(BaseActivity activity, Data data)
    {
        if(!NetworkUtil.isNetworkAvailable())
        {
            MSMAlert.NETWORK_REQUIRED.show();
            return;
        }

        long job_id = UIUtil.getJobID();
        String current_date = DateFormat.SIMPLE_DATE.current();

        if(job_id < 0 || !Util.valid(current_date))
            return;

        String[] vnb_no = getTextValue(activity, data.event, "vnb_source");
        String[] time_stamp = getTextValue(activity, data.event, "time_field_id");
        String[] com_no = getTextValue(activity, data.event, "com_device");
        String ext_order_no = getTextValueFromMapper("auftrag.nummerExtern");
        String int_order_no = getTextValueFromMapper("auftrag.nummer");

        if(time_stamp == null)
        {
            MSMAlert.showError(R.string.de_param_error_no_time);
            return;
        }
        if(vnb_no == null)
        {
            MSMAlert.showError(R.string.de_param_error_no_value, "VNB Nummer");
            return;
        }
        if(com_no == null)
        {
            MSMAlert.showError(R.string.de_param_error_no_value, "Kommunikationsgerätenummer");
            return;
        }
        if(Util.isEmpty(ext_order_no))
        {
            MSMAlert.showError(R.string.de_param_error_no_value, "Nummer: Extern");
            return;
        }
        if(Util.isEmpty(int_order_no))
        {
            MSMAlert.showError(R.string.de_param_error_no_value, "Nummer: Intern");
            return;
        }

        // While the start switch is off, the request starts the process. Once it is on, the same
        // request instead asks for the process status.
        boolean start = !UIUtil.getSwitchValue(data.startSwitch);

        JSONObject request = DeParamTask.create(job_id, vnb_no[0], ext_order_no,
                int_order_no, current_date, time_stamp[0], com_no[0]);

        // create returns null when any value is invalid or the JSON cannot be built, and then
        // nothing is sent.
        if(request == null)
            return;

        Alert progress = MSMAlert.showProgress(start ? R.string.de_param_progress_start : R.string.de_param_progress_status);

        if(progress == null)
            return;

        // The listener moves its work onto the UI thread with SyncHandler.ui before touching the
        // dialog or the switches. The handle is cast back to the DeParamTask that request
        // enqueued.
        DeParamTask.request(job_id, start, request, handle -> SyncHandler.ui(() -> onRequestFinished(progress, data, (DeParamTask) handle)));
    }

    /**
     * If the progress dialog no longer shows, the result is dropped and no switch changes. A null
     * status dismisses the dialog without any message. PROCESS_START_SUCCESS sets only the start
     * switch, and PROCESS_SUCCESS sets both. Failed and invalid results append the task's error
     * text to the message when there is one.
     */
    private static void onRequestFinished(Alert progress, Data data, DeParamTask handle)
    {
        if(!progress.isShowing())
            return;

        progress.dismiss();

        if(handle.status == null)
            return;

        String title = Util.string(handle.status.titleID);
        String message = Util.string(handle.status.textID);

        switch(handle.status)
        {
            case PROCESS_START_SUCCESS:
                UIUtil.setSwitchValue(data.startSwitch, true);
                break;
            case PROCESS_SUCCESS:
                UIUtil.setSwitchValue(data.startSwitch, true);
                UIUtil.setSwitchValue(data.completeSwitch, true);
                break;
            case PROCESS_START_FAILED:
            case PROCESS_INVALID:
                if(handle.hasError())
                    message += "\n\n" + handle.getError();
                break;
        }

        // The start switch is cleared before the dialog appears. If the user confirms and start
        // runs again through to sendRequest, it sends a fresh start request instead of a status
        // query.
        if(handle.status == DeParamTask.Status.PROCESS_RESTART_INFO)
        {
            UIUtil.setSwitchValue(data.startSwitch, false);
            MSMAlert.showRequest(title, message, (dialog, action) -> {
                if(action.confirm)
                    start(data.event);
            });
        }
        else
            MSMAlert.show(title, message);
    }

    /**
     * Hashes the source value with SHA-1 and keeps only its last eight characters, so a
     * 40-character digest string gives its characters at index 32 to 39. A null or shorter hash
     * gives null, which validatePin reports as an invalid hash.
     */
    private static String convertPIN(String number)
    {
        String hash = HashUtil.sha1(number);
        if(hash == null || hash.length() < 8)
            return null;
        return hash.substring(hash.length() - 8);
    }

    /**
     * Returns the first entry from the mapper, or null when the mapper gives no result.
     */
    private static String getTextValueFromMapper(String path)
    {
        String[] result = UIUtil.getTextValueFromMapper(path);
        return result != null ? result[0] : null;
    }

    /**
     * Resolves an event key in three cases. A value that Util.valid rejects gives null. A UUID
     * value is read from that field in the current group and wrapped in a one-element array, or
     * gives null when the field is missing or its value is not valid. Any other value is used as a
     * mapper path. Callers read only index 0.
     */
    private static String[] getTextValue(BaseActivity activity, JSONObject event, String field_id)
    {
        String value = event.optString(field_id);

        if(!Util.valid(value))
            return null;

        if(UIUtil.isUUID(value))
        {
            UIField field = getField(activity, value);

            if(field != null)
            {
                String result = UIUtil.getValue(field);

                if(Util.valid(result))
                {
                    return new String[] { result };
                }
            }

            return null;
        }

        return UIUtil.getTextValueFromMapper(value);
    }

    private static UIField getField(BaseActivity activity, JSONObject event, String field_id)
    {
        return getField(activity, event.optString(field_id));
    }

    private static UIField getField(BaseActivity activity, String field_id)
    {
        return UIUtil.getFieldFromCurrentGroup(activity, field_id);
    }

    /**
     * Holds the state for one run. It is created in start and captured by the request callback and
     * by the restart dialog, so the result is applied to the same fields that were resolved at the
     * start.
     */
    private static class Data
    {
        JSONObject event;
        UIField pinField;
        UIField startSwitch;
        UIField completeSwitch;
    }
}
