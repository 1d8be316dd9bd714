/*
 * Keeps the persisted per-project bookkeeping that paces requests and deletions. A single Data
 * object, loaded and saved through an ObjectProperty, holds a migration flag, the last import
 * time, and one Project record per project with its request time, newest imported timestamp and
 * the time it was first seen untargeted, all in epoch milliseconds. Mutating methods save the
 * whole object after a change, and queries return a neutral answer when the property yields no
 * data.
 */
package de.garvovel.msm2.work.device;

import de.garvovel.base.sys.util.Logger;
import de.garvovel.msm2.db.dao.PropertyDao;
import de.garvovel.msm2.db.dao.PropertyKey;
import de.garvovel.msm2.db.dao.property.ObjectProperty;
import de.garvovel.msm2.util.date.DateFormat;

import java.util.ArrayList;
import java.util.List;

public class DeviceSyncInfo {
    private static final long REQUEST_INTERVAL = 2L * 60L * 60L * 1000L;  // 2 hours in milliseconds
    private static final long DELETION_DELAY = 8L * 60L * 60L * 1000L; // 8 hours in milliseconds

    public static final DeviceSyncInfo INSTANCE = new DeviceSyncInfo();

    private final ObjectProperty<Data> property = new ObjectProperty<>(PropertyKey.DEVICE_SYNC_INFO, Data.class);

    public void reset() {
        property.unload();
    }

    public void delete() {
        Data data = property.get();

        if (data != null) {
            data.projects.clear();
            property.save();
        }
    }

    public void print() {
        String encoded = property.encode();
        Logger.info(this, encoded == null ? "{}" : encoded);
    }

    public boolean requiresLegacyMigration() {
        Data data = property.get();
        return data != null && !data.migrated;
    }

    public void notifyLegacyMigrationPerformed() {
        Data data = property.get();

        if (data != null) {
            // The legacy value is copied only when no import time is known yet, so a recorded time
            // is kept.
            if (data.last_import == 0L) {
                data.last_import = PropertyDao.INSTANCE.getLong("LAST_DEVICE_IMPORT", 0L);
            }

            data.migrated = true;
            property.save();
        }
    }

    public String lastImportSuccess() {
        Data data = property.get();
        long timestamp;

        if (data != null && (timestamp = data.last_import) > 0L) {
            return DateFormat.GERMAN_DATETIME.format(timestamp);
        }

        return "-";
    }

    public void announceTargetProjects(List<Long> targets) {
        Data data = property.get();
        boolean changed = false;

        if (data != null && targets != null) {
            for (Project project : data.projects) {
                // A project that is targeted again loses its mark, so a later drop-out restarts
                // the deletion delay from zero.
                if (project.obsoleted != 0L && targets.contains(project.id)) {
                    project.obsoleted = 0L;
                    changed = true;
                }
            }

            if (changed) {
                property.save();
            }
        }
    }

    public boolean canRequestUpdate(long project) {
        Data data = property.get();

        if (data != null && project > 0L) {
            Project p = data.find(project);
            // Unknown projects may always be requested; a project requested 90 minutes ago is
            // refused until 120 minutes have passed.
            return p == null || (System.currentTimeMillis() - p.requested >= REQUEST_INTERVAL);
        }

        return false;
    }

    public void notifyUpdateRequested(long project) {
        Data data = property.get();

        if (data != null) {
            Project p = data.find(project);

            if (p == null) {
                p = new Project();
                p.id = project;
                data.projects.add(p);
            }

            p.requested = System.currentTimeMillis();
            // A successful request also clears any pending deletion mark.
            p.obsoleted = 0L;
            property.save();
        }
    }

    public long getUpdateTimestamp(long project) {
        Data data = property.get();
        long timestamp = 0L;

        if (data != null) {
            Project p = data.find(project);
            if (p != null) timestamp = p.updated;
        }

        return timestamp;
    }

    public void setUpdateTimestamp(long project, long timestamp) {
        Data data = property.get();

        if (data != null && timestamp > 0L) {
            Project p = data.find(project);

            // The stored timestamp only moves forward; an older value leaves it as is but still
            // stamps last_import.
            if (p != null && timestamp > p.updated) {
                p.updated = timestamp;
            } else if (p == null) {
                p = new Project();
                p.id = project;
                p.updated = timestamp;
                data.projects.add(p);
            }

            data.last_import = System.currentTimeMillis();
            property.save();
        }
    }

    public boolean canDeleteFromDatabase(long project) {
        Data data = property.get();

        if (data != null) {
            Project p = data.find(project);

            if (p != null) {
                // The first call for a known project only starts the clock and returns false.
                // Example: marked 3 hours ago gives false; after 8 hours or more the record is
                // removed and true returned.
                if (p.obsoleted == 0L) {
                    p.obsoleted = System.currentTimeMillis();
                    property.save();
                } else if (System.currentTimeMillis() - p.obsoleted >= DELETION_DELAY) {
                    if (data.projects.remove(p)) {
                        property.save();
                    }

                    return true;
                }
            } else {
                return true;
            }
        }

        return false;
    }

    private static class Data {
        boolean migrated;
        long last_import;
        final List<Project> projects = new ArrayList<>();

        /**
         * Linear search by id; the first match wins.
         */
        Project find(long project) {
            for (Project p : projects) {
                if (p.id == project) {
                    return p;
                }
            }
            return null;
        }
    }

    private static class Project {
        long id;
        long requested;
        long updated;
        long obsoleted;
    }
}
