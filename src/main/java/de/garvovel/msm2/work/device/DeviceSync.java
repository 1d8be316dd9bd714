/*
 * Runs the device data sync as a state machine on one background thread. It drops stored devices
 * of projects that are no longer targeted, unpacks downloaded archives, imports the extracted JSON
 * files, then requests fresh archives per target project, looping back to unpacking after each
 * download. Each pass of run dispatches on state and sleeps 20 ms; the AWAIT states idle until a
 * worker callback calls advance. Targets, backlog and files are used only on the sync thread,
 * while state and thread are shared with callbacks, start and stopAndWait.
 */
package de.garvovel.msm2.work.device;

import de.garvovel.base.sys.rest.NetworkUtil;
import de.garvovel.base.sys.util.Logger;
import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.app.session.SessionManager;
import de.garvovel.msm2.db.dao.DeviceDao;
import de.garvovel.msm2.db.job.JobStore;
import de.garvovel.msm2.gui.context.job.JobSyncGetContext;
import de.garvovel.msm2.gui.widget.job_list.sync.JobSyncAction;
import de.garvovel.msm2.work.data.settings.MSMSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DeviceSync {
    private static final Logger LOGGER = new Logger(DeviceSync.class);
    public static final DeviceSync INSTANCE = new DeviceSync();

    private volatile State state;
    private volatile Thread thread;
    private List<Long> targets;
    private List<Long> backlog;
    private List<File> files;
    private volatile boolean run;
    /**
     * Counts started runs, so a listener from an earlier run does not change the current state.
     */
    private int runId;

    public void start() {
        if (!SessionManager.INSTANCE.isLoggedIn()) {
            return;
        }

        synchronized (this) {
            // A second start while a run is active does nothing; the counter bump makes callbacks
            // of earlier runs stale.
            if (thread == null) {
                runId++;
                run = true;
                thread = new Thread(this::run);
                thread.start();
            }
        }
    }

    public void stopAndWait() {
        // Only asks the loop to stop; it exits after its current pass and clears thread, which
        // this polls every 5 ms. A worker still busy keeps running, but advance ignores its
        // callback.
        run = false;

        while (thread != null) {
            Util.sleep(5L);
        }
    }

    private void run() {
        LOGGER.info("device sync [start] [network: " + NetworkUtil.isNetworkAvailable() + "]");

        JobSyncGetContext.INSTANCE.register(JobSyncAction.DEVICE_UPDATE);
        state = State.SETUP;

        while (state != null && run) {
            switch (state) {
                case SETUP:
                    setup();
                    break;
                case GET_ZIP_FILES:
                    getZipFiles();
                    break;
                case UNZIP_FILES:
                    unzipNextArchive();
                    break;
                case GET_JSON_FILES:
                    getJsonFiles();
                    break;
                case IMPORT_JSON_FILES:
                    importNextJsonFile();
                    break;
                case REQUEST_PROJECT:
                    requestNextProject();
                    break;
                case AWAIT_UNZIP:
                case AWAIT_IMPORT:
                case AWAIT_REQUEST:
                    break;
            }

            Util.sleep(20L);
        }

        state = null;
        files = null;
        targets = null;
        backlog = null;

        // Unregistered here as well, because a stop during the import phase skips the unregister
        // in importNextJsonFile.
        JobSyncGetContext.INSTANCE.unregister(JobSyncAction.DEVICE_IMPORT);
        JobSyncGetContext.INSTANCE.unregister(JobSyncAction.DEVICE_UPDATE);

        LOGGER.info("device sync [finished]");

        synchronized (this) {
            thread = null;
            run = false;
        }
    }

    private void setup() {
        DeviceSyncUtil.performLegacyMigration();

        targets = getTargetProjects();
        backlog = new ArrayList<>();
        // A separate copy, so draining the backlog leaves targets intact for isTargetProject.
        backlog.addAll(targets);

        DeviceSyncInfo.INSTANCE.announceTargetProjects(targets);

        List<Long> projects = DeviceDao.INSTANCE.getProjects();

        if (projects != null && !projects.isEmpty()) {
            for (Long project : projects) {
                if (targets.contains(project)) {
                    continue;
                }
                // A project known to DeviceSyncInfo is only marked on its first untargeted pass
                // and deleted once it has stayed untargeted for the deletion delay; a project with
                // no record is deleted at once.
                if (!DeviceSyncInfo.INSTANCE.canDeleteFromDatabase(project)) {
                    continue;
                }

                int deleted = DeviceDao.INSTANCE.deleteByProject(project);
                LOGGER.info("deleted " + deleted + " entries for project " + project);
            }
        }

        state = State.GET_ZIP_FILES;
        files = null;
    }

    private void getZipFiles() {
        files = DeviceSyncUtil.listZipFiles();
        state = State.UNZIP_FILES;
    }

    private void unzipNextArchive() {
        File file = removeFirstFile();

        if (file != null) {
            long project = DeviceSyncUtil.parseProject(file.getName());

            if (isTargetProject(project)) {
                state = State.AWAIT_UNZIP;

                int id = runId;
                DeviceSyncUnzip.request(file, project, handle -> advance(id, State.UNZIP_FILES));
            } else {
                // Archives of non-target projects, and names that fail to parse (project -1), are
                // deleted without unpacking.
                file.delete();
            }
        } else {
            state = State.GET_JSON_FILES;
        }
    }

    private void getJsonFiles() {
        files = DeviceSyncUtil.listJsonFiles();
        state = State.IMPORT_JSON_FILES;

        JobSyncGetContext.INSTANCE.register(JobSyncAction.DEVICE_IMPORT);

        if (files != null && !files.isEmpty()) {
            LOGGER.info("importing " + files.size() + " json file(s)");
        }
    }

    private void importNextJsonFile() {
        File file = removeFirstFile();

        if (file != null) {
            long project = DeviceSyncUtil.parseProject(file.getName());

            if (isTargetProject(project)) {
                state = State.AWAIT_IMPORT;

                int id = runId;
                DeviceSyncImport.request(file, project, handle -> {
                    DeviceDao.Stats stats = ((DeviceSyncImport) handle).stats;
                    long total = DeviceDao.INSTANCE.getCount();

                    LOGGER.info(String.format(Locale.GERMAN, "[inserted: %d] [updated: %d] [deleted: %d] [total: %d]", stats.inserted, stats.updated, stats.deleted, total));

                    advance(id, State.IMPORT_JSON_FILES);
                });
            } else {
                file.delete();
            }
        } else {
            state = State.REQUEST_PROJECT;
            JobSyncGetContext.INSTANCE.unregister(JobSyncAction.DEVICE_IMPORT);
        }
    }

    private void requestNextProject() {
        if (backlog == null || backlog.isEmpty()) {
            state = null;
            return;
        }

        // Each project is tried once per run: it leaves the backlog whether or not a request is
        // sent.
        long project = backlog.remove(0);

        if (backlog.isEmpty()) {
            backlog = null;
        }

        // When the request is skipped, because it was requested too recently or there is no
        // network, state stays REQUEST_PROJECT and the next pass takes the following project.
        // After a download the callback restarts at GET_ZIP_FILES, so each fetched archive is
        // unpacked and imported before the next request.
        if (DeviceSyncInfo.INSTANCE.canRequestUpdate(project) && NetworkUtil.isNetworkAvailable()) {
            LOGGER.info("request project: " + project);
            state = State.AWAIT_REQUEST;

            int id = runId;
            DeviceSyncGet.request(project, workHandle -> advance(id, State.GET_ZIP_FILES));
        }
    }

    private void advance(int id, State next) {
        synchronized (this) {
            // Example: run 3 awaits an unzip, is stopped, and run 4 starts; the late callback
            // carries id 3 and is dropped.
            if (id == runId) {
                state = next;
            }
        }
    }

    private boolean isTargetProject(long project) {
        // Non-positive ids, such as the -1 from a failed parse, never match.
        return project > 0L && targets != null && targets.contains(project);
    }

    private File removeFirstFile() {
        File file = null;

        if (files != null && !files.isEmpty()) {
            file = files.remove(0);

            if (files.isEmpty()) {
                files = null;
            }
        }

        return file;
    }

    private static List<Long> getTargetProjects() {
        MSMSettings settings = SessionManager.INSTANCE.getSettings();
        List<Long> values = new ArrayList<>(8);

        // Targets are the productive projects whose settings have a device manual; without
        // settings the list is empty, and setup then treats every stored project as untargeted.
        if (settings != null) {
            List<Long> productive = JobStore.INSTANCE.getProductiveProjectIDs(null);

            if (productive != null) {
                for (Long id : productive) {
                    if (settings.hasDeviceManual(id)) {
                        values.add(id);
                    }
                }
            }
        }

        return values;
    }

    private enum State {
        SETUP,
        GET_ZIP_FILES,
        UNZIP_FILES,
        AWAIT_UNZIP,
        GET_JSON_FILES,
        IMPORT_JSON_FILES,
        AWAIT_IMPORT,
        REQUEST_PROJECT,
        AWAIT_REQUEST
    }
}
