/*
 * Imports one extracted JSON file of devices for a project as a queued task. Entries are parsed
 * into batches of 250, each sent to DeviceDao with the lowest and highest device id it contains.
 * The per-batch counts are summed into stats, which the sync listener reads on completion, and the
 * newest entry timestamp becomes the project's next since-timestamp.
 */
package de.garvovel.msm2.work.device;

import de.garvovel.base.sys.util.JSONUtil;
import de.garvovel.base.sys.util.Util;
import de.garvovel.base.sys.work.WorkHandle;
import de.garvovel.base.sys.work.WorkType;
import de.garvovel.msm2.db.dao.DeviceDao;
import de.garvovel.msm2.db.to.DeviceTO;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceSyncImport extends WorkHandle {
    private static final int BATCH_SIZE = 250;

    private final long project;
    private final File file;

    public final DeviceDao.Stats stats = new DeviceDao.Stats();

    private DeviceSyncImport(File file, long project) {
        this.file = file;
        this.project = project;
    }

    public static void request(File file, long project, WorkHandle.Listener listener) {
        enqueue(WorkType.TASK, new DeviceSyncImport(file, project), listener);
    }

    @Override
    protected void onRun() {
        JSONArray devices = JSONUtil.readArray(file);

        if (devices != null) {
            int length = devices.length();
            List<DeviceTO> parsed = new ArrayList<>(BATCH_SIZE);

            long maxTS = 0L;
            long minID = Long.MAX_VALUE;
            long maxID = 0L;

            for (int i = 0; i < length; i++) {
                JSONObject object = devices.optJSONObject(i);
                DeviceTO to = DeviceTO.parse(object, project);
                boolean isLastElementInArray = i == length - 1;

                if (to != null) {
                    parsed.add(to);

                    long ts = to.getTimestamp();
                    if (ts > maxTS) maxTS = ts;
                    if (to.deviceID < minID) minID = to.deviceID;
                    if (to.deviceID > maxID) maxID = to.deviceID;
                }

                // Example: 600 entries flush after entries 250 and 500, then the last 100 at the
                // final index, even when that final entry itself fails to parse.
                if (parsed.size() == BATCH_SIZE || (!parsed.isEmpty() && isLastElementInArray)) {
                    DeviceDao.Stats s = DeviceDao.INSTANCE.insertUpdateDelete(project, parsed, minID, maxID);

                    stats.inserted += s.inserted;
                    stats.updated += s.updated;
                    stats.deleted += s.deleted;

                    parsed.clear();
                    // Reset per batch so each call gets only its own id range, while maxTS is kept
                    // across all batches.
                    minID = Long.MAX_VALUE;
                    maxID = 0L;

                    if (!isLastElementInArray) {
                        Util.sleep(4L);
                    }
                }
            }

            // A value of 0, from no parsed entries, is ignored by setUpdateTimestamp.
            DeviceSyncInfo.INSTANCE.setUpdateTimestamp(project, maxTS);
        }

        // Deleted even when unreadable, so a bad file is not retried.
        file.delete();
    }
}
