/*
 * Drives a LoRa scan as a state machine fed with device responses. It waits for an idle device,
 * checks LoRa support, sends the scan command, then forwards each scan report to the list view. A
 * null state ends the process, because no branch handles it.
 */
package de.garvovel.feature.job.external_device.level_meter.lora;

import de.garvovel.base.gui.widget.dialog.DialogAction;
import de.garvovel.base.sys.util.Util;
import de.garvovel.feature.job.external_device.level_meter.LMCommand;
import de.garvovel.feature.job.external_device.level_meter.LMHandler;
import de.garvovel.feature.job.external_device.level_meter.LMResponse;
import de.garvovel.feature.job.external_device.level_meter.LMStatus;
import de.garvovel.msm2.R;

public class LMLoraScan implements LMHandler.Process {
    private State state = State.AWAIT_IDLE;

    /**
     * Stays false until the first report arrives.
     */
    private boolean firstEntry;

    @Override
    public String getName() {
        return "LORA SCAN";
    }

    @Override
    public void onResponse(LMHandler handler, LMResponse response) {
        if(response.hasError()){
            handler.showError(response.getError());
            // An error also ends the process, and the null state keeps the checks below from
            // acting on this response.
            this.state = null;
        }

        if(this.state == State.AWAIT_IDLE){
            if(response.is(LMStatus.DeviceState.IDLE)){
                if(handler.getDeviceInfo().lora) {
                    this.state = State.SCAN;
                    handler.update(h -> {
                        h.setTitle(R.string.lm_title_lora_scan);
                        h.showProgress(R.string.lm_progress_search_devices);
                        h.setupButtons(DialogAction.ABORT);
                    });
                    handler.send(LMCommand.loraScan());
                }
                else{
                    this.state = null;
                    handler.showError(Util.string(R.string.lm_error_unsupported_rat, "LoRa"));
                }
            }
        }
        else if(this.state == State.SCAN){
            if(response.name == LMResponse.Name.LORA_SCAN_REPORT){
                final LMLoraItem item = new LMLoraItem(response);
                handler.update(h -> {
                    // The first report passes reset as true, which clears entries left from
                    // earlier, and later reports append.
                    h.showView(LMLoraList.class).update(item, !this.firstEntry);
                });
                this.firstEntry = true;
            }
        }
    }

    private enum State {
        AWAIT_IDLE,
        SCAN;
    }
}
