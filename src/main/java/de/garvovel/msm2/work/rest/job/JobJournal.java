/*
 * Writes journal entries for a job into the local job log. Each public method maps one event in a
 * job's life, such as start, page change, upload result or deletion, to a fixed German message. It
 * passes the message to JobLogDao, with or without an attached data object. The entries are only
 * stored here; JobJournalHandle later reads them from JobLogDao and sends them.
 */
package de.garvovel.msm2.work.rest.job;

import com.lorvinia.jsonodm.odm.ODMObject;

import de.garvovel.base.sys.rest.RestTask;
import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.context.image.CImage;
import de.garvovel.feature.job.metering.MeteringApplication;
import de.garvovel.msm2.db.job.JobLogDao;
import de.garvovel.msm2.work.data.MSMGroup;
import de.garvovel.msm2.work.data.MSMJobInfo;
import de.garvovel.msm2.work.data.MSMScenarioData;
import de.garvovel.msm2.work.rest.MSMError;

import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;

/**
 * All members are static and the class holds no state.
 */
public final class JobJournal
{
    // region public methods

    public static void onLog(final long jobID, final String message)
    {
        // Only this entry point filters the job ID: a negative ID or a message rejected by
        // Util.valid is dropped, while the other methods pass any jobID on.
        if (jobID >= 0 && Util.valid(message))
            log(jobID, message);
    }

    public static void startJob(final long jobID, final MSMScenarioData scenarioData)
    {
        // The scenario data is stored with the message as the entry's data object.
        log(jobID, "Bearbeitung gestartet.", scenarioData);
    }

    public static void restartJob(final long jobID)
    {
        log(jobID, "Auftrag zurückgeholt.");
    }

    public static void abortJob(final long jobID)
    {
        log(jobID, "Bearbeitung abgebrochen.");
    }

    public static void futileReach(final long jobID, final int attempt, final String address)
    {
        // attempt is written as given, so attempt 2 produces a message starting with "2.".
        log(jobID, String.format(Locale.GERMAN, "%d. vergebliche Anfahrt verbucht: %s", attempt, address));
    }

    public static void handBack(final long jobID)
    {
        log(jobID, "Zur Auftragsplanung zurückgeben.");
    }

    public static void addImage(final long jobID)
    {
        log(jobID, "Bild hinzufügen.");
    }

    public static void imageAdded(final long jobID, final String name)
    {
        // A name rejected by Util.valid writes no entry.
        if (Util.valid(name))
            log(jobID, String.format("Bild hinzugefügt: %s", name));
    }

    public static void imageDeleted(final long jobID, final String name)
    {
        if (Util.valid(name))
            log(jobID, String.format("Bild gelöscht: %s", name));
    }

    public static void startMetering(final long jobID, final MeteringApplication selectedApp)
    {
        // A null app writes nothing; otherwise the message names its id followed by its package
        // name in parentheses.
        if (selectedApp != null)
            log(jobID, String.format("Messung gestartet: %s", selectedApp.id + " (" + selectedApp.packageName + ")"));
    }

    public static void finishedAt(final long jobID, final String timestamp)
    {
        if (Util.valid(timestamp))
            log(jobID, String.format("Bearbeitet am: %s", timestamp));
    }

    public static void cantSetFinishedAt(final long jobID)
    {
        log(jobID, "Bearbeitet am konnte nicht gesetzt werden");
    }

    public static void changeValidPage(final long jobID, final int oldPage, final int newPage, final MSMGroup group)
    {
        // Page indexes are zero-based and shown one-based, e.g. oldPage 0 and newPage 2 log "1 ->
        // 3"; the group is attached as data.
        log(jobID, String.format(Locale.GERMAN, "Seitenwechsel: %d -> %d.", oldPage + 1, newPage + 1), group);
    }

    public static void changeInvalidPage(final long jobID, final int oldPage, final int newPage, final MSMGroup group)
    {
        // Same format as changeValidPage, plus a suffix marking the page as incomplete.
        log(jobID, String.format(Locale.GERMAN, "Seitenwechsel: %d -> %d. (unvollständig)", oldPage + 1, newPage + 1), group);
    }

    public static void finishValidJob(final long jobID)
    {
        log(jobID, "Auftrag abgeschlossen.");
    }

    public static void finishInvalidJob(final long jobID)
    {
        log(jobID, "Auftrag abgeschlossen (unvollständig).");
    }

    public static void scenarioPostSuccess(final long jobID)
    {
        log(jobID, "Szenario erfolgreich hochgeladen.");
    }

    public static void scenarioPostFailed(final long jobID, final String code)
    {
        log(jobID, String.format("Szenario konnte nicht hochgeladen werden: %s", code));
    }

    public static void filePostSuccess(final long jobID, final CImage file)
    {
        // file must not be null, since its announcement name is read directly.
        log(jobID, String.format(Locale.GERMAN, "Datei erfolgreich hochgeladen: %s", file.getAnnouncementName()));
    }

    public static void filePostSuccess(final long jobID, final long index, final String key)
    {
        log(jobID, String.format(Locale.GERMAN, "[%d] Datei erfolgreich hochgeladen: %s", index, key));
    }

    public static void filePostFailed(final long jobID, final CImage file, final RestTask task)
    {
        // The error part comes from getError, so it always appears in brackets.
        log(jobID, String.format(Locale.GERMAN, "Datei konnte nicht hochgeladen werden: %s %s", file.getAnnouncementName(), getError(task)));
    }

    public static void filePostFailed(final long jobID, final long index, final String key, final RestTask task)
    {
        log(jobID, String.format(Locale.GERMAN, "[%d] Datei konnte nicht hochgeladen werden: %s %s", index, key, getError(task)));
    }

    public static void fileUnknown(final long jobID, final CImage file, final RestTask task)
    {
        log(jobID, String.format(Locale.GERMAN, "Datei existiert nicht: %s %s", file.getAnnouncementName(), getError(task)));
    }

    public static void fileUnknown(final long jobID, final long index, final String key, final RestTask task)
    {
        log(jobID, String.format(Locale.GERMAN, "[%d] Datei existiert nicht: %s %s", index, key, getError(task)));
    }

    public static void handBackSuccess(final long jobID)
    {
        log(jobID, "Auftrag erfolgreich zurückgegeben.");
    }

    public static void handBackFailed(final long jobID)
    {
        log(jobID, "Auftragsrückgabe fehlgeschlagen.");
    }

    public static void jobPostSuccess(final long jobID)
    {
        log(jobID, "Auftrag erfolgreich hochgeladen.");
    }

    public static void jobPostFailed(final long jobID, final String code)
    {
        log(jobID, "Auftrag konnte nicht hochgeladen werden. " + code);
    }

    public static void announceFiles(final long jobID, final JSONArray keys)
    {
        // A null array is logged as the text "null".
        log(jobID, String.format(Locale.GERMAN, "Bilder ankündigen: %s", Objects.requireNonNullElse(keys, "null")));
    }

    public static void jobUpdated(final long jobID, final MSMJobInfo info)
    {
        // The job info is attached as data; JobGetHandle calls this after it has updated an
        // existing job.
        log(jobID, "Auftrag wurde aktualisiert.", info);
    }

    public static void jobUnassigned(final long jobID)
    {
        log(jobID, "Auftrag nicht mehr zugewiesen.");
    }

    public static void jobDeletedByPing(final long jobID)
    {
        log(jobID, "Der Auftrag wurde auf Anforderung der API vom Gerät entfernt. (PING)");
    }

    public static void jobDelete(final long jobID, final MSMScenarioData scenarioData)
    {
        log(jobID, "Auftrag wird gelöscht.", scenarioData);
    }

    public static void futileReachImageDoesNotExist(final long jobID, final String filename)
    {
        // Only a null filename is skipped; an empty one is still logged.
        if (filename != null)
            log(jobID, String.format("Das Bild zur vergeblichen Anfahrt konnte nicht hochgeladen werden da es nicht mehr existiert: %s", filename));
    }

    // endregion public methods

    // region private methods

    private static void log(final long jobID, final String message)
    {
        JobLogDao.INSTANCE.insert(jobID, message);
    }

    private static void log(final long jobID, final String message, final ODMObject data)
    {
        // The object is stored as the entry's data; the scenario data, group and job info callers
        // all go through this overload.
        JobLogDao.INSTANCE.insert(jobID, message, data);
    }

    private static String getError(final RestTask task)
    {
        // Turns the task's error into one bracketed token: no message gives "[code: 404]" for a
        // 404 response, "timeout" becomes "[timeout]", and text already starting with "[" is kept
        // as is.
        String error = MSMError.buildMessage(task);
        if (error == null || error.isEmpty())
            error = "[code: " + task.code() + "]";
        else if (!error.startsWith("["))
            error = "[" + error + "]";
        return error;
    }

    // endregion private methods
}
