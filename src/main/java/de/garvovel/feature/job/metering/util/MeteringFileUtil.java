package de.garvovel.feature.job.metering.util;

import de.garvovel.base.sys.util.Logger;
import de.garvovel.feature.job.metering.MeteringResult;
import de.garvovel.msm2.util.file.FileUtil;

import java.io.File;

/**
 * Provides methods for file evaluation
 *
 */
public abstract class MeteringFileUtil implements MeteringConstants
{
  private final Logger logger = new Logger(getClass());

  private final String pathName;

  private File path;

  protected MeteringFileUtil(String path)
  {
    this.pathName = path;
  }

  public abstract MeteringResult getLatestResult(long jobId);

  /**
   * Picks the file to evaluate from a non-null listing; may return null when none fits.
   */
  protected abstract File getLatestFile(File[] files);

  protected Logger logger()
  {
    return logger;
  }

  /**
   * Returns null when no directory was found or its listing is not available.
   */
  protected File getLatestFile()
  {
    File file = null;

    File path = getPath();
    if (path != null)
    {
      File[] files = path.listFiles();
      if (files != null)
      {
        file = getLatestFile(files);
      }
    }

    return file;
  }

  // Path
  private static final String[] DIRECTORIES =
  {
      "/storage/emulated/0/",
      "/storage/sdcard0/",
      "/storage/sdcard1/",
  };

  /**
   * Resolves the directory once and caches it. A failed lookup leaves path null, so the search
   * runs again on the next call.
   */
  protected File getPath()
  {
    if (path == null)
    {
      // There is no break, so when several roots exist, the last one in DIRECTORIES wins.
      for (String basePath : DIRECTORIES)
      {
        File root = new File(basePath + pathName);
        if (root.exists())
        {
          path = root;
        }
      }

      if (path == null)
      {
        path = findPath(pathName);
      }
    }

    return path;
  }

  /**
   * Searches the internal directory first and the external one second. Returns null unless a
   * directory's absolute path ends with the argument, a folder name such as "Testo/".
   */
  public static File findPath(String path)
  {
    File file;

    // Dirty hack
    // First search in the Internal Storage
    // If the path exists, the device stores the data internally
    // If the path does not exist, the data is stored externally
    File intDir = FileUtil.getInternalDirectory();
    if (intDir.exists())
    {
      file = findPath(intDir.listFiles(), path);
      if (file != null && file.exists())
      {
        return file;
      }
    }

    File extDir = FileUtil.getExternalDirectory();
    if (extDir != null && extDir.exists())
    {
      file = findPath(extDir.listFiles(), path);
      if (file != null && file.exists())
      {
        return file;
      }
    }

    return null;
  }

  /**
   * Depth-first search over directories only, ignoring plain files; the first match ends the
   * search.
   */
  private static File findPath(File[] files, String path)
  {
    File result = null;

    if (files != null)
    {
      for (File folder : files)
      {
        if (folder.isDirectory())
        {
          String absPath = folder.getAbsolutePath();
          if ((absPath + File.separator).endsWith(File.separator + path))
          {
            result = folder;

            break;
          }
          else
          {
            File[] subFiles = folder.listFiles();
            result = findPath(subFiles, path);
            if (result != null)
            {
              break;
            }
          }
        }
      }
    }

    return result;
  }

  /**
   * Returns the first file, in listing order, whose name ends with either suffix. Returns null for
   * a null array or when no name matches.
   */
  public static File getFile(File[] files, String suffix1, String suffix2)
  {
    if (files != null)
    {
      for (File file : files)
      {
        String fileName = file.getName();
        if (fileName.endsWith(suffix1) || fileName.endsWith(suffix2))
        {
          return file;
        }
      }
    }

    return null;
  }
}
