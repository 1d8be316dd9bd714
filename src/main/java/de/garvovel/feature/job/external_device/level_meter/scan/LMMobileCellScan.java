/*
 * Measures the level live for one radio technology and provider, taken from a table column and
 * row. Once the device is idle, it registers with the provider, then polls cell status and feeds
 * each level into the level meter view. startSpeedtest sets a flag, and the next status report
 * then hands over to the speedtest object, which receives every later response. onResponse
 * dispatches on the current state, and ERROR is final, so all later responses are ignored.
 */
package de.garvovel.feature.job.external_device.level_meter.scan;

import de.garvovel.base.gui.widget.dialog.DialogAction;
import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.ui.field.UITable;
import de.garvovel.feature.job.external_device.level_meter.LMCommand;
import de.garvovel.feature.job.external_device.level_meter.LMDeviceInfo;
import de.garvovel.feature.job.external_device.level_meter.LMHandler;
import de.garvovel.feature.job.external_device.level_meter.LMResponse;
import de.garvovel.feature.job.external_device.level_meter.LMStatus;
import de.garvovel.feature.job.external_device.level_meter.LMUtil;
import de.garvovel.feature.job.external_device.level_meter.util.RAT;
import de.garvovel.feature.job.external_device.level_meter.view.LMLevelMeter;
import de.garvovel.msm2.R;

import org.json.JSONObject;

public class LMMobileCellScan implements LMHandler.Process {
    public final UITable table;
    public final RAT rat;
    public final String provider;
    public final String column;
    public final String row;
    public final LMSpeedtest speedtest;

    private State state = State.AWAIT_IDLE;
    private boolean meterVisible;
    private boolean startSpeedtest;

    /**
     * Throws IllegalArgumentException when the column yields no known RAT or the row yields no
     * provider, so other methods can rely on both being set.
     */
    public LMMobileCellScan(UITable table, String column, String row) throws IllegalArgumentException{
        this.table = table;
        this.column = column;
        this.row = row;

        this.rat = RAT.parse(column);
        this.provider = LMUtil.getCommandProvider(this.rat, row);
        // The speedtest may be null, which disables the speedtest option.
        this.speedtest = LMSpeedtest.create();
        if(this.rat == null){
            throw new IllegalArgumentException("unsupported rat [" + column + "]");
        }
        if(this.provider == null){
            throw new IllegalArgumentException("unsupported provider [" + row + "]");
        }
    }

    public boolean supportsSpeedtest(){
        return (this.speedtest != null);
    }

    /**
     * This only sets a flag, which takes effect at the next cell status report while the scan is
     * active.
     */
    public void startSpeedtest(){
        this.startSpeedtest = true;
    }

    @Override
    public String getName() {
        return ("MOBILE CELL SCAN [" + this.provider.toUpperCase() + "] [" + this.rat + "] [SPEEDTEST: " + (supportsSpeedtest() ? "TRUE" : "FALSE") + "]");
    }

    @Override
    public void onResponse(LMHandler handler, LMResponse response) {
        if(this.state == State.ERROR){
            return;
        }

        // The switch has no ERROR case, so the response that carried the error is not processed
        // further.
        if(response.hasError()){
            handler.showError(response.getError());
            this.state = State.ERROR;
        }

        switch(this.state){
            case AWAIT_IDLE: {
                onAwaitIdle(handler, response);
            } break;

            case AWAIT_REGISTER: {
                onAwaitRegister(handler, response);
            } break;

            case SCAN_ACTIVE: {
                onScanActive(handler, response);
            } break;

            case SPEEDTEST: {
                onSpeedtest(handler, response);
            } break;
        }
    }

    private void onAwaitIdle(LMHandler handler, LMResponse response) {
        if (response.is(LMStatus.DeviceState.IDLE)) {
            final LMDeviceInfo deviceInfo = handler.getDeviceInfo();
            // The protocol is checked before RAT support, and either failure shows an error and
            // ends the process.
            if(!deviceInfo.supportsQualifiedProtocol()){
                handler.showError(Util.string(R.string.lm_error_unsupported_device, deviceInfo.version));
                this.state = State.ERROR;
            }
            else if(deviceInfo.isSupported(this.rat)) {
                handler.update(h -> {
                    h.setTitle(R.string.lm_title_mb_scan);
                    h.showProgress(R.string.lm_progress_register);
                    h.setupButtons(DialogAction.ABORT);
                });
                handler.send(LMCommand.register(this.provider, this.rat));
                this.state = State.AWAIT_REGISTER;
            }
            else{
                handler.showError(Util.string(R.string.lm_error_unsupported_rat, this.rat.key()));
                this.state = State.ERROR;
            }
        }
    }

    private void onAwaitRegister(LMHandler handler, LMResponse response) {
        // Other responses are ignored until the device reports it is registered, and the request
        // sent here starts the polling loop that onScanActive continues.
        if(response.is(LMStatus.DeviceState.MB_REGISTERED)){
            this.state = State.SCAN_ACTIVE;
            handler.send(LMCommand.cellStatus());
        }
    }

    private void onScanActive(LMHandler handler, LMResponse response) {
        if(response.name == LMResponse.Name.MB_CELL_STATUS_REPORT){
            final JSONObject cd = response.optJSON("cellDetails");
            if(cd != null){
                final int rxLevel = cd.optInt("rxLevel");
                // An rxLevel that is missing or 0 counts as no reading and leaves the meter
                // unchanged, though polling goes on.
                if(rxLevel != 0){
                    handler.update(h -> {
                        h.showView(LMLevelMeter.class).update(this.rat, rxLevel);
                        // The buttons are set up only on the first reading, and SPEEDTEST is
                        // disabled when no speedtest exists.
                        if(!this.meterVisible){
                            this.meterVisible = true;
                            h.setupButtons(DialogAction.ABORT, DialogAction.SPEEDTEST);
                            if(!supportsSpeedtest()){
                                h.enableButton(DialogAction.SPEEDTEST, false);
                            }
                        }
                    });
                }
            }

            // Either hands over to the speedtest or schedules the next status request. In
            // SPEEDTEST state no further cell status requests are sent, so polling stops.
            if(this.startSpeedtest && this.speedtest != null){
                this.speedtest.onStart(handler);
                this.state = State.SPEEDTEST;
            }
            else{
                handler.send(2000L, LMCommand.cellStatus());
            }
        }
    }

    private void onSpeedtest(LMHandler handler, LMResponse response){
        if(this.speedtest != null){
            this.speedtest.onResponse(handler, response);
        }
    }

    private enum State {
        AWAIT_IDLE,
        AWAIT_REGISTER,
        SCAN_ACTIVE,
        SPEEDTEST,
        ERROR;
    }
}
