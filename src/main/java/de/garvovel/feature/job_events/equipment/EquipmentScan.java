/*
 * Looks up an equipment record by serial number in a project's downloaded JSON file and copies its
 * fields into the process items of a UI field's group. start resolves the project, checks that the
 * file exists and opens the shared dialog. A SEARCH action runs find on a background thread, then
 * returns to the UI thread. There it applies a single match directly or lets the user pick one of
 * several. The parsed array is kept in static fields shared by all searches.
 */
package de.garvovel.feature.job_events.equipment;

import de.garvovel.base.gui.widget.dialog.Alert;
import de.garvovel.base.gui.widget.dialog.DialogAction;
import de.garvovel.base.gui.widget.select.SelectEntry;
import de.garvovel.base.gui.widget.select.SelectPopup;
import de.garvovel.base.sys.sync.SyncHandler;
import de.garvovel.base.sys.util.JSONUtil;
import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.context.CMode;
import de.garvovel.detail.ui.UIField;
import de.garvovel.detail.ui.util.UIUtil;
import de.garvovel.feature.job_events.process.ProcessItem;
import de.garvovel.msm2.R;
import de.garvovel.msm2.gui.detail.test.groups.events.TEquipment;
import de.garvovel.msm2.gui.dialog.MSMAlert;
import de.garvovel.msm2.util.file.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EquipmentScan {

    /**
     * One alert instance with ABORT and SEARCH actions, built once and reused for every scan.
     */
    private static final Alert ALERT = new Alert(EquipmentDialog.class, DialogAction.ABORT, DialogAction.SEARCH).setup(R.string.equipment_title, 0);

    /**
     * The last parsed file, its project and its modification time are cached. The file is read
     * again when a different project is searched or the file has changed.
     */
    private static JSONArray array;
    private static long project;
    private static long modified;

    public static void start(UIField field, JSONObject group) {

        long project;

        // In test mode the project comes from the scenario's test equipment selection instead of
        // the current project id.
        if (UIUtil.getMode() == CMode.TEST) {
            project = TEquipment.getSelectedProject(field.scenario());

        } else {
            project = UIUtil.getProjectID();
        }

        // A non-positive project ends the scan without any message.
        if (project <= 0) {
            return;
        }

        File source = EquipmentSync.getJsonFile(project);

        if (!FileUtil.exists(source)) {

            MSMAlert.showError(R.string.equipment_no_file);
            EquipmentLog.onEquipmentMissing(source);
            return;
        }

        List<ProcessItem> group_items = ProcessItem.parse(group.optJSONArray("data"));
        if (group_items == null || group_items.isEmpty()) {
            return;
        }

        // Copied into a final local because project is assigned in two branches and cannot be
        // captured by the lambda.
        final long project_id = project;

        ALERT.showForAction((dialog, action) -> {

            if (action == DialogAction.SEARCH) {

                String input = ((EquipmentDialog) dialog).getInput();

                if (Util.valid(input)) {
                    search(field, project_id, group_items, input);
                }
            }
        });
    }

    private static void search(UIField field, long project, List<ProcessItem> items, String input) {

        Alert alert = MSMAlert.showProgress(R.string.equipment_search);

        if (alert == null) {
            return;
        }

        SyncHandler.thread(() -> {

            File source = EquipmentSync.getJsonFile(project);
            List<Entry> entries = find(source, project, input);

            SyncHandler.ui(() -> {

                // If the progress alert was closed during the search, the result is dropped and
                // nothing is written.
                if (!alert.isShowing()) {
                    return;
                }

                alert.dismiss();

                if (entries.isEmpty()) {

                    MSMAlert.showError(R.string.equipment_not_found);

                } else if (entries.size() > 1) {

                    // Several records with the same serial are offered by their "typ" text, and
                    // only the chosen one is applied.
                    SelectPopup.show(Util.string(R.string.option_pick_equipment), entries, null, (entry, index) -> apply(field, items, (Entry) entry));

                } else {
                    apply(field, items, entries.get(0));
                }
            });
        });
    }

    private static void apply(UIField field, List<ProcessItem> items, Entry entry) {

        for (ProcessItem item : items) {
            // Each item's key is used as a path into the record, and the looked-up value replaces
            // the item's previous value.
            item.value = JSONUtil.getPathValue(entry.json, item.key);
        }

        ProcessItem.writeValues(items, field.scenario());
        MSMAlert.showInfo(R.string.equipment_success);
    }

    private static List<Entry> find(File source, long project, String input) {

        List<Entry> entries = new ArrayList<>(1);
        // Input that is not a number becomes -1, so it matches only records whose serial reads as
        // -1.
        long serial = Util.toLong(input, -1);

        long modified = source.lastModified();

        if (EquipmentScan.array == null || EquipmentScan.project != project || EquipmentScan.modified != modified) {
            // A failed read leaves array null, so the next search tries to read the file again.
            EquipmentScan.array = JSONUtil.readArray(source);
            EquipmentScan.project = project;
            EquipmentScan.modified = modified;
        }

        if (EquipmentScan.array != null) {

            for (int i = 0; i < EquipmentScan.array.length(); i++) {

                JSONObject json = EquipmentScan.array.optJSONObject(i);
                // Records without a non-null "typ" are skipped, because that text is the label
                // shown in the picker.
                if (json != null && json.optLong("serial") == serial && !json.isNull("typ")) {
                    entries.add(new Entry(json));
                }
            }
        }
        return entries;
    }

    private static class Entry implements SelectEntry {

        final JSONObject json;

        Entry(JSONObject json) {
            this.json = json;
        }

        @Override
        public CharSequence getText() {
            return json.optString("typ");
        }
    }
}
