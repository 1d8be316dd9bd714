package de.garvovel.msm2.gui.widget.job_list.data;

import de.garvovel.base.gui.widget.select.SelectEntry;
import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.app.AppSettings;
import de.garvovel.msm2.db.job.Job;
import de.garvovel.msm2.gui.widget.job_list.JobListFilter;
import de.garvovel.msm2.work.data.MSMJobInfo;
import de.garvovel.msm2.work.data.MSMProject;
import de.garvovel.msm2.work.task.job.JobListType;

import java.util.Calendar;
import java.util.Date;

/**
 * Auftragseintrag der Liste
 */
@SuppressWarnings("WeakerAccess")
public class JobListEntry implements JobListItem {
    //region -------------------- Fields --------------------
    /** Index innerhalb der Gruppe */
    public int index;
    /** Auswahl */
    private boolean selected;
    /** Der Auftrag */
    public final Job job;
    /** Vorgangs-ID */
    public final long vbsID;
    /** Markierter Auftrag? */
    public final boolean isNew;
    /** Fester Termin? */
    public final boolean isFixedTime;
    /** Heutiger Tag? */
    public final boolean isToday;
    /** Luftlinie in Metern zum angegebenen Standort  */
    public final double meters;
    /** Kunde und Addresse des Auftrags */
    public final String address;
    /** Uhrzeit des Termins */
    public final String time;
    /** Bemerkung fuer den Termin oder Hinweis, dass der Auftrag entfernt wurde */
    public final String note;
    /** Infos ueber die Termin-Verschiebung */
    public final String moved;
    /** Fehler beim Aktualisieren */
    public final String error;
    /** Erreichbarkeits-Info des Auftrags */
    public final String reach;
    /** Formatierte Distanz */
    public final String distance;
    /** Adressinformationen ausblenden, da Aggregation aktiv */
    public final boolean hideAddress;
    /** Timestamp, um Auftraege auf dem gleichen Datum zeitlich vergleichen zu koennen */
    public final long timestamp;
    /** Jahreszahl */
    public final int year;
    /** Monat */
    public final int month;
    /** Tag des Monats */
    public final int day;
    /** Sortierbarer Tagesindex aus Jahr, Monat und Tag */
    public final int dayIndex;
    /** Kurzer Wochentag */
    public final String weekday;
    /** Startdatum des Termins fuer die Suche */
    private String startDateValue;

    //endregion


    //Konstruktor
    private JobListEntry(JobListType listType, Job job, Date startDate, String time, String note, String moved, boolean isFixedNew, boolean isTimeFrame, boolean isToday, double meters) {
        // isFixedNew is stored as isNew and isTimeFrame as isFixedTime. createProductive passes
        // job.marked() and the fixed-time flag into these slots.
        this.job = job;
        this.vbsID = job.vbsID();
        this.isNew = isFixedNew;
        this.isFixedTime = isTimeFrame;
        this.isToday = isToday;
        this.meters = meters;
        this.address = JobListHelper.getAddress(job);
        this.time = time;
        this.note = note;
        this.moved = moved;
        this.error = JobListHelper.getError(listType, job);
        this.reach = job.info().getFutileReachInfo();
        this.distance = JobListHelper.getFormattedDistance(meters);
        // Whether the address is hidden is decided from the aggregation setting when the entry is
        // created. Finished lists never hide it.
        this.hideAddress = listType != JobListType.FINISHED && AppSettings.aggregationEnabled();

        // Timestamp und Datum
        if (startDate != null) {
            Calendar cal = Calendar.getInstance();
            // Year, month and day come from the default time zone. The month is 0-based, as
            // Calendar.MONTH is.
            cal.setTime(startDate);

            this.timestamp = startDate.getTime();
            this.year = cal.get(Calendar.YEAR);
            this.month = cal.get(Calendar.MONTH);
            this.day = cal.get(Calendar.DAY_OF_MONTH);
            // Example: 15 March 2024 gives 2024 * 400 + 2 * 40 + 15 = 809695.
            this.dayIndex = year * 400 + month * 40 + day;
            this.weekday = JobListHelper.getShortWeekday(cal);
        } else {
            // Undated entries have timestamp 0, so they sort before every dated entry.
            this.timestamp = 0;
            this.year = this.month = this.day = this.dayIndex = 0;
            this.weekday = null;
        }
    }

    /**
     * Erzeugt einen Listeneintrag zum Anzeigen erledigter Vorgänge
     *  @param job Vorlage
     * @param time Uhrzeit-Termin
     * @param today True, wenn Termin am heutigen Tag
     */
    public static JobListEntry createFinished(Job job, String time, boolean today) {
        // Finished entries carry no start date, so all their date fields are 0 and their weekday
        // is null.
        return new JobListEntry(JobListType.FINISHED, job, null, time, null, null, false, false, today, 0);
    }
    
    /**
     * Erzeugt einen Listeneintrag für produktive Aufträge
     *
     * @param listType   Select-Listen-Typ
     * @param job        Auftrag
     * @param start      Datum
     * @param time       Uhrzeit
     * @param note       Bemerkung
     * @param moved      Verschiebe-Info
     * @param isFixedNew Fester Termin
     * @param isToday    Heutiger Tag
     * @param meters     Entfernung in Metern
     */
    public static JobListEntry createProductive(JobListType listType, Job job, Date start, String time, String note, String moved, boolean isFixedNew, boolean isToday, double meters) {
        // The marked flag is read from the job at creation time.
        return new JobListEntry(listType, job, start, time, note, moved, job.marked(), isFixedNew, isToday, meters);
    }

    //region -------------------- Implements --------------------
    @Override
    public Type type() {
        return Type.ENTRY;
    }

    @Override
    public Job job() {
        return job;
    }

    @Override
    public boolean primary() {
        return job != null && !isSecondary();
    }

    @Override
    public boolean selected() {
        return selected;
    }

    //endregion
    
    @Override
    public void updateSelection(boolean selected) {
        this.selected = selected;
    }

    public boolean isPrimary() {
        return job != null && !isSecondary();
    }

    public boolean isSecondary() {
        // An entry with a valid moved text is the extra row for a rescheduled date.
        return job != null && Util.valid(moved);
    }
    
    /**
     * Prüft ob die Suchwörter des Filters in diesem Eintrag vorkommen darf oder nicht
     * 
     * @param filter Suchfilter
     * 
     * @return True / false
     */
    public boolean matchesSearch(JobListFilter filter) {
        // A project filter keeps only entries of that project. Any other job filter keeps only
        // today's entries.
        if (filter.hasJobFilter()) {
            SelectEntry selectEntry = filter.getJobFilter();
            
            if (selectEntry instanceof MSMProject) {
                MSMProject project = getProject();
                
                if (project == null || project.id != ((MSMProject) selectEntry).id) {
                    return false;
                }
            } else if (!isToday) {
                return false;
            }
        }
        
        // Fields are lowercased before matching but the term is not, so the caller must pass the
        // search in lowercase.
        if (filter.hasSearch()) {
            String search = filter.getSearch();
            
            // Auftragsname
            if (this.job != null) {
                if (contains(job.name(), search)) {
                    return true;
                }

                MSMJobInfo info = this.job.info();

                // Auftragsnummer
                if (info != null && contains(info.getNummer(), search)) {
                    return true;
                }
            }

            // Adresse
            if (contains(address, search)) {
                return true;
            }

            // Uhrzeit
            if (contains(time, search)) {
                return true;
            }

            // Bemerkungen
            if (contains(note, search)) {
                return true;
            }

            // Terminverschiebung
            if (contains(moved, search)) {
                return true;
            }

            // Startdatum des Termins
            if (contains(startDateValue, search)) {
                return true;
            }

            return false;
        }
        
        return true;
    }
    
    /**
     * Projekt dieser Gruppe
     * 
     * @return Projekt oder NULL
     */
    public MSMProject getProject() {
        if (this.job != null) {
            MSMJobInfo info = this.job.info();
            
            if (info != null) {
                return info.getProjekt();
            }
        }
        
        return null;
    }
    
    /**
     * Startdatum setup fuer Filter
     * 
     * @param startDate Termin-Daten
     */
    public void setupStartDate(String startDate) {
        startDateValue = startDate;
    }

    public String infoText() {
        return this.job != null ? job.infoText() : null;
    }
    
    /**
     * Suchbegriff in Suchpattern
     *
     * @param pattern Suchpattern
     * @param term Suchbegriff
     * 
     * @return TRUE wenn vorhanden
     */
    private static boolean contains(String pattern, String term) {
        // Lowercasing uses the default locale.
        return pattern != null && pattern.toLowerCase().contains(term);
    }

}
