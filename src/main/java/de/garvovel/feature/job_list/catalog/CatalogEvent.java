/*
 * Looks up the catalog device referenced by a UI field and opens it as a device or properties
 * view. evaluate takes the device ID from another scenario field named in the settings and shows a
 * progress alert. It then queues a CatalogHandle search, whose result is posted back through
 * SyncHandler.ui after a delay computed from the start time. onFinished closes the progress alert
 * and either opens the first match through CatalogController or shows an info or error message.
 */
package de.garvovel.feature.job_list.catalog;

import de.garvovel.base.gui.widget.dialog.Alert;
import de.garvovel.base.sys.sync.SyncHandler;
import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.context.CMode;
import de.garvovel.detail.ui.UIField;
import de.garvovel.detail.ui.util.UIUtil;
import de.garvovel.feature.job_list.catalog.view.CatalogPropertyView;
import de.garvovel.msm2.R;
import de.garvovel.msm2.app.MSMUtil;
import de.garvovel.msm2.gui.dialog.MSMAlert;

import org.json.JSONObject;

public class CatalogEvent
{
    /**
     * Settings key whose value is the name of the scenario field that holds the device ID.
     */
    public static final String DEVICE_FIELD = "device_field";

    /**
     * Selects the view CatalogController opens for the found item; PROPERTIES also requires the
     * item to have properties.
     */
    public enum Type
    {
        DEVICE,
        PROPERTIES
    }

    /**
     * Without a positive project ID the method returns silently; a missing field or a device value
     * that isn't a positive number shows an error instead.
     */
    public static void evaluate(final UIField field, JSONObject settings, final Type type)
    { // load the device json and show catalog item
        long projectID = getProject();

        if (projectID > 0)
        { // project exists
            UIField deviceField = field.scenario().getField(settings.optString(DEVICE_FIELD));

            if (deviceField != null)
            { // device field exists
                // Empty or non-numeric values fall back to -1, so they, like 0, end in the
                // missing-ID error below.
                long deviceID = Util.toLong(UIUtil.getValue(deviceField), -1);

                if (deviceID > 0)
                { // device is assigned
                    Alert alert = MSMAlert.showProgress(R.string.device_info_progress);

                    // If no progress alert could be shown, no search is started at all.
                    if (alert != null)
                    { // progress dialog shown
                        long time = System.currentTimeMillis();
                        // The start time goes to calculateProgressDelay, whose result is the delay
                        // SyncHandler.ui waits before onFinished runs with the finished handle.
                        CatalogHandle.search(projectID, deviceID, handle -> SyncHandler.ui(MSMUtil.calculateProgressDelay(time), () -> onFinished(alert, (CatalogHandle) handle, projectID, deviceID, type)));
                    }
                }
                else
                { // device id missing
                    MSMAlert.showError(R.string.device_info_missing_id);
                }
            }
            else
            { // device field missing
                MSMAlert.showError(R.string.device_info_missing_field);
            }
        }
    }

    private static long getProject()
    {
        // In test mode the project ID is fixed at 1, so evaluate always passes the project check;
        // otherwise the current project ID from UIUtil is used.
        return UIUtil.getMode() != CMode.TEST ? UIUtil.getProjectID() : 1;
    }

    private static void onFinished(Alert alert, CatalogHandle handle, long project, long device, Type type)
    {
        // If the progress alert is no longer showing, the result is dropped and nothing opens.
        if (alert.isShowing())
        { // progress dialog shown
            alert.dismiss();
            CatalogItem item = handle.getFirst();

            if (item != null)
            { // found device
                if (type == Type.PROPERTIES && !CatalogPropertyView.hasProperties(item))
                {
                    MSMAlert.showInfo(R.string.device_info_no_properties);
                }
                else
                { // show first item
                    CatalogController.show(handle.getFirst(), type);
                }
            }
            else
            { // nothing found
                // The error text is formatted with the project and device IDs that matched no row.
                MSMAlert.showError(R.string.device_info_no_device, project, device);
            }
        }
    }
}
