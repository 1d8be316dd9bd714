/*
 * Holds the file naming and listing rules shared by the sync steps. Archives are named
 * project_<id>.zip and extracted files project_<id>_<n>.json, all in one import directory, and
 * parseProject reads the id back from either form. The legacy migration removes two old
 * directories once and records that it ran.
 */
package de.garvovel.msm2.work.device;

import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.util.file.FileUtil;
import de.garvovel.msm2.util.file.MSMFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DeviceSyncUtil {
    private static final String PROJECT_PREFIX = "project_";
    private static final String ZIP_FILE_SUFFIX = ".zip";
    private static final String JSON_FILE_SUFFIX = ".json";

    public static void performLegacyMigration() {
        if (DeviceSyncInfo.INSTANCE.requiresLegacyMigration()) {
            FileUtil.deleteRecursive(MSMFile.legacyDirectory("device_zip"));
            FileUtil.deleteRecursive(MSMFile.legacyDirectory("device_json"));

            DeviceSyncInfo.INSTANCE.notifyLegacyMigrationPerformed();
        }
    }

    public static File importDirectory() {
        return MSMFile.deviceImportDirectory();
    }

    public static List<File> listZipFiles() {
        return listFiles(ZIP_FILE_SUFFIX);
    }

    public static List<File> listJsonFiles() {
        return listFiles(JSON_FILE_SUFFIX);
    }

    public static File createZipFile(long project) {
        return new File(importDirectory(), PROJECT_PREFIX + project + ZIP_FILE_SUFFIX);
    }

    public static String createJsonFilename(long project, int number) {
        return PROJECT_PREFIX + project + '_' + number + JSON_FILE_SUFFIX;
    }

    public static long parseProject(String filename) {
        long project = -1L;

        if (filename != null) {
            // Example: "project_42.zip" reads up to the first dot after the underscore, and
            // "project_42_3.json" up to the second underscore; both give 42. A leading or missing
            // underscore, or a missing end delimiter, gives -1, and a non-numeric part falls back
            // to the -1 passed to Util.toLong.
            int start = filename.indexOf('_');

            if (start > 0) {
                int end;

                if (filename.endsWith(ZIP_FILE_SUFFIX)) {
                    end = filename.indexOf('.', start + 1);
                } else {
                    end = filename.indexOf('_', start + 1);
                }

                if (end > start) {
                    String name = filename.substring(start + 1, end);
                    project = Util.toLong(name, -1L);
                }
            }
        }

        return project;
    }

    private static List<File> listFiles(String suffix) {
        File[] files = importDirectory().listFiles();

        if (files != null && files.length > 0) {
            List<File> found = new ArrayList<>(files.length);

            for (File file : files) {
                if (file.isFile() && file.getName().endsWith(suffix)) {
                    found.add(file);
                }
            }

            if (!found.isEmpty()) {
                return found;
            }
        }

        // Returns null rather than an empty list when nothing matches, which DeviceSync treats as
        // no files. A returned list is a mutable ArrayList that callers remove from.
        return null;
    }
}
