/*
 * Unpacks one downloaded project archive into the import directory as a queued file task. Each
 * non-directory entry ending in .json or .txt is written out as a project JSON file, and other
 * entries are skipped. An IOException is reported through error, the stream is closed, and the
 * archive is deleted in every case, so a damaged archive is not retried.
 */
package de.garvovel.msm2.work.device;

import de.garvovel.base.sys.rest.RestBuffer;
import de.garvovel.base.sys.work.WorkHandle;
import de.garvovel.base.sys.work.WorkType;
import de.garvovel.msm2.util.ZipUtil;
import de.garvovel.msm2.util.file.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DeviceSyncUnzip extends WorkHandle {
    private static final String JSON_SUFFIX = ".json";
    private static final String TEXT_SUFFIX = ".txt";

    public final File file;
    public final long project;

    private DeviceSyncUnzip(File file, long project) {
        this.file = file;
        this.project = project;
    }

    public static void request(File file, long project, WorkHandle.Listener listener) {
        enqueue(WorkType.FILE, new DeviceSyncUnzip(file, project), listener);
    }

    @Override
    protected void onRun() {
        ZipInputStream stream = ZipUtil.createInputStream(file);

        if (stream != null) {
            try {
                int index = 0;
                final File parent = DeviceSyncUtil.importDirectory();
                final RestBuffer buffer = RestBuffer.getThreadLocal();
                ZipEntry entry;

                while ((entry = stream.getNextEntry()) != null) {
                    if (isArchive(entry)) {
                        // The index counts only written entries and keeps names within one archive
                        // distinct; .txt entries get a .json name, so listJsonFiles picks them up.
                        FileOutputStream out = ZipUtil.createOutputStream(parent, DeviceSyncUtil.createJsonFilename(project, index++));
                        if (out != null) ZipUtil.unzipFile(stream, out, buffer.bytes);
                    }
                }
            } catch (IOException e) {
                error(e);
            }

            FileUtil.close(stream);
        }

        FileUtil.delete(file);
    }

    private static boolean isArchive(ZipEntry entry) {
        if (entry != null && !entry.isDirectory()) {
            String name = entry.getName();
            return name != null && (name.endsWith(JSON_SUFFIX) || name.endsWith(TEXT_SUFFIX));
        }

        return false;
    }
}
