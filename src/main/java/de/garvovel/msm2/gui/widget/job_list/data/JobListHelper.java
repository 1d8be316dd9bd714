package de.garvovel.msm2.gui.widget.job_list.data;

import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.R;
import de.garvovel.msm2.app.MSMLanguage;
import de.garvovel.msm2.db.job.Job;
import de.garvovel.msm2.util.date.DateFormat;
import de.garvovel.msm2.util.date.SimpleDate;
import de.garvovel.msm2.work.data.MSMAddressHandler;
import de.garvovel.msm2.work.data.MSMJobDate;
import de.garvovel.msm2.work.task.job.JobListType;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Static text helpers. All texts are empty strings until setup() has run.
 */
public class JobListHelper {
    
    /** Decimal Format für die Gerundete Entfernung in Kilometern */
    private static final DecimalFormat KM_FORMAT = new DecimalFormat("#.0 km");

    /** Datumsformat */
    private static final String DATE_FORMAT = "%02d.%02d.%04d";
    /** Zeitformat */
    private static final String TIME_FORMAT = "%02d:%02d";

    /** Sprache zur Aenderungserkennung */
    private static MSMLanguage language;
    //region -------------------- strings --------------------
    private static String jobRemoved = "";
    private static String todayCap = "";
    private static String today = "";
    private static String letterTo = "";
    private static String letterUnknown = "";
    private static String movedDate = "";
    private static String movedTo = "";
    private static String movedTime = "";
    private static String timeFixToday = "";
    private static String timeFixAt = "";
    private static String clock = "";
    private static String clockExcl = "";
    private static String letterFormat = "";
    private static String editingNotReq = "";
    //endregion
    
    private static String[] weekdays = { "", "", "", "", "", "", "" };
    
    /**
     * Texts are reloaded only when the MSMLanguage instance differs by reference. Call this before
     * entries are built so their texts are current.
     */
    public static void setup() {
        MSMLanguage lang = MSMLanguage.get();
        
        // Pruefe ob geaendert
        if (language != lang) {
            language = lang;
            jobRemoved = Util.string(R.string.job_list_removed);
            todayCap = Util.string(R.string.job_list_today_cap);
            today = Util.string(R.string.job_list_today);
            letterTo = Util.string(R.string.job_list_letter_to);
            letterUnknown = Util.string(R.string.job_list_letter_unknown);
            movedDate = Util.string(R.string.job_list_moved_date);
            movedTo = Util.string(R.string.job_list_moved_to);
            movedTime = Util.string(R.string.job_list_moved_time);
            timeFixToday = Util.string(R.string.job_list_time_fix_today);
            timeFixAt = Util.string(R.string.job_list_time_fix_at);
            clock = Util.string(R.string.job_list_clock);
            clockExcl = Util.string(R.string.job_list_clock_excl);
            letterFormat = Util.string(R.string.job_list_letter_format);
            editingNotReq = Util.string(R.string.editing_not_required);

            // The weekday array is indexed 0 = Sunday to 6 = Saturday.
            weekdays = Util.stringArray(R.array.weekdays_short);
        }
    }
    
    /**
     * Ermittelt die Addresse des Auftrags (Kundenname und Ort)
     * 
     * @param job Auftrag
     * 
     * @return Adresse
     */
    public static String getAddress(Job job) {
        // The result is "name, place", just one of the two, or an empty string; it is never null.
        StringBuilder address = new StringBuilder(64);
        MSMAddressHandler handler = job.info().getAddressHandler();
        String name = handler.objectContact;
        String ort = handler.objectAddress;
    
        if (Util.valid(name)) {
            address.append(name);
        }
        
        if (Util.valid(ort)) {
            if (address.length() > 0) {
                address.append(", ");
            }
            
            address.append(ort);
        }
        
        return address.toString();
    }
    
    /**
     * Die Bemerkung des Auftrags (Terminbemerkung oder Hinweis, dass der Auftrag entfernt wurde)
     * 
     * @param job Auftragsvorlage
     * 
     * @return Bemerkungen
     */
    public static String getNote(Job job) {
        // Hinweis, wenn Auftrag entfernt wurde
        if (job.hasRemovalTimestamp()) {
            // A removed job shows the removal text in place of its appointment note.
            return jobRemoved;
        }

        // Terminbemerkung
        String zusatz = job.info().getTerminBemerkung();

        if (zusatz != null) {
            zusatz = zusatz.trim();
        }

        // A note that is not valid after trimming is returned as null.
        if (!Util.valid(zusatz)) {
            zusatz = null;
        }
        
        return zusatz;
    }
    
    /**
     * Erzeugt Titel
     * 
     * @param listType Auftragslisten-Typ
     * @param today Aktuelles Datum
     * @param weekday Wochentag für Titel
     * @param year Jahr
     * @param month Monat
     * @param day Tag im Monat
     * 
     * @return Listentitel
     */
    public static String buildTitle(JobListType listType, SimpleDate today, String weekday, int year, int month, int day) {
        // The month is 0-based. Example: "Mo", 2024, month 5, day 3 gives "Mo 03.06.2024".
        // OVERVIEW adds the today prefix on the current day, and STORED always adds the letter
        // prefix.
        String date = getDate(day, month, year);
    
        if (Util.valid(weekday)) {
            date = weekday + " " + date;
        }
    
        if (listType == JobListType.OVERVIEW) {
            if (isToday(today, year, month, day)) {
                return JobListHelper.todayCap + date;
            }
        } else if (listType == JobListType.STORED) {
            return letterTo + date;
        }
    
        return date;
    }
    
    /**
     * Gibt den unbekannten String für den Listentyp zurück
     * 
     * @param listType Auftragslistentyp
     * 
     * @return Listen-Typ für unbekanntes Datum oder NULL
     */
    public static String buildUnknownTitle(JobListType listType) {
        if (listType == JobListType.STORED) {
            return letterUnknown;
        }
        
        return null;
    }
    
    /**
     * Erzeugt die Bemerkungen für die Termin-Verschiebungen
     * 
     * @param jobDate Start- und Endzeit
     * 
     * @return Verschiebe-Info-Text
     */
    public static String buildMoved(MSMJobDate jobDate) {
        // Text fuer Terminverschiebungen
        String moved = movedDate + getDate(jobDate.start) + " " + buildTime(jobDate.start);
    
        // The end time is appended only when the date has an end.
        if (jobDate.end != null) {
            moved += movedTo + buildTime(jobDate.end);
        }
    
        moved += movedTime;
        
        return moved;
    }
    
    public static String buildTime(MSMJobDate jobDate, boolean showDate, boolean isTimeFrameToday) {
        // This overload is never fixed and passes a 0/0 time frame, which suppresses the frame
        // text.
        return buildTime(jobDate.start, showDate, false, isTimeFrameToday, 0, 0);
    }
    
    public static String buildTime(MSMJobDate jobDate, boolean showDate, boolean fixedTime, boolean isTimeFrameToday, long timeFrameStart, long timeFrameEnd) {
        return buildTime(jobDate.start, showDate, fixedTime, isTimeFrameToday, timeFrameStart, timeFrameEnd);
    }

    /**
     * Today's times get the today prefix and no date. Other days get the date on its own line
     * above the time when isDateDisplayed is set.
     */
    private static String buildTime(Date time, boolean isDateDisplayed, boolean isFixedTime, boolean isToday, long timeFrameStart, long timeFrameEnd) {
        String jobTime = DateFormat.TIME_SHORT.format(time);
        String termin;
        
        if (isToday) {
            if (isFixedTime) {
                termin = timeFixToday + jobTime + clockExcl;
            } else {
                termin = today + jobTime + clock;
            }
        } else {
            if (isFixedTime) {
                termin = timeFixAt + jobTime + clockExcl;
            } else {
                termin = jobTime + clock;
            }
            
            if (isDateDisplayed) {
                termin = DateFormat.JOB_LIST_DATE.format(time) + "\n" + termin;
            }
        }
        
        // Zeitangaben
        if (timeFrameStart > 0 && timeFrameEnd >= timeFrameStart) {
            // The frame is added only when start > 0 and end >= start. Its values are seconds
            // since midnight; example 28800/34200 gives "08:00" and "09:30". Fixed times put the
            // frame on a new line, others after a space.
            char newline = isFixedTime ? '\n' : ' ';
            
            termin += newline + String.format(letterFormat, buildTime(timeFrameStart), buildTime(timeFrameEnd));
        }
        
        return termin;
    }

    public static boolean isToday(SimpleDate today, Date day) {
        // Uses the default time zone, matching how JobListEntry splits dates.
        Calendar calendar = Calendar.getInstance();
        
        calendar.setTime(day);
        
        return today.equals(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }
    
    /**
     * Prüft ob der Tag, Monat und Jahr mit dem aktuellen Tag übereinstimmen
     * 
     * @param today Aktuelles Datum
     * @param year Jahreszahl
     * @param month Monat
     * @param day Tag im Monat
     * 
     * @return True wenn gleicher Tag
     */
    public static boolean isToday(SimpleDate today, int year, int month, int day) {
        return today.equals(year, month, day);
    }
    
    public static String getDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        
        calendar.setTime(date);
        
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
    
        return getDate(day, month, year);
    }
    
    public static String getDate(int day, int month, int year) {
        // The 0-based Calendar month gets +1 for display. Example: day 3, month 5, year 2024 gives
        // "03.06.2024".
        return String.format(Locale.GERMANY, DATE_FORMAT, day, month+1, year);
    }
    
    public static String buildTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        
        calendar.setTime(date);
        
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minutes = calendar.get(Calendar.MINUTE);
        
        return buildTime(hour, minutes);
    }
    
    public static String buildTime(long timeInSeconds) {
        // Hours do not wrap at 24: 90000 s gives "25:00".
        int hours = (int) (timeInSeconds / 3600);
        int minutes = (int) (timeInSeconds % 3600 / 60);
        
        return buildTime(hours, minutes);
    }

    private static String buildTime(int hours, int minutes) {
        return String.format(Locale.GERMANY, TIME_FORMAT, hours, minutes);
    }
    
    /**
     * Ermittelt den kurzen Wochentag
     * 
     * @param cal Kalender
     * 
     * @return Kurzer Wochentag
     */
    public static String getShortWeekday(Calendar cal) {
        // DAY_OF_WEEK runs from 1 = Sunday to 7 = Saturday; subtracting 1 gives the array index 0
        // to 6.
        return getShortWeekday(cal.get(Calendar.DAY_OF_WEEK) - 1);
    }
    
    /**
     * Ermittelt den kurzen Wochentag
     * 
     * @param day Tag (0 = Sonntag, 6 = Samstag)
     * 
     * @return Kurzer Wochentag
     */
    public static String getShortWeekday(int day) {
        // An index out of range gives an empty string, as does any day before setup() has run.
        if (day >= 0 && day < weekdays.length) {
            return weekdays[day];
        }

        return "";
    }
    
    /**
     * Gibt den Fehler für den Auftrag oder NULL, wenn kein Fehler vorhanden ist
     *
     * @param listType Auftragslisten-Typ, für welchen statt des Fehlers der Bearbeitungssperre-Text angezeigt wird
     * @param job Auftrag
     *
     * @return Fehler oder NULL
     */
    public static String getError(JobListType listType, Job job) {
        String error = null;
    
        // Finished lists show the last sync error. Other lists show the block text for blocked
        // jobs and otherwise null.
        if (listType == JobListType.FINISHED) {
            error = job.lastSyncError();
        } else if (job.blocked()) {
            // Auftrag ist gesperrt
            error = editingNotReq;
            String blockReason = job.blockReason();
    
            if (Util.valid(blockReason)) {
                error += ": " + blockReason;
            }
        }
    
        return error;
    }
    
    /**
     * Erzeugt die formatierte Distanzangabe
     * 
     * @param meters Entfernung in Metern
     * 
     * @return Formatierter String oder NULL
     */
    public static String getFormattedDistance(double meters) {
        // Zero or negative distances give null.
        if (meters > 0) {
            // Bis 1000 m
            if (meters < 1000) {
                // This truncates to 10 m steps rather than rounding: 987 m gives "980 m" and 5 m
                // gives "0 m".
                int distance = 10 * ((int) (meters / 10)); // in 10 m abschnitten
    
                return distance + " m";
            }
    
            // Example: 1234 m gives 1.2 km, with the default locale's decimal separator.
            return KM_FORMAT.format(meters / 1000);
        }
        
        return null;
    }
}
