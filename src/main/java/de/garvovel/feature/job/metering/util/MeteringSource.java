/*
 * Holds the text of a metering file together with its job id and the job file it maps to, and can
 * write that text out. Each factory returns null instead of an instance when Util.valid rejects
 * the content.
 */
package de.garvovel.feature.job.metering.util;

import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.util.file.FileUtil;
import de.garvovel.msm2.util.file.MSMJobFile;

import java.io.File;

public class MeteringSource
{
  public final MSMJobFile file;
  public final String     content;
  public final long       job;

  protected MeteringSource(long job, String content, String filename)
  {
    this.job = job;
    // The job file is built from the job id and the source file's name; create passes a null name.
    this.file = MSMJobFile.createMeteringFile(job, filename);
    this.content = content;
  }

  public static MeteringSource read(long job, File source)
  {
    MeteringSource input = null;

    String content = FileUtil.read(source);
    if (Util.valid(content))
    {
      input = new MeteringSource(job, content, source.getName());
    }
    return input;
  }

  public static MeteringSource create(long job, String content)
  {
    MeteringSource input = null;
    if (Util.valid(content))
    {
      input = new MeteringSource(job, content, null);
    }
    return input;
  }

  public String getFilepath()
  {
    return file.getFilepath();
  }

  /**
   * Writes the content to the job file from the constructor, not back to the file it was read
   * from.
   */
  public void write()
  {
    FileUtil.write(file.getFile(), content);
  }
}
