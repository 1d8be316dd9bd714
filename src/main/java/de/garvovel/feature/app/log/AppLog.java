/*
 * Keeps one in-memory JSON log of timestamped entries that is switched on and off by a selectable
 * mode. Job hooks and other callers append entries through insert, which creates the "entries"
 * array on first use. Changing the mode or calling reset drops the collected entries and the last
 * job name. send exports the current JSON and opens a mail intent with the file. The JSON and name
 * are written under the instance lock, while mode is volatile so it can be checked before taking
 * the lock.
 */
package de.garvovel.feature.app.log;

import de.garvovel.base.gui.widget.select.SelectEntry;
import de.garvovel.base.sys.sync.SyncHandler;
import de.garvovel.detail.debug.UIDebugUtil;
import de.garvovel.feature.job_events.equipment.EquipmentLog;
import de.garvovel.msm2.db.job.Job;
import de.garvovel.msm2.util.IntentUtil;
import de.garvovel.msm2.util.date.DateFormat;

import java.io.File;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppLog {

    /**
     * Shared instance used by the settings page and the job hooks.
     */
    public static final AppLog INSTANCE = new AppLog();

    /**
     * Volatile so the checks made outside the lock see the latest mode; starting as DISABLED means
     * nothing is recorded until a mode is chosen.
     */
    private volatile Mode mode = Mode.DISABLED;
    /**
     * Created lazily by insert as an object holding one "entries" array; null means no entries,
     * which count reports as 0.
     */
    private JSONObject json;
    private String name;

    public Mode mode() {
        return mode;
    }

    public void mode(int ordinal) {
        // Out-of-range ordinals such as -1 or 3 (there are three modes) are ignored and leave the
        // mode unchanged.
        if (ordinal >= 0 && ordinal < Mode.values().length) {
            Mode newMode = Mode.values()[ordinal];
            synchronized (this) {
                // Only a real change clears the entries and name, so reselecting the current mode
                // keeps what was logged.
                if (mode != newMode) {
                    mode = newMode;
                    json = null;
                    name = null;

                    if (newMode == Mode.EQUIPMENT) {
                        EquipmentLog.generate();
                    }
                }
            }
        }
    }

    public void reset() {
        // When disabled there is nothing to clear, because switching to DISABLED already cleared
        // the state and insert adds nothing in that mode.
        if (mode != Mode.DISABLED) {
            synchronized (this) {
                json = null;
                name = null;
            }
        }
    }

    public String name() {
        return name;
    }

    /**
     * Returns the size of the entries array, or 0 when disabled or when nothing has been logged
     * since the last clear.
     */
    public int count() {
        if (mode != Mode.DISABLED) {
            synchronized (this) {
                if (json != null) {
                    JSONArray entries = json.optJSONArray(Keys.ENTRIES);
                    if (entries != null) {
                        return entries.length();
                    }
                }
            }
        }
        return 0;
    }

    public void send() {
        SyncHandler.thread(() -> {
            // The lock is held during export so that no insert can change the JSON while it is
            // being written to the file.
            synchronized (this) {
                if (mode != Mode.DISABLED) {
                    if (json != null) {
                        File file = UIDebugUtil.exportJSON(json);
                        // A null file means the export produced nothing, so no mail is started.
                        if (file != null) {
                            SyncHandler.ui(() -> IntentUtil.startMailIntent(
                                    file,
                                    "MSM 2.0 App Log [" + mode + "]",
                                    "App Version: 2304251545",
                                    "support@company.example"
                            ));
                        }
                    }
                }
            }
        });
    }

    public void onJobStarted(Job job) {
        if (mode != Mode.DISABLED) {
            synchronized (this) {
                // Stored so the settings note can show the last job.
                name = job.name();

                // In EQUIPMENT mode entries keep accumulating across jobs; the other modes start a
                // fresh log per job.
                if (mode != Mode.EQUIPMENT) {
                    json = null;
                }
            }
            // insert takes the lock itself; the lambda's json parameter is the new entry object,
            // not the field.
            insert(json -> insertJobInfo(json, job), "JOB STARTED");
        }
    }

    public void onDemoScenarioStarted() {
        if (mode != Mode.DISABLED) {
            synchronized (this) {
                name = "Demo-Szenario";

                if (mode != Mode.EQUIPMENT) {
                    json = null;
                }
            }
            insert("DEMO SCENARIO STARTED");
        }
    }

    public void onJobFinished(Job job) {
        if (mode != Mode.DISABLED) {
            // Finish entries are appended to the current log without clearing it.
            insert(json -> insertJobInfo(json, job), "JOB FINISHED");
        }
    }

    /**
     * Example: job 5 in project 131 with VBS 7, KGG 2 and status X yields "[ID: 5] [P: 131] [VBS:
     * 7] [KGG: 2] [STATUS: X]".
     */
    public void insertJobInfo(JSONObject json, Job job) throws JSONException {
        json.put(Keys.JOB, String.format(
                Locale.GERMAN, "[ID: %d] [P: %d] [VBS: %d] [KGG: %d] [STATUS: %s]",
                job.jobID(), job.projectID(), job.info().vbsID(), job.kggID(), job.status()
        ));
    }

    public void insert(String info) {
        insert(null, info);
    }

    /**
     * The mode is rechecked under the lock because callers tested it without holding the lock.
     * Each entry gets "time", an optional "info" and whatever the builder adds.
     */
    public void insert(Builder builder, String info) {
        synchronized (this) {
            if (mode != Mode.DISABLED) {
                try {
                    JSONObject json = new JSONObject();
                    json.put(Keys.TIME, DateFormat.GERMAN_DATETIME.current());
                    if (info != null) {
                        json.put(Keys.INFO, info);
                    }
                    if (builder != null) {
                        builder.build(json);
                    }

                    // The container is rebuilt on the first entry after a mode change, reset or
                    // job start cleared it.
                    if (this.json == null) {
                        this.json = new JSONObject();
                        this.json.put(Keys.ENTRIES, new JSONArray());
                    }
                    // Appending happens only after the builder has finished, so a JSONException
                    // from the builder drops the whole entry.
                    this.json
                            .getJSONArray(Keys.ENTRIES)
                            .put(json);
                } catch (JSONException exception) {
                }
            }
        }
    }

    /**
     * Callback that adds fields to a new entry before it is appended.
     */
    public interface Builder {
        void build(JSONObject json) throws JSONException;
    }

    /**
     * mode(int) maps a selection index to values(), so the declaration order must match the
     * dropdown order; getID returns the constant name.
     */
    public enum Mode implements SelectEntry {
        DISABLED,
        LEVEL_METER,
        EQUIPMENT;

        @Override
        public String getID() {
            return name();
        }

        @Override
        public CharSequence getText() {
            if (this == LEVEL_METER) {
                return "Level Meter";
            }
            if (this == EQUIPMENT) {
                return "Equipment";
            }
            return "Deaktiviert";
        }
    }

    /**
     * Field names used in the log JSON.
     */
    public interface Keys {
        String TIME = "time";
        String INFO = "info";
        String JOB = "job";
        String DATA = "data";

        String ENTRIES = "entries";
    }
}
