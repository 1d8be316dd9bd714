/*
 * Describes the single temporary JPEG that camera captures are written to, a fixed file in the
 * app's external pictures directory. It pairs that file with a file Uri for reading it inside the
 * app and a Uri to hand to the camera app.
 */
package de.garvovel.msm2.util.image;

import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.FileProvider;

import de.garvovel.base.app.BaseApplication;
import de.garvovel.base.sys.util.Logger;

import java.io.File;

public class TmpImageFile
{
    private static final String FILENAME = "TMP-JPEG.jpg";
    /**
     * Resolved once when the class loads, so the application instance must exist before
     * TmpImageFile is first used.
     */
    private static final File DIRECTORY = getDirectory();

    public final File file;
    public final Uri internal;
    public final Uri external;

    public TmpImageFile()
    {
        this.file = new File(DIRECTORY, FILENAME);

        Uri internal = Uri.parse("file:" + file.getAbsolutePath());
        Uri external = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            try
            {
                // The authority must match a FileProvider declared for the app; on failure the
                // error is logged and the file Uri is used instead.
                external = FileProvider.getUriForFile(BaseApplication.instance(), "de.garvovel.msm2", file);
            }
            catch (IllegalArgumentException e)
            {
                Logger.error(TmpImageFile.class, e);
            }
        }
        else
        {
            external = internal;
        }

        this.internal = internal;
        this.external = external != null ? external : internal;
    }

    /**
     * Logs name and size of every file in the directory, for diagnostics.
     */
    public static void print()
    {
        Logger.info(TmpImageFile.class, "#");
        Logger.info(TmpImageFile.class, "# temporary image files");
        Logger.info(TmpImageFile.class, "# dir: " + DIRECTORY.getAbsolutePath());

        final File[] files = DIRECTORY.listFiles();
        if (files != null)
        {
            for (final File file : files)
            {
                Logger.info(TmpImageFile.class, "#   - file: " + file.getName() + " [size: " + file.length() + "]");
            }
        }

        Logger.info(TmpImageFile.class, "#");
    }

    private static File getDirectory()
    {
        final BaseApplication app = BaseApplication.instance();

        return app.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    }
}
