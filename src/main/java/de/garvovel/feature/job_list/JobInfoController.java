/*
 * Keeps at most one pending upload error in a persisted JSON property and shows it as an info
 * dialog, no more than once per DIALOG_INTERVAL. onJobUploadFailed stores the job ID, display text
 * and code of an error with status 1 and posts showErrorDialog to the UI thread.
 * onJobUploadSuccess drops the entry when it belongs to the same job, and onResume retries a
 * display that could not happen earlier. The entries are read and written only inside synchronized
 * (PROPERTY), because both upload callbacks and UI calls reach them.
 */
package de.garvovel.feature.job_list;

import android.os.SystemClock;

import de.garvovel.base.gui.control.Controller;
import de.garvovel.base.sys.rest.RestTask;
import de.garvovel.base.sys.sync.SyncHandler;
import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.R;
import de.garvovel.msm2.db.dao.PropertyKey;
import de.garvovel.msm2.db.dao.property.JSONProperty;
import de.garvovel.msm2.db.job.Job;
import de.garvovel.msm2.db.job.JobStore;
import de.garvovel.msm2.db.job.SyncError;
import de.garvovel.msm2.gui.activity.MenuActivity;
import de.garvovel.msm2.gui.dialog.MSMAlert;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Steuerklasse für die Information von Job-Problemen, die zum Hochladen der Auftragsdaten auftreten.
 */
public class JobInfoController {
    /**
     * Intervall in dem Fehler-Meldungen nur angezeigt werden können
     */
    private static final long DIALOG_INTERVAL = 1_000 * 60 * 60 * 4;

    /**
     * The timer holds the elapsedRealtime of the last display and outlives the clearing of the
     * other keys, so throttling spans later errors.
     */
    private static final String KEY_TIMER = "timer";
    private static final String KEY_JOB_ID = "job_id";
    private static final String KEY_ERROR = "error";
    private static final String KEY_CODE = "code";

    private static final JSONProperty PROPERTY = new JSONProperty(PropertyKey.SYNC_INFO);

    public static void reset() {
        PROPERTY.unload();
    }

    /**
     * Zeigt bei Bedarf den Fehlerdialog an.
     */
    public static void onResume() {
        showErrorDialog();
    }

    /**
     * Lösct das Fehlerprotokoll, wenn ein Auftrag erfolgreich an den Sendeservice übermittelt wurde.
     * @param job Verweis auf den betroffenen Auftrag
     */
    public static void onJobUploadSuccess(final Job job) {
        synchronized (PROPERTY) {
            final JSONObject json = PROPERTY.get();

            if (json.optLong(KEY_JOB_ID) == job.id()) {
                json.remove(KEY_JOB_ID);
                json.remove(KEY_ERROR);
                json.remove(KEY_CODE);
                PROPERTY.save();
            }
        }
    }

    /**
     * Öffnet einen Dialog, wenn für einen Auftrag ein Übermittlungsfehler vorhanden
     * ist.
     * @param message Fehlermeldung des aktuellen Dienstes
     * @param job     Verweis auf den fehlerhaften Auftrag
     * @param data    Verweis auf den Sende-Dienst
     */
    public static void onJobUploadFailed(final String message, final Job job, final RestTask data) {
        // Nothing is recorded without a valid message, a positive job ID and the task.
        if (Util.valid(message) && job.id() > 0 && data != null) {
            SyncError error = SyncError.parse(message, data.getError());

            if (error == null) {
                error = SyncError.build(message, data);
            }

            if (job.updateSyncError(error)) {
                JobStore.notifyJobsUpdated();

                // Only errors with status 1 are kept for the dialog, and they replace any entry
                // left by another job.
                if (error != null && error.status == 1) {
                    synchronized (PROPERTY) {
                        final JSONObject json = PROPERTY.get();

                        try {
                            json.put(KEY_JOB_ID, job.id());
                            json.put(KEY_ERROR, error.buildDisplayMessage());
                            json.put(KEY_CODE, error.code);
                            PROPERTY.save();
                        } catch (JSONException ignore) {
                        }
                        // Runs later on the UI thread, where showErrorDialog takes the lock again.
                        SyncHandler.ui(JobInfoController::showErrorDialog);
                    }
                }
            }
        }
    }

    /**
     * Öffnet den Fehlerdialog, sofern der Zeitstempel der letzten Anzeige es zulässt.
     */
    private static void showErrorDialog() {
        synchronized (PROPERTY) {
            if (PROPERTY.get().has(KEY_ERROR)) {
                final long timer = PROPERTY.get().optLong(KEY_TIMER);

                // Shows the dialog if nothing was shown yet, if the stored time is ahead of the
                // clock (as after elapsedRealtime restarts at boot), or once 14,400,000 ms have
                // passed. For example, if the dialog was shown at 10,000,000 ms, the next chance
                // is at 24,400,000 ms.
                if (timer == 0 || timer > SystemClock.elapsedRealtime() || timer + DIALOG_INTERVAL <= SystemClock.elapsedRealtime()) {
                    final MenuActivity menu = Controller.getActivity(MenuActivity.class);

                    // Without the menu activity, or while another dialog is active, the entry
                    // stays for a later onResume.
                    if (menu != null && menu.windows.getActiveDialog() == null) {
                        final JSONObject json = PROPERTY.get();
                        final String error = json.optString(KEY_ERROR);

                        if (Util.valid(error)) {
                            // Line breaks become <br> because the text is rendered as HTML.
                            String message = Util.string(R.string.job_sync_error, json.optLong(KEY_JOB_ID), error.replace("\n", "<br>"));

                            if (json.optInt(KEY_CODE) == 500) {
                                message += Util.string(R.string.job_sync_info);
                            }
                            MSMAlert.showInfo(Util.html(message));
                        }
                        // Runs even when the stored text is empty, so each entry is consumed once
                        // and the interval restarts from now.
                        try {
                            json.put(KEY_TIMER, SystemClock.elapsedRealtime());
                            json.remove(KEY_JOB_ID);
                            json.remove(KEY_ERROR);
                            json.remove(KEY_CODE);
                            PROPERTY.save();
                        } catch (JSONException ignore) {
                        }
                    }
                }
            }
        }
    }
}
