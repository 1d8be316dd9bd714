package de.garvovel.msm2.gui.detail.settings;

import de.garvovel.base.sys.sync.SyncHandler;
import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.R;
import de.garvovel.msm2.db.dao.DeviceDao;
import de.garvovel.msm2.db.to.DeviceTO;
import de.garvovel.msm2.gui.dialog.MSMAlert;

/**
 * Invoked by the device check button on the settings page.
 */
public class DeviceIntegrity {

    /**
     * Checks every stored device row against its stored JSON: a row is valid when the JSON parses
     * into a valid device (DeviceTO.isValid) with the row's device ID. The rows are read off the
     * UI thread; the counts of checked and invalid rows are shown in an alert.
     */
    public static void check() {
        SyncHandler.thread(() -> {
            int count = 0, invalid = 0;
            for (DeviceTO device : DeviceDao.INSTANCE.getAll()) {
                DeviceTO parsed = DeviceTO.parse(device.getJson(), device.projectID);
                if (parsed == null || !parsed.isValid() || parsed.deviceID != device.deviceID) invalid++;
                count++;
            }
            final int checked = count, failed = invalid;
            SyncHandler.ui(() -> MSMAlert.showInfo(Util.string(R.string.account_info_device_check_result, checked, failed)));
        });
    }

}
