/*
 * Runs a meter scan through the external Q4 module and copies its readings into the current UI
 * group. start resolves the Q4 storage directory, asking the user for folder access if needed.
 * request then checks the action, active activity, installed module, meter ID and wM-Bus key,
 * deletes any old raw file, writes the request file and launches the module (or the test activity
 * in demo mode) behind a Q4Progress dialog. onResult handles the answer only while that dialog is
 * still open, reads the raw file, checks the meter ID and fills the matching fields.
 */
package de.garvovel.feature.job.q4_device;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;

import androidx.documentfile.provider.DocumentFile;

import de.garvovel.base.app.BaseApplication;
import de.garvovel.base.gui.activity.ActivityStack;
import de.garvovel.base.gui.activity.BaseActivity;
import de.garvovel.base.gui.activity.result.IntentResult;
import de.garvovel.base.gui.control.Controller;
import de.garvovel.base.sys.util.Logger;
import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.MSMKeys;
import de.garvovel.detail.ui.UIIterator;
import de.garvovel.detail.ui.util.UIUtil;
import de.garvovel.feature.StorageUtil;
import de.garvovel.msm2.R;
import de.garvovel.msm2.app.MSMConstants;
import de.garvovel.msm2.gui.activity.abs.MSMActivityType;
import de.garvovel.msm2.gui.dialog.MSMAlert;

public final class Q4Controller implements MSMKeys
{
    public static final String Q4_METER_TYPE_IR  = "?";
    public static final String Q4_METER_TYPE_WMB = "wM-Bus";
    private static final String Q4_PACKAGE  = "device.Q4modul";
    private static final String Q4_ACTIVITY = "device.Q4modul.StartModul";

    /**
     * There are three outcomes. If the directory is already reachable, the request starts at once.
     * If only an initial location is known, the user is asked for access first and the request
     * starts from the grant callback. Otherwise an error is shown.
     */
    public static void start(String actionID)
    {
        DocumentFile q4Directory = Q4Util.directory();

        if(q4Directory != null)
        {
            request(q4Directory, actionID);
        }
        else if(Q4Util.initial() != null)
        {
            StorageUtil.request(Html.fromHtml(Util.string(R.string.q4_access_request)), new StorageUtil.Receiver()
            {
                @Override
                public DocumentFile getInitialStorageDirectory()
                {
                    return Q4Util.initial();
                }

                @Override
                public void onStorageAccessGranted(Uri uri)
                {
                    DocumentFile directory = Q4Util.directory(uri);

                    // If actionID is null here, the grant is neither persisted nor used, so
                    // nothing visible happens.
                    if(directory != null && actionID != null)
                    {
                        StorageUtil.claimPersistedPermission(uri);
                        Q4Controller.request(directory, actionID);
                    }
                }

                @Override
                public void onStorageAccessDenied()
                {
                    MSMAlert.showError(Util.html(R.string.q4_access_denied));
                }
            });
        }
        else
        {
            showError(Q4Error.DIRECTORY_NOT_FOUND);
        }
    }

    private static void request(DocumentFile q4Directory, String actionID)
    {
        // The directory can be non-null and still be gone, so it is checked again before any file
        // work.
        if(!StorageUtil.exists(q4Directory))
        {
            showError(Q4Error.DIRECTORY_NOT_FOUND);
            return;
        }

        String meterType = getMeterType(actionID);

        // An unknown action ID gives no meter type, and the method returns without showing an
        // error.
        if(Util.isEmpty(meterType))
        {
            return;
        }

        logInfo("request for meter type: " + meterType);

        BaseActivity current = ActivityStack.INSTANCE.getActive();

        if(current == null)
        {
            showError(Q4Error.ACTIVITY_MISSING);
            return;
        }

        // Demo mode skips the installed-package check because it never calls the external module.
        if(!MSMConstants.USE_Q4_DEMO_SCAN_RESULT && !BaseApplication.instance().isPackageInstalled(Q4_PACKAGE))
        {
            showError(Q4Error.MODULE_NOT_INSTALLED);
            return;
        }

        // create reads the meter ID, key and OBIS mappers from the fields of the current group.
        Q4Request request = Q4Request.create(meterType);

        if(Util.isEmpty(request.meterID))
        {
            showError(Q4Error.METER_ID_NOT_FOUND);
            return;
        }

        // Only wM-Bus needs the key. An IR request with an empty password goes ahead.
        if(Q4_METER_TYPE_WMB.equals(meterType) && Util.isEmpty(request.password))
        {
            showError(Q4Error.WMB_KEY_NOT_FOUND);
            return;
        }

        DocumentFile rawFile = Q4Util.rawFile(q4Directory);
        DocumentFile tmpFile = Q4Util.tmpFile(q4Directory);

        // The old raw file is deleted before launch, so a raw file found in onResult comes from
        // this run. If the delete fails, the module is not started.
        if(StorageUtil.exists(rawFile) && !rawFile.delete())
        {
            showError(Q4Error.RAW_FILE_IO_ERROR);
        }
        else if(!StorageUtil.write(StorageUtil.exists(tmpFile) ? tmpFile : q4Directory.createFile(null, "Q4DATA.TMP"), request.build()))
        {
            showError(Q4Error.RAW_FILE_IO_ERROR);
        }
        else
        {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(Q4_PACKAGE, Q4_ACTIVITY));
            // The receiver captures this request so onResult can compare the returned meter ID
            // with the one that was sent.
            IntentResult.Receiver receiver = (activity, result) -> { onResult(request, result); };
            // The demo flag starts Q4TestActivity in place of the module; it writes a sample raw
            // file for the requested meter.
            Q4TestActivity.meterID = request.meterID;
            boolean running = MSMConstants.USE_Q4_DEMO_SCAN_RESULT ? Controller.requestResult(MSMActivityType.TEST_Q4, receiver) : Controller.requestResult(intent, receiver);
            logInfo("request q4 activity [running: " + running + "]");

            if(running)
            {
                // The progress dialog is shown only after a successful launch. Its open state is
                // what lets onResult accept a result.
                Q4Progress.show(current);
            }
            else
            {
                showError(Q4Error.UNABLE_TO_CALL_MODULE);
            }
        }
    }

    private static void onResult(Q4Request request, IntentResult result)
    {
        logInfo("on_activity_result [success: " + result.isSuccessful() + "]");

        // close returns false when no dialog is registered, for example after the user ended it
        // through a dialog action. A late result is then ignored.
        if(!Q4Progress.close())
        {
            logInfo("progress not running anymore");
            return;
        }

        if(!result.isSuccessful())
        {
            showError(Q4Error.NO_RESULT);
            return;
        }

        // The directory and raw file are looked up again here. The block below only logs
        // diagnostics and does not change the outcome.
        DocumentFile q4Directory = Q4Util.directory();
        DocumentFile rawFile     = Q4Util.rawFile(q4Directory);

        if(q4Directory != null)
        {
            if(rawFile != null)
            {
                logInfo("raw file [" + rawFile.getName() + "] [" + rawFile.getUri() + "] exists: " + rawFile.exists());
            }
            else
            {
                logInfo("raw file not available");

                DocumentFile[] files = q4Directory.listFiles();
                logInfo("list files: " + (files != null ? files.length : "null"));

                if(files != null)
                {
                    for(DocumentFile f : files)
                    {
                        logInfo("list file [" + f.getName() + "]");
                    }
                }
            }
        }
        else
        {
            logInfo("directory not available");
        }

        if(!StorageUtil.exists(rawFile))
        {
            showError(Q4Error.NO_RESULT);
            return;
        }

        Q4RawResult rawResult = new Q4RawResult(rawFile);
        String meterID        = rawResult.getMeterID();

        logInfo("received raw result for meter id: " + meterID);

        // A mismatch is reported only when the raw file holds a meter ID. If none is found, the
        // fields are still filled.
        if(Util.valid(meterID) && !meterID.equals(request.meterID))
        {
            showError(Q4Error.METER_ID_MISMATCH);
        }
        else
        {
            // The field key picks the source. For example, "obis_value:1.8.0" gets
            // getValue("1.8.0"), and "obis_unit:1.8.0" gets getUnit("1.8.0").
            UIIterator.iterateCurrentGroup((field, id, mapper) -> {
                if(Util.valid(id))
                {
                    if(id.startsWith("obis_value:"))
                    {
                        UIUtil.setValue(field, rawResult.getValue(id.replace("obis_value:", "")));
                    }
                    else if(id.startsWith("obis_unit:"))
                    {
                        UIUtil.setValue(field, rawResult.getUnit(id.replace("obis_unit:", "")));
                    }
                    else if(id.equals("obis_meter_id"))
                    {
                        UIUtil.setValue(field, meterID);
                    }

                    // This is a separate check rather than an else branch. A "q4_result" field
                    // receives the full text of the raw file.
                    if(id.equals("q4_result"))
                    {
                        UIUtil.setValue(field, StorageUtil.readString(rawFile));
                    }
                }

                return false;
            });
        }
    }

    private static void showError(Q4Error error)
    {
        MSMAlert.showError(error.resID);
    }

    private static void logInfo(Object message)
    {
        Logger.info(Q4Controller.class, message);
    }

    /**
     * Only "q4_scan_wmb" and "q4_scan_ir" map to a meter type. Any other ID, including null, gives
     * null.
     */
    private static String getMeterType(String actionID)
    {
        String meterType = null;

        if("q4_scan_wmb".equals(actionID))
        {
            meterType = Q4_METER_TYPE_WMB;
        }
        else if("q4_scan_ir".equals(actionID))
        {
            meterType = Q4_METER_TYPE_IR;
        }

        return meterType;
    }
}
