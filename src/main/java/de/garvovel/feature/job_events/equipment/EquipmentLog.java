/*
 * Writes diagnostic entries into the app log about equipment projects, the sync run and the local
 * equipment directory. generate writes the project summary and the directory listing without any
 * mode check. Every on... hook writes only when the log is in EQUIPMENT mode, so they stay silent
 * in normal use. EquipmentSync and EquipmentScan call these hooks at each step of downloading,
 * unzipping, deleting and looking up files.
 */
package de.garvovel.feature.job_events.equipment;

import de.garvovel.feature.app.log.AppLog;
import de.garvovel.msm2.app.session.SessionManager;
import de.garvovel.msm2.util.file.FileUtil;
import de.garvovel.msm2.util.file.MSMFile;
import de.garvovel.msm2.work.data.settings.MSMSettingsProject;

import java.io.File;
import java.util.zip.ZipEntry;

import org.json.JSONArray;

public class EquipmentLog {

    public static void generate() {

        MSMSettingsProject[] projects = SessionManager.INSTANCE.getProjects();

        if (projects != null) {

            // Projects are counted first so the entry title carries the number, then walked again
            // inside the callback to list them. For example, two equipment projects among three
            // give "EQUIPMENT PROJECTS: 2" and a "projects" array with one "[id] name" string for
            // each of the two.
            int count = 0;

            for (MSMSettingsProject project : projects) {
                if (project.hasEquipment) {
                    count++;
                }
            }

            if (count > 0) {

                AppLog.INSTANCE.insert(json -> {

                    JSONArray array = new JSONArray();

                    for (MSMSettingsProject project : projects) {
                        if (project.hasEquipment) {
                            array.put("[" + project.id + "] " + project.name);
                        }
                    }

                    json.put("projects", array);

                }, "EQUIPMENT PROJECTS: " + count);

            } else {
                AppLog.INSTANCE.insert("NO EQUIPMENT PROJECTS");
            }

        } else {
            AppLog.INSTANCE.insert("NO PROJECTS");
        }

        listLocalFiles();
    }

    public static void onSyncStarted() {

        if (enabled()) {
            AppLog.INSTANCE.insert("SYNC STARTED");
        }
    }

    public static void onSyncPrepared(int equipmentProjects, int allProjects) {

        if (enabled()) {

            AppLog.INSTANCE.insert(json -> {
                json.put("directory", FileUtil.exists(MSMFile.equipmentDirectory()) ? "present" : "missing");
            }, "SYNC " + equipmentProjects + " OUT OF " + allProjects + " PROJECTS");
        }
    }

    /**
     * A null file means the download wrote no bytes for this project.
     */
    public static void onDownloadedZipFile(long project, File file) {

        if (enabled()) {

            if (file != null) {
                AppLog.INSTANCE.insert("DOWNLOADED: " + file.getName() + " [" + file.length() + " BYTES]");
            } else {
                AppLog.INSTANCE.insert("DOWNLOAD FAILED FOR PROJECT: " + project);
            }
        }
    }

    /**
     * A null entry means the archive had no first entry, which is logged as an empty zip file.
     */
    public static void onInvalidZipEntry(ZipEntry entry) {

        if (enabled()) {

            if (entry != null) {
                AppLog.INSTANCE.insert("INVALID ZIP ENTRY: " + entry.getName());
            } else {
                AppLog.INSTANCE.insert("ZIP FILE EMPTY");
            }
        }
    }

    public static void onUnzipFailed(String error) {

        if (enabled()) {
            AppLog.INSTANCE.insert("UNZIP FAILED: " + error);
        }
    }

    public static void onUnzipSuccess(File file) {

        if (enabled()) {
            AppLog.INSTANCE.insert("UNZIP SUCCESS: " + file.getName() + " [" + file.length() + " BYTES]");
        }
    }

    public static void onDeleteFile(File file) {

        if (enabled()) {
            AppLog.INSTANCE.insert("DELETE FILE: " + file.getName());
        }
    }

    public static void onSyncFinished() {

        if (enabled()) {
            AppLog.INSTANCE.insert("SYNC FINISHED");
            listLocalFiles();
        }
    }

    public static void onEquipmentMissing(File file) {

        if (enabled()) {
            AppLog.INSTANCE.insert("EQUIPMENT MISSING: " + file.getName());
        }
    }

    private static boolean enabled() {
        // Only the on... hooks check this. generate always writes, and listLocalFiles writes
        // whenever it is called.
        return AppLog.INSTANCE.mode() == AppLog.Mode.EQUIPMENT;
    }

    private static void listLocalFiles() {

        File directory = MSMFile.equipmentDirectory();

        if (FileUtil.exists(directory)) {

            File[] files = directory.listFiles();

            if (files != null && files.length > 0) {

                // The title counts every entry that listFiles returned, subdirectories included,
                // while the array names only regular files, so the two numbers can differ.
                AppLog.INSTANCE.insert(json -> {

                    JSONArray array = new JSONArray();

                    for (File file : files) {
                        if (file.isFile()) {
                            array.put(file.getName() + " [" + file.length() + " BYTES]");
                        }
                    }

                    json.put("files", array);

                }, "EQUIPMENT FILES: " + files.length);

            } else {
                AppLog.INSTANCE.insert("EQUIPMENT DIRECTORY EMPTY");
            }

        } else {
            AppLog.INSTANCE.insert("EQUIPMENT DIRECTORY MISSING");
        }
    }
}
