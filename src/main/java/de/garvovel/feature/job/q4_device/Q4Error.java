/*
 * Lists each failure of the Q4 scan flow, each paired with the string resource that
 * Q4Controller.showError displays.
 */
package de.garvovel.feature.job.q4_device;

import de.garvovel.msm2.R;

public enum Q4Error
{
    ACTIVITY_MISSING(R.string.error_no_activity),
    MODULE_NOT_INSTALLED(R.string.error_no_q4_module),
    METER_ID_NOT_FOUND(R.string.error_no_meter_id),
    METER_ID_MISMATCH(R.string.error_meter_id_mismatch),
    WMB_KEY_NOT_FOUND(R.string.error_no_wmb_key),
    DIRECTORY_NOT_FOUND(R.string.error_no_q4_dir),
    RAW_FILE_IO_ERROR(R.string.error_q4_raw_file),
    UNABLE_TO_CALL_MODULE(R.string.error_q4_module_start),
    NO_RESULT(R.string.error_q4_no_raw);

    public final int resID;

    Q4Error(int resID)
    {
        this.resID = resID;
    }
}
