/*
 * Detects changes of the system clock or time zone between app starts and reports them.
 * onApplicationStart compares a stored snapshot (boot count, wall time, elapsed time since boot,
 * time zone name) with the current values. Within the same boot, a drift of at least 10 minutes
 * between wall-clock time and elapsed time, or a changed zone, produces German warning texts,
 * which are saved together with the new snapshot in a local JSON file. onLoggedIn, which
 * onApplicationStart calls when a session is logged in, takes those warnings out of the file, logs
 * them to each productive job's journal and shows a toast.
 */
package de.garvovel.feature.app.interval;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import de.garvovel.base.gui.file.LocalJSON;
import de.garvovel.base.sys.util.Logger;
import de.garvovel.base.sys.util.Util;
import de.garvovel.feature.job_list.timesheet.TimesheetContext;
import de.garvovel.msm2.app.MSMApplication;
import de.garvovel.msm2.app.session.SessionManager;
import de.garvovel.msm2.db.job.JobStore;
import de.garvovel.msm2.gui.layout.type.RES;
import de.garvovel.msm2.work.rest.job.JobJournal;

import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class IntervalReceiver extends BroadcastReceiver {

    private static final Logger LOGGER = new Logger(IntervalReceiver.class);

    /**
     * The file is the only state shared between shutdown, start and login.
     */
    private static final LocalJSON FILE = new LocalJSON("interval.msm");

    /**
     * Compared against the drift after it is rounded to whole minutes.
     */
    private static final int MINIMUM_DIFFERENCE_MINUTES = 10;

    public IntervalReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            if (Intent.ACTION_SHUTDOWN.equals(intent.getAction())) {
                // On device shutdown the file is saved with null, the same call used when writing
                // fails.
                FILE.save(null);
            }
        }
    }

    public static void onApplicationStart() {
        LocalJSON file = FILE;
        // Prüfen, ob sich die Systemzeit oder die Zeitzone seit dem letzten Start (mit gleichem Bootcount) geändert hat -> evtl. Manipulation!
        JSONObject json = file.getJSON();
        // optInt gives 0 for a missing key, and getBootCount gives 0 below API 24 or on error. In
        // those cases the counts match, so the comparisons still run.
        int oldBootCount = json.optInt(Keys.LAST_BOOT_COUNT);
        int newBootCount = getBootCount();
        long oldSystemTime = json.optLong(Keys.LAST_SYSTEM_TIME);
        long oldElapsedTime = json.optLong(Keys.LAST_ELAPSED_TIME);
        long newSystemTime = System.currentTimeMillis();
        long newElapsedTime = SystemClock.elapsedRealtime();

        String oldTimezone = json.optString(Keys.LAST_TIMEZONE);
        String newTimezone = getCurrentTimezone();

        String warnSystemTime = json.optString(Keys.POST_SYSTEM_TIME);
        String warnTimezone = json.optString(Keys.POST_TIMEZONE);
        String warnToast = json.optString(Keys.POST_TOAST);

        // Elapsed time restarts at boot, so snapshots from different boots are not compared.
        // Pending warnings that were not yet reported are discarded as well.
        if (oldBootCount == newBootCount) {
            // Weicht die vergangene Systemzeit um mindestens MINIMUM_DIFFERENCE_MINUTES von der
            // vergangenen Laufzeit seit dem letzten Start ab, wurde die Systemzeit verstellt.
            if (oldSystemTime != 0 && oldElapsedTime != 0) {
                // Both zero values from a first start are excluded above, and elapsed time must
                // have moved forward.
                if (newElapsedTime > oldElapsedTime) {
                    long sysDiff = newSystemTime - oldSystemTime;
                    long difDiff = newElapsedTime - oldElapsedTime;
                    // For example, 2 h elapsed (7,200,000 ms) while the wall clock moved 3 h
                    // (10,800,000 ms) gives 3,600,000 / 60000 = 60, which reaches the threshold,
                    // so the text becomes "+60 Minuten".
                    int diff = (int)Math.round((sysDiff - difDiff) / 60000.0);
                    if (Math.abs(diff) >= MINIMUM_DIFFERENCE_MINUTES) {
                        StringBuilder buffer = new StringBuilder("\u00c4nderung der Systemzeit erkannt:");
                        // A negative diff already prints its own minus sign, so only the plus is
                        // added here.
                        buffer.append(diff > 0 ? " +" : " ");
                        buffer.append(diff);
                        buffer.append(" Minuten");
                        warnSystemTime = buffer.toString();
                        warnToast = buildToastMessage(diff);
                    }
                }
            }
            if (Util.valid(oldTimezone, newTimezone)) {
                if (Util.changed(oldTimezone, newTimezone)) {
                    StringBuilder buffer = new StringBuilder("\u00c4nderung der Zeitzone erkannt:");
                    buffer.append(" von '");
                    buffer.append(oldTimezone);
                    buffer.append("' zu '");
                    buffer.append(newTimezone);
                    buffer.append("'");
                    warnTimezone = buffer.toString();
                    // optString liefert bei fehlendem Eintrag einen Leerstring
                    if (warnToast == null || warnToast.isEmpty()) {
                        // A clock toast, whether new or still pending, takes precedence; the zone
                        // toast is only built when none exists.
                        warnToast = buildToastMessage(newTimezone);
                    }
                }
            }
        } else {
            warnSystemTime = null;
            warnTimezone = null;
            warnToast = null;
        }

        // Speichere den aktuellen Start inkl. Boot Count, Zeitzone, Systemzeit, Elapsed Time und Warnungen als Basis für den folgenden Start
        try {
            // Putting a null value removes that key in org.json, so cleared warnings are not
            // written. Warnings read at the top are saved again unchanged when nothing new is
            // found, so unreported ones survive further starts in the same boot.
            file.save(new JSONObject()
                    .put(Keys.LAST_BOOT_COUNT, newBootCount)
                    .put(Keys.LAST_TIMEZONE, newTimezone)
                    .put(Keys.LAST_SYSTEM_TIME, newSystemTime)
                    .put(Keys.LAST_ELAPSED_TIME, newElapsedTime)
                    .put(Keys.POST_SYSTEM_TIME, warnSystemTime)
                    .put(Keys.POST_TIMEZONE, warnTimezone)
                    .put(Keys.POST_TOAST, warnToast)
            );
        } catch (JSONException e) {
            // On a write failure the file is emptied, so the next start has no baseline.
            LOGGER.error("unable to write json: " + e.getMessage());
            file.save(null);
        }

        // This runs after the save because onLoggedIn reads the warnings back from the file.
        if (SessionManager.INSTANCE.isLoggedIn())
            onLoggedIn();
    }

    public static void onLoggedIn() {
        LocalJSON file = FILE;
        // Prüfen, ob es eine Manipulationswarnung zum Melden gibt
        JSONObject json = file.getJSON();
        String warnSystemTime = json.optString(Keys.POST_SYSTEM_TIME);
        String warnTimezone = json.optString(Keys.POST_TIMEZONE);
        String warnToast = json.optString(Keys.POST_TOAST);

        if (Util.valid(warnSystemTime) || Util.valid(warnTimezone) || Util.valid(warnToast)) {
            // The warnings are removed and saved before anything is reported, so a later failure
            // does not report them again.
            json = file.getJSON();
            json.remove(Keys.POST_SYSTEM_TIME);
            json.remove(Keys.POST_TIMEZONE);
            json.remove(Keys.POST_TOAST);
            file.save(json);

            if (Util.valid(warnSystemTime) || Util.valid(warnTimezone)) {
                List<Long> productiveJobIDs = JobStore.INSTANCE.getProductiveJobIDs();
                if (productiveJobIDs != null) {
                    for (Long productiveJobID : productiveJobIDs) {
                        // Every productive job gets both texts in its journal.
                        JobJournal.onLog(productiveJobID, warnTimezone);
                        JobJournal.onLog(productiveJobID, warnSystemTime);
                    }
                }
            }
            if (Util.valid(warnToast)) {
                // The newline is turned into a space for the one-line timesheet info; the toast
                // keeps it.
                TimesheetContext.INSTANCE.setTimeManipulationInfo(warnToast.replace("\n", " "));
                //noinspection ConstantConditions
                MSMApplication application = MSMApplication.instance();
                Toast toast = Toast.makeText(application, warnToast, Toast.LENGTH_LONG);
                // getView can return null, and then the toast keeps its default look.
                View view = toast.getView();
                if (view != null)
                    view.setBackground(RES.TOAST_WARNING.drawable());
                toast.show();
            }
        }
    }

    // Private

    private interface Keys {
        /**
         * LAST_* keys hold the previous start's snapshot, and POST_* keys hold warnings waiting
         * for onLoggedIn.
         */
        String LAST_BOOT_COUNT = "last_boot_count";
        String LAST_TIMEZONE = "last_timezone";
        String LAST_SYSTEM_TIME = "last_system_time";
        String LAST_ELAPSED_TIME = "last_elapsed_time";
        String POST_SYSTEM_TIME = "post_system_time";
        String POST_TIMEZONE = "post_timezone";
        String POST_TOAST = "post_toast";
    }

    private static int getBootCount() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                // Settings.Global.BOOT_COUNT exists from API 24 on, hence the version check.
                return Settings.Global.getInt(MSMApplication.instance().getContentResolver(), Settings.Global.BOOT_COUNT);
            } catch (Exception e) {
                LOGGER.error("unable to read boot count: " + e.getMessage());
            }
        }
        return 0;
    }

    /**
     * For example diff = -75 gives hours 1 and minutes 15, so the text is "- 1 Stunden, und 15
     * Minuten". diff = 60 gives "+ 1 Stunden".
     */
    private static String buildToastMessage(int diff) {
        int hours = Math.abs(diff) / 60;
        int minutes = Math.abs(diff) - hours * 60;
        StringBuilder buffer = new StringBuilder();
        buffer.append("\u00c4nderung der Systemzeit erkannt:");
        buffer.append('\n');
        buffer.append(diff > 0 ? '+' : '-');
        if (hours != 0) {
            buffer.append(' ');
            buffer.append(hours);
            buffer.append(" Stunden");
        }
        if (minutes != 0) {
            if (hours != 0)
                buffer.append(", und");
            buffer.append(' ');
            buffer.append(minutes);
            buffer.append(" Minuten");
        }
        return buffer.toString();
    }

    private static String buildToastMessage(String timezone) {
        StringBuilder buffer = new StringBuilder();
        buffer.append("\u00c4nderung der Zeitzone erkannt:");
        buffer.append('\n');
        buffer.append(timezone);
        return buffer.toString();
    }

    private static String getCurrentTimezone() {
        return getDisplayName(TimeZone.getDefault());
    }

    private static String getDisplayName(TimeZone timeZone) {
        if (timeZone != null) {
            // Uses the standard-time name and the raw offset, so daylight saving affects neither.
            StringBuilder buffer = new StringBuilder(timeZone.getDisplayName(false, TimeZone.LONG));
            int offset = timeZone.getRawOffset();
            if (offset != 0) {
                // For example 19,800,000 ms gives hours 5 and minutes 330 - 300 = 30, so "(GMT
                // +05:30)". -12,600,000 gives 3 and 30, so "-03:30". A zero offset adds no suffix.
                int hours = Math.abs(offset / 3600000);
                int minutes = Math.abs(offset / 60000) - hours * 60;
                buffer.append(" (GMT ");
                buffer.append(offset >= 0 ? '+' : '-');
                buffer.append(String.format(Locale.GERMANY, "%02d:%02d", hours, minutes));
                buffer.append(')');
            }
            return buffer.toString();
        }
        return null;
    }
}
