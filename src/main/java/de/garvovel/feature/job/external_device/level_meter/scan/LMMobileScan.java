/*
 * Runs one scan of mobile cells for a list of radio technologies and writes each found cell's
 * latest level into a table. Responses move it from waiting for an idle device, through collecting
 * scan reports and progress messages, to completed on COMPLETE, after which it ignores later
 * responses. Reports merge into one entry per network, provider and technology. On completion that
 * list fills the table data and is passed on as a rebuilt scan report.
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
import de.garvovel.msm2.R;
import de.garvovel.msm2.work.data.data.MSMTableData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LMMobileScan implements LMHandler.Process {
    private final java.util.List<RAT> rats;
    private final UITable table;
    /**
     * insert deduplicates the cells, and a newer report for the same cell replaces its level and
     * JSON.
     */
    private final java.util.List<Cell> cells = new ArrayList<>(8);

    private State state = State.AWAIT_IDLE;

    public LMMobileScan(UITable table, java.util.List<RAT> rats){
        this.table = table;
        this.rats = rats;
    }

    @Override
    public String getName() {
        return "MOBILE SCAN";
    }

    @Override
    public void onResponse(LMHandler handler, LMResponse response) {
        if(this.state == State.AWAIT_IDLE){
            if(response.is(LMStatus.DeviceState.IDLE)){
                onDeviceIdle(handler);
            }
            else if(response.hasError()){
                handler.showError(response.getError());
            }
        }
        else if(this.state == State.COLLECT_REPORTS){
            if(response.name == LMResponse.Name.MB_SCAN_REPORT){
                onCollectReports(response);
            }
            else if(response.is(LMStatus.DeviceState.MB_SCAN)){
                onStatusUpdated(handler, response);
            }
            else if(response.name == LMResponse.Name.COMPLETE){
                onScanCompleted(handler);
            }
            else if(response.hasError()){
                handler.showError(response.getError());
            }
        }
    }

    private void onDeviceIdle(LMHandler handler){
        handler.update(h -> h.setTitle(R.string.lm_title_mb_scan));

        final LMDeviceInfo deviceInfo = handler.getDeviceInfo();
        if(!deviceInfo.supportsQualifiedProtocol()){
            handler.showError(Util.string(R.string.lm_error_unsupported_device, deviceInfo.version));
            return;
        }

        // Only the requested RATs that the device supports are scanned, and if none remain an
        // error is shown and the state stays AWAIT_IDLE.
        final java.util.List<RAT> supportedRATs = deviceInfo.getSupported(this.rats);
        if(supportedRATs != null && !supportedRATs.isEmpty()){
            this.state = State.COLLECT_REPORTS;
            // Both command variants carry the same list of supported RATs.
            if(deviceInfo.supportsScanSelect()){
                handler.send(LMCommand.mbScanSelect(supportedRATs));
            }
            else{
                handler.send(LMCommand.mbScan(supportedRATs));
            }
        }
        else{
            handler.showError(R.string.lm_error_unsupported_rats);
        }
    }

    private void onCollectReports(LMResponse response){
        final JSONArray values = response.optArray("cells");
        if(values != null){
            // An invalid entry is skipped and the rest of the report is still read. An entry is
            // invalid when a field is missing, the mcc is not 262, or the RAT or provider is
            // unknown.
            for (int i = 0; i < values.length(); i++) {
                try {
                    insert(new Cell(values.getJSONObject(i)));
                } catch (JSONException | IllegalArgumentException ignored) {
                }
            }
        }
    }

    /**
     * A status line without a known prefix yields null and leaves the dialog unchanged.
     */
    private void onStatusUpdated(LMHandler handler, LMResponse response){
        final String message = getStatusMessage(response);
        if(message != null){
            handler.update(h -> {
                h.showProgress(message);
                h.setupButtons(DialogAction.ABORT);
            });
        }
    }

    private String getStatusMessage(LMResponse response){
        final String status = response.status.message;
        if(status != null){
            if(status.startsWith("Init")){
                return Util.string(R.string.lm_progress_init_scan);
            }
            else if(status.startsWith("Getting cell details")){
                // Drops the first 21 characters, which are the 20-character prefix plus one more,
                // then puts a space before each opening parenthesis and rewrites two provider
                // spellings.
                return status.substring(21) .replace("(", " (") .replace("o2/", "O2/") .replace("450connect", "450 Connect");
            }
        }
        return null;
    }

    private void onScanCompleted(LMHandler handler){
        // Setting COMPLETED first means any later response, including a repeated COMPLETE, matches
        // no branch.
        this.state = State.COMPLETED;

        if(this.table != null){
            applyResults(this.table);
        }

        // An empty result, including one where every entry was skipped as invalid, is reported
        // through showError, and by then the table has already been cleared and filled with
        // placeholders.
        if(this.cells.isEmpty()){
            handler.showError(R.string.lm_success_scan_b);
        }
        else{
            handler.update(h -> {
                h.showSuccess(R.string.lm_success_scan_a);
                h.setupButtons(DialogAction.OK);
            });
        }
    }

    /**
     * The first matching entry takes the new level and JSON and keeps its position, so the latest
     * report wins and the order follows when each cell was first seen.
     */
    private void insert(Cell cell){
        for(Cell it : this.cells){
            if(it.matches(cell)){
                it.json = cell.json;
                it.dbm = cell.dbm;
                return;
            }
        }
        this.cells.add(cell);
    }

    private void applyResults(UITable table){
        final MSMTableData data = table.getContext().getData();
        // Old values are cleared first so that cells missing from this scan keep no earlier
        // levels.
        data.clearValues();

        for(Cell it : this.cells){
            final String provider = LMUtil.getProviderFromMNC(it.mnc);
            data.insert(it.rat, provider, it.dbm);
        }

        // Every table slot left without a cell gets the fixed placeholder text and color.
        data.fillEmpty("k.A.", "#434b59");
        table.applyContextAndUpdateStatus();
        // buildResult may return null, which is passed on unchanged.
        LMUtil.applyResultToEventTargets(table, buildResult());
    }

    /**
     * Rebuilds a message in the shape of an MB_SCAN_REPORT indication, with id 1, the current time
     * in seconds and each cell's stored JSON, so receivers get one merged report.
     */
    private JSONObject buildResult(){
        final JSONArray cells = new JSONArray();
        for(Cell it : this.cells){
            cells.put(it.json);
        }
        final long timestamp = System.currentTimeMillis() / 1000L;

        try {
            return new JSONObject()
                    .put("id", 1)
                    .put("type", LMResponse.Type.INDICATION.key)
                    .put("name", LMResponse.Name.MB_SCAN_REPORT.key)
                    .put("params", new JSONObject()
                            .put("timestamp", timestamp)
                            .put("cells", cells)
                    );
        } catch (JSONException e) {
            return null;
        }
    }

    private enum State {
        AWAIT_IDLE,
        COLLECT_REPORTS,
        COMPLETED;
    }

    private static class Cell{
        final RAT rat;
        final int mcc;
        final int mnc;
        final String provider;
        int dbm;
        JSONObject json;

        /**
         * getInt throws JSONException for a missing or non-numeric field, and the checks after it
         * throw IllegalArgumentException; onCollectReports catches both for each entry.
         */
        Cell(JSONObject json) throws JSONException, IllegalArgumentException {
            this.json = json;
            this.dbm = json.getInt("rxLevel");
            this.mcc = json.getInt("mcc");
            this.mnc = json.getInt("mnc");

            if(this.mcc != 262){
                throw new IllegalArgumentException("unsupported network");
            }

            this.rat = RAT.parse(json.getString("rat"));
            if(this.rat == null){
                throw new IllegalArgumentException("unsupported rat");
            }

            this.provider = LMUtil.getProviderFromMNC(this.mnc);
            if(this.provider == null){
                throw new IllegalArgumentException("unknown provider");
            }
        }

        /**
         * Defines the identity of a cell for deduplication, and the level is not compared.
         */
        boolean matches(Cell other){
            return (this.mcc == other.mcc && this.mnc == other.mnc && this.rat == other.rat && this.provider.equals(other.provider));
        }

        @Override
        public String toString() {
            return ("[" + this.provider + "] [" + this.rat.key() + "] [" + LMUtil.formatDBM(this.dbm) + "]");
        }
    }
}
