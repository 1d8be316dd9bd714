/*
 * Finds the Dräger app's files in the "Draeger/" folder below the base path that MeteringFileUtil
 * resolves, through a single shared INSTANCE. getLatestResult reads the fixed-name CSV file and
 * takes a serial number from the first line of a config file. It passes both to
 * DraegerCSVUtil.read, which decides whether a recent result exists.
 */
package de.garvovel.feature.job.metering.device.draeger;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.garvovel.feature.job.metering.MeteringResult;
import de.garvovel.feature.job.metering.util.MeteringFileUtil;
import de.garvovel.msm2.util.file.FileUtil;

import java.io.File;
import java.util.List;

public class DraegerFileUtil extends MeteringFileUtil
{
    private static final String PATH_NAME = "Draeger/";

    private static final String CSV_FILE = "DraegerFG.csv";
    private static final String CFG_FILE = "bt_device.cfg";

    /**
     * The constructor is private, so this is the only instance.
     */
    public static final DraegerFileUtil INSTANCE = new DraegerFileUtil();

    private DraegerFileUtil()
    {
        super(PATH_NAME);
    }

    @Nullable
    @Override
    public MeteringResult getLatestResult(long timestamp)
    {
        MeteringResult result = null;
        // Without the CSV file no result is produced, and the config file is not read.
        File file = getFile(CSV_FILE);

        if (file != null)
        {
            result = DraegerCSVUtil.read(timestamp, file, getDeviceSerialNumber());
        }
        return result;
    }

    @Nullable
    @Override
    protected File getLatestFile(@NonNull File[] files)
    {
        File result = null;

        for (File file : files)
        {
            if (file.getName().equals(CSV_FILE))
            {
                result = file;
                break;
            }
        }
        return result;
    }

    /**
     * The trimmed first line of the config file, or null if the file is missing or empty.
     */
    private String getDeviceSerialNumber()
    {
        String code = null;
        File file = getFile(CFG_FILE);

        if (file != null)
        {
            List<String> list = FileUtil.readLines(file);

            if (list != null && !list.isEmpty())
            {
                code = list.get(0).trim();
            }
        }
        return code;
    }

    @Nullable
    private File getFile(@NonNull String name)
    {
        File file = null;
        File path = getPath();

        if (path != null)
        {
            File f = new File(path, name);

            if (f.exists())
            {
                file = f;
            }
        }
        return file;
    }
}
