/*
 * Runs a WM-Bus scan as an LMHandler process through a small state machine. It waits for the
 * device to report idle, then sends the scan command with the link mode from WMBSettings and feeds
 * each parsed report into the WMBusList dialog view. An error response, or a device without WM-Bus
 * support, sets the state to null, after which every later response is ignored. The first accepted
 * report clears the list and switches the buttons to Abort plus a disabled Apply. Selecting an
 * item enables Apply, and applySelection copies the item into the current form group by field key.
 */
package de.garvovel.feature.job.external_device.level_meter.wmb;

import de.garvovel.base.gui.widget.dialog.DialogAction;
import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.ui.UIIterator;
import de.garvovel.detail.ui.util.UIUtil;
import de.garvovel.feature.job.external_device.level_meter.LMCommand;
import de.garvovel.feature.job.external_device.level_meter.LMHandler;
import de.garvovel.feature.job.external_device.level_meter.LMResponse;
import de.garvovel.feature.job.external_device.level_meter.LMStatus;
import de.garvovel.msm2.R;

public class WMBusScan implements LMHandler.Process {

    /**
     * Null is the terminal state: neither branch of onResponse matches it.
     */
    private State state = State.AWAIT_IDLE;
    private WMBusItem selection;
    /**
     * Stays false until the first parsed report. It makes the list clear and the button setup
     * happen exactly once per scan.
     */
    private boolean update;

    public void onItemSelected(LMHandler handler, final WMBusItem item) {
        handler.update(handle -> handle.enableButton(DialogAction.APPLY, true));
        selection = item;
    }

    /**
     * Does nothing until an item has been selected. Each field whose key matches one of the listed
     * keys receives the matching value.
     */
    public void applySelection() {
        if (selection != null) {
            UIIterator.iterateCurrentGroup((field, name, key) -> {
                if (key != null) {
                    switch (key) {
                        case "digi_meto_wmb_scan.serial":
                            UIUtil.setValue(field, selection.serial);
                            break;
                        case "digi_meto_wmb_scan.medium.name":
                            UIUtil.setValue(field, selection.medium);
                            break;
                        case "digi_meto_wmb_scan.man":
                            UIUtil.setValue(field, selection.man);
                            break;
                        case "digi_meto_wmb_scan.reading":
                            // rssi is written as a decimal string, for example -82 becomes "-82".
                            UIUtil.setValue(field, "" + selection.rssi);
                            break;
                        case "digi_meto_wmb_scan.json":
                            UIUtil.setValue(field, selection.json.toString());
                            break;
                    }
                }
                return false;
            });
        }
    }


    /**
     * LMHandler.Process
     */

    @Override
    public String getName() {
        return "WM-BUS SCAN";
    }

    @Override
    public void onResponse(LMHandler handler, LMResponse response) {
        // Setting state to null makes both branches below skip, so no early return is needed.
        if (response.hasError()) {
            handler.showError(response.getError());
            state = null;
        }
        if (state == State.AWAIT_IDLE) {
            if (response.is(LMStatus.DeviceState.IDLE)) {
                if (handler.getDeviceInfo().wmBus) {
                    state = State.SCAN;
                    handler.update(handle -> {
                        handle.setTitle(R.string.lm_title_wmb_scan);
                        handle.showProgress(R.string.lm_progress_search_devices);
                        handle.setupButtons(DialogAction.ABORT);
                    });
                    // The link mode is read at send time, so whatever the settings spinner holds
                    // right now is used.
                    handler.send(LMCommand.wmbScan(WMBSettings.getLinkMode()));
                } else {
                    state = null;
                    handler.showError(Util.string(R.string.lm_error_unsupported_rat, "WM-Bus"));
                }
            }
        } else if (state == State.SCAN) {
            // Other response types during the scan are ignored, and reports that parse cannot map
            // are dropped.
            if (response.name == LMResponse.Name.WMB_SCAN_REPORT) {
                final WMBusItem item = WMBusItem.parse(response);
                if (item != null) {
                    handler.update(handle -> {
                        // !update clears the list on the first report only, removing entries left
                        // from an earlier scan. Later reports are merged by serial.
                        handle.showView(WMBusList.class).update(item, !update);
                        if (!update) {
                            update = true;
                            handle.setupButtons(DialogAction.ABORT, DialogAction.APPLY);
                            handle.enableButton(DialogAction.APPLY, false);
                        }
                    });
                }
            }
        }
    }


    private enum State {
        AWAIT_IDLE,
        SCAN,
    }
}
