/*
 * Downloads one zipped equipment JSON for each project that has equipment, unpacks it into the
 * equipment directory and deletes files that no longer belong to such a project. sync decides how
 * to start. With equipment projects it queues a full run under a progress alert; without any it
 * queues a cleanup-only run with a null alert. onRun downloads and unzips each equipment project
 * in list order, updates the progress text on the UI thread and stores the last sync time.
 * Whenever a project list exists it ends with deleteUnusedFiles. Files are named project_ID.zip
 * and project_ID.json, and parseProjectID reads the id back from those names.
 */
package de.garvovel.feature.job_events.equipment;

import de.garvovel.base.gui.widget.dialog.Alert;
import de.garvovel.base.gui.widget.dialog.BaseDialog;
import de.garvovel.base.gui.widget.dialog.ProgressDialog;
import de.garvovel.base.sys.rest.NetworkUtil;
import de.garvovel.base.sys.rest.RestBuffer;
import de.garvovel.base.sys.rest.RestTask;
import de.garvovel.base.sys.sync.SyncHandler;
import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.R;
import de.garvovel.msm2.app.MSMUtil;
import de.garvovel.msm2.app.session.SessionManager;
import de.garvovel.msm2.db.dao.PropertyKey;
import de.garvovel.msm2.db.dao.property.LongProperty;
import de.garvovel.msm2.gui.dialog.MSMAlert;
import de.garvovel.msm2.util.ZipUtil;
import de.garvovel.msm2.util.date.DateFormat;
import de.garvovel.msm2.util.file.FileUtil;
import de.garvovel.msm2.util.file.MSMFile;
import de.garvovel.msm2.work.data.settings.MSMSettingsProject;
import de.garvovel.msm2.work.rest.MSMEndpoint;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class EquipmentSync extends RestTask {

    private static final String PROJECT_PREFIX = "project_";
    private static final String ZIP_FILE_SUFFIX = ".zip";
    private static final String JSON_FILE_SUFFIX = ".json";

    /**
     * Stored timestamp with default 0, meaning no completed sync; getLastSyncTimestamp then
     * returns "-".
     */
    private static final LongProperty LAST_SYNC_TIMESTAMP = new LongProperty(PropertyKey.LAST_EQUIPMENT_SYNC, 0);

    private final Alert progress;

    public static void reset() {
        LAST_SYNC_TIMESTAMP.unload();
    }

    public static void sync() {

        if (countEquipmentProjects() > 0) {

            if (available(EquipmentSync.class)) {

                if (NetworkUtil.isNetworkAvailable()) {

                    Alert progress = MSMAlert.showProgress(R.string.equipment_sync_progress);

                    // A null alert would make onRun skip all downloads, so no task is queued when
                    // the progress alert cannot be shown.
                    if (progress != null) {
                        enqueue(new EquipmentSync(progress));
                    }

                } else {
                    MSMAlert.NETWORK_REQUIRED.show();
                }

            } else {
                MSMAlert.showInfo(R.string.equipment_sync_running);
            }

        } else {

            MSMAlert.showInfo(R.string.equipment_no_projects);

            if (available(EquipmentSync.class)) {
                // With a null alert, onRun skips the downloads and only deletes JSON files of
                // projects that no longer have equipment, plus every other regular file.
                enqueue(new EquipmentSync(null)); // cleanup unused files
            }
        }
    }

    public static int countEquipmentProjects() {

        int count = 0;

        MSMSettingsProject[] projects = SessionManager.INSTANCE.getProjects();

        if (projects != null) {

            for (MSMSettingsProject project : projects) {
                if (project.hasEquipment) {
                    count++;
                }
            }
        }
        return count;
    }

    public static File getZipFile(long project) {
        return new File(MSMFile.equipmentDirectory(), PROJECT_PREFIX + project + ZIP_FILE_SUFFIX);
    }

    public static File getJsonFile(long project) {
        return new File(MSMFile.equipmentDirectory(), PROJECT_PREFIX + project + JSON_FILE_SUFFIX);
    }

    public static int countJsonFiles() {

        // A one-element array, because the lambda cannot assign to a local int.
        int[] count = {0};

        FileUtil.iterate(MSMFile.equipmentDirectory(), file -> {

            if (file.getName().endsWith(JSON_FILE_SUFFIX)) {
                count[0]++;
            }
        });

        return count[0];
    }

    public static String getLastSyncTimestamp() {

        long value = LAST_SYNC_TIMESTAMP.get();

        if (value > 0) {
            return DateFormat.GERMAN_DATETIME.format(value);
        }

        return "-";
    }

    private EquipmentSync(Alert progress) {
        this.progress = progress;
    }

    @Override
    protected void onRun() {

        MSMSettingsProject[] project_list = SessionManager.INSTANCE.getProjects();

        if (project_list != null) {

            EquipmentLog.onSyncStarted();

            if (progress != null) {

                // The start time lets calculateProgressDelay decide how long to wait before the
                // alert is dismissed on the UI thread.
                long start_time = System.currentTimeMillis();

                int project_count = 0;

                for (MSMSettingsProject project : project_list) {
                    if (project.hasEquipment) {
                        project_count++;
                    }
                }

                // The directory is created before any download writes into it.
                FileUtil.makeDirectories(MSMFile.equipmentDirectory());
                EquipmentLog.onSyncPrepared(project_count, project_list.length);

                int project_number = 0;

                for (MSMSettingsProject project : project_list) {

                    if (project.hasEquipment) {

                        // With three equipment projects the text shows 1 of 3, 2 of 3 and 3 of 3;
                        // projects without equipment are not counted.
                        updateProgress(++project_number, project_count);
                        // A failed download passes null to unzip, which continues only if a stream
                        // could be created from it.
                        unzip(download(project.id), project.id);
                    }
                }

                SyncHandler.ui(MSMUtil.calculateProgressDelay(start_time), progress::dismiss);
                // Set after the loop no matter whether individual downloads or unzips failed.
                LAST_SYNC_TIMESTAMP.set(System.currentTimeMillis());
            }

            deleteUnusedFiles(project_list);
            EquipmentLog.onSyncFinished();
        }
    }

    private File download(long project) {

        final File[] zip_file = {null};

        requestStream(MSMEndpoint.EQUIPMENT, stream -> {

            File target = getZipFile(project);

            // Only a write of more than zero bytes counts as a download; otherwise null is
            // returned and logged as a failure.
            if (RestBuffer.getThreadLocal().write(stream, target) > 0) {
                zip_file[0] = target;
            }
        }, project);

        EquipmentLog.onDownloadedZipFile(project, zip_file[0]);
        return zip_file[0];
    }

    private void unzip(File zip_file, long project) {

        ZipInputStream stream = ZipUtil.createInputStream(zip_file);

        if (stream != null) {

            try {
                ZipEntry entry = stream.getNextEntry();

                // Only the first entry is read. It must end in .json, and its content goes to
                // project_ID.json whatever the entry's own name is.
                if (entry != null && entry.getName().endsWith(JSON_FILE_SUFFIX)) {

                    File target = getJsonFile(project);
                    RestBuffer.getThreadLocal().write(stream, target);
                    EquipmentLog.onUnzipSuccess(target);

                } else {
                    EquipmentLog.onInvalidZipEntry(entry);
                }

            } catch (IOException e) {
                EquipmentLog.onUnzipFailed(e.getMessage());
                error(e.getMessage());

            } finally {
                // The stream is closed on success, on an invalid entry and after an IOException.
                FileUtil.close(stream);
            }
        }
    }

    private void deleteUnusedFiles(MSMSettingsProject[] project_list) {

        FileUtil.iterate(MSMFile.equipmentDirectory(), file -> {

            // A JSON file is kept only if the id in its name belongs to a project that has
            // equipment. Every other regular file, including the downloaded zips, is deleted;
            // subdirectories are left alone.
            if (file.getName().endsWith(JSON_FILE_SUFFIX)) {

                long project = parseProjectID(file.getName());

                if (!isEquipmentProject(project_list, project)) {

                    EquipmentLog.onDeleteFile(file);
                    file.delete();
                }

            } else if (file.isFile()) {

                EquipmentLog.onDeleteFile(file);
                file.delete();
            }
        });
    }

    private long parseProjectID(String file_name) {

        // For "project_42.json", '_' is at 7 and '.' at 10, so "42" is parsed to 42. Names without
        // a parsable id give 0.
        int start = file_name.indexOf('_');
        int end = file_name.indexOf('.');

        if (start > 0 && end > start) {
            return Util.toLong(file_name.substring(start + 1, end), 0);
        }
        return 0;
    }

    private boolean isEquipmentProject(MSMSettingsProject[] project_list, long project) {

        for (MSMSettingsProject item : project_list) {

            // The first project with a matching id decides; an id missing from the list counts as
            // no equipment.
            if (item.id == project) {
                return item.hasEquipment;
            }
        }
        return false;
    }

    private void updateProgress(int progress, int total) {

        // The parameter progress hides the field, so this.progress is the alert. Only a
        // ProgressDialog currently shown by it gets the text.
        SyncHandler.ui(() -> {

            BaseDialog dialog = this.progress.current();
            if (dialog instanceof ProgressDialog) {
                ((ProgressDialog) dialog).setProgress(Util.string(R.string.equipment_sync_project, progress, total));
            }
        });
    }
}
