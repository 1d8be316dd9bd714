package de.garvovel.msm2.gui.widget.job_list.data;

import android.location.Location;

import de.garvovel.msm2.app.AppSettings;
import de.garvovel.msm2.db.job.Job;
import de.garvovel.msm2.db.job.JobStore;
import de.garvovel.msm2.util.date.SimpleDate;
import de.garvovel.msm2.work.data.MSMJobDate;
import de.garvovel.msm2.work.data.MSMJobInfo;
import de.garvovel.msm2.work.task.job.JobListType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Builds the rows for the job list widget. There is one shared instance, and it reuses its entries
 * buffer, so calls to build must not overlap.
 */
public class JobListBuilder {

    /** Maximale Alter (10 Minuten) den Standorts in Millisekunden */
    private static final long MAX_LOCATION_AGE = 10 * 60 * 1000L;
    /** Einzige Instanz */
    public static final JobListBuilder INSTANCE = new JobListBuilder();
    /** Leerer Rückgabewert */
    private static final List<JobListItem> EMPTY = new ArrayList<>();
    /** Letzter bekannter Standort */
    private Location location;
    /** Aufträge als Liste */
    private final List<JobListEntry> entries = new ArrayList<>(64);

    /**
     * Locations are compared by reference, not by coordinates. Only a different object triggers
     * notifyJobsUpdated, so the lists are rebuilt with new distances.
     */
    public void setLocation(Location location) {
        if (this.location != location) {
            this.location = location;
            JobStore.notifyJobsUpdated();
        }
    }

    /**
     * Erstellt die komplette Anzeigeliste aus den Aufträgen
     *
     * @param jobs   Liste der Aufträge
     * @param type   Listen-Typ
     * @return Anzeigeliste
     */
    public List<JobListItem> build(List<Job> jobs, JobListType type) {
        if (jobs == null || jobs.isEmpty()) {
            // Every empty result is this same shared list, so callers must not modify it.
            return EMPTY;
        }

        // A location older than MAX_LOCATION_AGE (600,000 ms) is dropped for this build and all
        // later ones. After that every distance stays 0.
        if (location != null) {
            // Standort-Daten nach 10 Minuten ungültig
            if (System.currentTimeMillis() > location.getTime() + MAX_LOCATION_AGE) {
                location = null;
            }
        }

        // Finished jobs get no titles and no sorting; they keep the order of the input list.
        if (type == JobListType.FINISHED) {
            return getFinishedJobs(jobs);
        }
        
        boolean aggregation = AppSettings.aggregationEnabled();
        // Rescheduled dates are never shown while aggregation is on.
        boolean rescheduling = AppSettings.showRescheduledJobs() && !aggregation;
        SimpleDate today = SimpleDate.today();
        
        // The setup methods drain entries while building, so the buffer is empty again after each
        // build.
        entries.clear();
        
        for (Job job : jobs) {
            setupJobGroups(job, location, today, aggregation, rescheduling, type);
        }

        // Titel, wenn Aggregation, setzen
        if (aggregation) {
            return setupAggregatedJobs(today, type);
        }

        // Ohne Überschriften-/Ort-Aggregation
        return setupGroupJobs(today, type);
    }

    /**
     * Baut die Liste erledigter Aufträge
     * 
     * @param jobs Aufträge
     * 
     * @return Anzeigeliste
     */
    private List<JobListItem> getFinishedJobs(List<Job> jobs) {
        // There are no titles in this list, so index simply runs from 0 to n-1 over all jobs.
        List<JobListItem> items = new ArrayList<>(jobs.size());
        
        boolean aggregation = AppSettings.aggregationEnabled();
        SimpleDate today = SimpleDate.today();
        int groupIndex = 0;
        
        for (Job job : jobs) {
            MSMJobDate date = job.currentDate();
            String time = null;
            boolean todayJob = false;
            
            if (date != null) {
                todayJob = JobListHelper.isToday(today, date.start);
                time = JobListHelper.buildTime(date, aggregation, todayJob);
            }
            
            JobListEntry item = JobListEntry.createFinished(job, time, todayJob);
            item.index = groupIndex;
            
            items.add(item);
            groupIndex += 1;
        }
        
        return items;
    }
    
    /**
     * Erstellt einen Eintrag für den Auftrag und, in der Übersicht mit angezeigten Verschiebungen,
     * für die weiteren Monteurstermine im Auftrag.
     *
     * @param job Auftrag
     * @param location Standort
     * @param today Aktuelles Datum
     * @param aggregation Aggregation
     * @param rescheduling Verschobene Termine anzeigen
     * @param type Auftragstyp
     *
     * @see #setupAggregatedJobs
     * @see #setupGroupJobs
     */
    private void setupJobGroups(Job job, Location location, SimpleDate today, boolean aggregation, boolean rescheduling, JobListType type) {
        MSMJobInfo info = job.info();
        MSMJobDate currentDate = job.currentDate();
        MSMJobDate[] monteurTermine = info.getTermine();
        // A job with no appointment dates or no current date gets one entry. Only STORED gives it
        // a date (the letter time), so otherwise its year, month and day are 0.
        boolean noTermin = monteurTermine == null || monteurTermine.length == 0 || currentDate == null;

        if (!noTermin) {
            boolean timeFrame = type == JobListType.OVERVIEW;
            long timeFrameStart = info.getTimeFrameStart();
            long timeFrameEnd = info.getTimeFrameEnd();
            boolean fixedTime = info.isTerminFix();
            // 28,800,000 ms is 8 hours.
            long time = System.currentTimeMillis() - 28800000L;
            
            // This runs before createProductive reads job.marked(), so an expired mark is already
            // cleared for this entry.
            if (job.marked() && job.created() < time) {
                // Markierter Auftrag darf nur angezeigt werden, wenn er noch nicht älter als 8h ist
                job.invalidateMark();
            }
            
            boolean today1 = JobListHelper.isToday(today, currentDate.start);
            String time1 = timeFrame ? JobListHelper.getNote(job) : null;
            String info1 = timeFrame ? JobListHelper.buildTime(currentDate, aggregation, fixedTime, today1, timeFrameStart, timeFrameEnd) : null;
            
            entries.add(JobListEntry.createProductive(type, job, currentDate.start, info1, time1, null, fixedTime, today1, 0));
            
            // Verschobene Termine
            if (timeFrame && rescheduling && monteurTermine != null && monteurTermine.length > 1) {
                String moved = JobListHelper.buildMoved(currentDate);
                
                for (MSMJobDate gt : monteurTermine) {
                    if (gt != null && gt.start != null && !gt.current()) {
                        entries.add(JobListEntry.createProductive(type, job, gt.start, null, null, moved, fixedTime, false, 0));
                    }
                }
            }
        } else {
            String address = JobListHelper.getNote(job);
            Date time = null;
            double meters = 0;
            
            // Only STORED entries get a date and a distance; for other types the start date is
            // null.
            if (type == JobListType.STORED) {
                time = info.getAnschreibenZeit();
                
                if (location != null) {
                    meters = info.calculateDistance(location);
                }
            }
            
            entries.add(JobListEntry.createProductive(type, job, time, null, address, null, false, false, meters));
        }
    }

    /**
     * Erzeugt aus dem Aggregat die Anzeige-Liste
     * 
     * @param today Aktuelles Datum
     * @param type Auftragslisten-Typ
     * 
     * @return Sortierte Liste der Anzeigeobjekte
     */
    private List<JobListItem> setupAggregatedJobs(SimpleDate today, JobListType type) {
        List<JobListItem> items = new ArrayList<>(entries.size());
        // A title is added whenever the vbsID differs from the previous entry's.
        long lastVbsID = 0;
        
        // loop is the starting size. Each pass removes one entry, so the loop drains entries
        // completely.
        for (int i = 0, loop = entries.size(); i < loop; i++) {
            JobListEntry item = removeAggregated(lastVbsID);
            
            if (item != null) {
                if (item.vbsID != lastVbsID) {
                    // The group title uses the date and address of the entry picked first for that
                    // vbsID.
                    String title = JobListHelper.buildTitle(type, today, item.weekday, item.year, item.month, item.day);
                    
                    items.add(new JobListTitle(title + ": " + item.address));
                }
                
                items.add(item);
                lastVbsID = item.vbsID;
            }
        }
        
        return items;
    }

    /**
     * Erzeugt aus dem Aggregat die Anzeige-Liste
     * 
     * @param today Aktuelles Datum
     * @param type Auftragslisten-Typ
     * 
     * @return Sortierte Liste der Anzeigeobjekte
     */
    private List<JobListItem> setupGroupJobs(SimpleDate today, JobListType type) {
        List<JobListItem> items = new ArrayList<>(entries.size());

        // Entries are taken out one at a time by removeBestEntry, so the output is sorted by
        // repeated selection.
        JobListEntry jobGroup = removeBestEntry();
        int year = 0;
        int month = 0;
        int day = 0;
        int item = 0;
        String date = null;
        
        while (jobGroup != null) {
            // A title is added whenever the day changes. The first dated entry always gets one,
            // because the start values are 0.
            if (jobGroup.year != year || jobGroup.month != month || jobGroup.day != day) {
                date = JobListHelper.getDate(jobGroup.day, jobGroup.month, jobGroup.year);

                String title = JobListHelper.buildTitle(type, today, jobGroup.weekday, jobGroup.year, jobGroup.month, jobGroup.day);
                
                items.add(new JobListTitle(title));
                item = 0;
            } else if (items.isEmpty() && jobGroup.year == 0 && jobGroup.month == 0 && jobGroup.day == 0) {
                String title = JobListHelper.buildUnknownTitle(type);
                
                if (title != null) {
                    items.add(new JobListTitle(title));
                }
            }

            // The index restarts at 0 after each date title.
            jobGroup.index = item;
            item += 1;
            
            // Only primary entries receive the date string for searching; moved entries keep null.
            if (jobGroup.isPrimary()) {
                jobGroup.setupStartDate(date);
            }
            
            items.add(jobGroup);

            year = jobGroup.year;
            month = jobGroup.month;
            day = jobGroup.day;

            jobGroup = removeBestEntry();
        }
        
        return items;
    }
    
    /**
     * Entfernt den frühesten Eintrag, bevorzugt mit gleichem Vorgang
     * 
     * @param vbsID Vorgangs-ID
     * 
     * @return Bester Eintrag oder NULL
     */
    private JobListEntry removeAggregated(long vbsID) {
        JobListEntry best = null;
        
        for (JobListEntry entry : entries) {
            // Entries with the same vbsID as the previous row win over all others, and within each
            // side the earlier timestamp wins. Example: previous vbsID 5, entries (5, 14:00) and
            // (7, 09:00) gives the vbsID 5 entry. Ties keep the entry found first.
            if (best == null ||
                    (entry.vbsID == vbsID ? best.vbsID != vbsID || entry.timestamp < best.timestamp : best.vbsID != vbsID && entry.timestamp < best.timestamp)) {
                best = entry;
            }
        }
        
        // JobListEntry does not override equals, so this removes exactly the picked object.
        if (best != null && entries.remove(best)) {
            return best;
        }
        
        return null;
    }

    /**
     * Entfernt den besten Eintrag aus der Sammlung, anhand
     * des Datums, der Uhrzeit und der Entfernung zum aktuellen Standort.
     * 
     * @return Bester Eintrag oder NULL
     */
    private JobListEntry removeBestEntry() {
        JobListEntry best = null;
        
        for (JobListEntry entry : entries) {
            if (isBetter(entry, best)) {
                best = entry;
            }
        }
        
        if (best != null && entries.remove(best)) {
            return best;
        }
        
        return null;
    }
    
    /**
     * True, wenn Eintrag besser als 2. Eintrag
     * 
     * @param entry Aktueller Eintrag
     * @param best Bester gefundener Eintrag
     * 
     * @return TRUE, wenn besser
     */
    private boolean isBetter(JobListEntry entry, JobListEntry best) {
        // A missing best always loses, so the first entry starts the scan.
        if (best == null) {
            return true;
        }
        
        // Gleicher Tag
        if (entry.dayIndex == best.dayIndex) {
            // Mit Luftlinie, wenn naeher am Standort
            if (entry.meters > 0 && (best.meters <= 0 || entry.meters < best.meters)) {
                // Only undated STORED entries carry a distance, so in practice distance orders
                // just the unknown-date group.
                return true;
            }
            // Frueherer Termin
            if (entry.timestamp < best.timestamp) {
                return true;
            }
            
            return false;
        }
        
        // Einfach ueber die Uhrzeit
        return entry.timestamp < best.timestamp;
    }
}
