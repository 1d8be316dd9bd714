/*
 * Downloads the device archive for one project into the import directory as a queued REST task.
 * The since-timestamp is read once at construction and chooses between a delta and a full
 * download; a non-empty archive records the request time, and an empty one is discarded.
 */
package de.garvovel.msm2.work.device;

import de.garvovel.base.sys.rest.RestBuffer;
import de.garvovel.base.sys.rest.RestTask;
import de.garvovel.base.sys.work.WorkHandle;
import de.garvovel.msm2.util.date.DateFormat;
import de.garvovel.msm2.util.file.FileUtil;
import de.garvovel.msm2.work.rest.MSMEndpoint;

import java.io.File;

public class DeviceSyncGet extends RestTask {
    private static final long EMPTY_ARCHIVE_BYTES = 22L;

    public final long project;
    public final long timestamp;

    private DeviceSyncGet(long project) {
        this.project = project;
        this.timestamp = DeviceSyncInfo.INSTANCE.getUpdateTimestamp(project);
    }

    public static void request(long project, WorkHandle.Listener listener) {
        enqueue(new DeviceSyncGet(project), listener);
    }

    @Override
    protected void onRun() {
        requestStream(stream -> {
            File file = DeviceSyncUtil.createZipFile(project);
            FileUtil.makeDirectories(file);

            long length = RestBuffer.getThreadLocal().write(stream, file);

            // 22 bytes is the size of a ZIP end record with no entries. Deleting such a file
            // without recording the request leaves canRequestUpdate unthrottled for this project.
            if (length > DeviceSyncGet.EMPTY_ARCHIVE_BYTES) {
                DeviceSyncInfo.INSTANCE.notifyUpdateRequested(project);
            } else {
                file.delete();
            }
        });
    }

    private void requestStream(StreamHandler streamHandler) {
        if (timestamp > 0L) {
            String since = DateFormat.SIMPLE.format(timestamp);

            requestStream(MSMEndpoint.DEVICE_SINCE, streamHandler, project, since);
        } else {
            requestStream(MSMEndpoint.DEVICE_FIRST, streamHandler, project);
        }
    }
}
