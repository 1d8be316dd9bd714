/*
 * Reads the latest result of an external metering device through the file reader for that device,
 * then adds the manufacturer to it. It also has a diagnostic pass that logs the installed packages
 * and walks the internal and external storage trees. evaluate picks a reader singleton by the
 * application constant. test runs the two logging passes one after the other.
 */
package de.garvovel.feature.job.metering.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import de.garvovel.base.app.BaseApplication;
import de.garvovel.base.sys.util.Logger;
import de.garvovel.feature.job.metering.MeteringApplication;
import de.garvovel.feature.job.metering.MeteringAttribute;
import de.garvovel.feature.job.metering.MeteringEntry;
import de.garvovel.feature.job.metering.MeteringResult;
import de.garvovel.feature.job.metering.device.draeger.DraegerFileUtil;
import de.garvovel.feature.job.metering.device.testo.TestoFileUtil;
import de.garvovel.msm2.util.file.FileUtil;

import java.io.File;
import java.util.List;

/**
 * Reads the measured values of an external metering device.
 *
 */
public class MeteringEvaluationUtil
{
  private static final Logger LOGGER = new Logger(MeteringEvaluationUtil.class);

  /**
   * Returns null for any application without a reader here, and also when the chosen reader finds
   * no result, so callers must check for null.
   */
  public static MeteringResult evaluate(long jobId, MeteringApplication application)
  {
    MeteringResult result;

    switch (application)
    {
      case TESTO_ABGAS:
        result = TestoFileUtil.INSTANCE.getLatestResult(jobId);
        break;

      case DRAEGER_FG_LE:
        result = DraegerFileUtil.INSTANCE.getLatestResult(jobId);
        break;

      default:
        result = null;
        break;
    }

    // The manufacturer comes from the application constant, not from the device file, and it is
    // added only when a reader produced a result.
    if (result != null)
    {
      MeteringEntry entry = MeteringEntry.create(MeteringAttribute.MANUFACTURER, application.manufacturer);
      result.add(entry);
    }

    return result;
  }

  /**
   * Diagnostic only. It logs every installed package name, then every path under the internal and
   * external directories whose name contains "testo".
   */
  public static void test()
  {
    LOGGER.info("###################\n");
    LOGGER.info("print package names");
    LOGGER.info("###################\n");

    printPackages();

    LOGGER.info("###################\n");
    LOGGER.info("print file paths");
    LOGGER.info("###################\n");

    printPaths();
  }

  private static void printPackages()
  {
    BaseApplication context = BaseApplication.instance();
    PackageManager pm = context.getPackageManager();
    List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
    for (ApplicationInfo info : packages)
    {
      LOGGER.debug("    " + info.packageName);
    }
  }

  private static void printPaths()
  {
    File intPath = FileUtil.getInternalDirectory();
    File extPath = FileUtil.getExternalDirectory();

    LOGGER.info("internal");
    printPath(intPath);

    LOGGER.info("external");
    printPath(extPath);
  }

  /**
   * This is a recursive depth-first walk. A path is logged only if its lower-cased absolute path
   * contains "testo", but every subdirectory is entered either way, so the whole tree is visited.
   * A null directory is ignored, and a null from listFiles stops the descent at that point.
   */
  private static void printPath(File dir)
  {
    if (dir != null)
    {
      String absPath = dir.getAbsolutePath();
      if (absPath.toLowerCase().contains("testo"))
      {
        LOGGER.info(absPath);
      }

      if (dir.isDirectory())
      {
        File[] files = dir.listFiles();
        if (files != null)
        {
          for (File file : files)
          {
            printPath(file);
          }
        }
      }
    }
  }
}
