/*
 * Gathers the files of one job's upload: image files of gallery and signature fields found in the
 * scenario data, kept only when the file exists, and the metering files MSMJobFile returns for the
 * job id. All gathering happens once in the constructor; JobPostHandle then reads images for
 * announcement names and upload, and metering for upload.
 */
package de.garvovel.msm2.work.rest.job;

import de.garvovel.detail.context.image.CImage;
import de.garvovel.msm2.util.file.MSMJobFile;
import de.garvovel.msm2.work.data.MSMIterator;
import de.garvovel.msm2.work.data.MSMScenarioData;
import de.garvovel.msm2.work.data.data.MSMGalleryData;
import de.garvovel.msm2.work.data.data.MSMSignatureData;
import de.garvovel.msm2.work.data.data.util.MSMDataType;
import de.garvovel.msm2.work.data.data.util.MSMGalleryImage;
import de.garvovel.msm2.work.data.util.MSMInjection;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class JobPostFiles {

  public final long job;
  public final List<CImage> images;
  /**
   * Holds whatever MSMJobFile.getMeteringFiles returns; JobPostHandle.postMeteringFiles treats
   * null as nothing to send.
   */
  public final List<File> metering;

  public JobPostFiles(long job, MSMScenarioData scenario_data) {
    this.job = job;
    this.images = new ArrayList<>();
    JobPostFiles.getScenarioImages(scenario_data, this.images);
    this.metering = MSMJobFile.getMeteringFiles(job);
  }

  /* --------------------------------------------------------------------------------- SCENARIO */

  private static void getScenarioImages(MSMScenarioData data, final List<CImage> output) {
    // The callback returns false for every field; image sets that MSMInjection.isQKField matches
    // are not collected.
    MSMIterator.iterate(data, true, (field) -> {
      if (field.dataType == MSMDataType.IMAGE_SET) {
        if (!MSMInjection.isQKField(field)) {
          JobPostFiles.getScenarioImages(field.getGalleryData(), output);
        }
      } else if (field.dataType == MSMDataType.SIGNATURE) {
        JobPostFiles.getScenarioImages(field.getSignatureData(), output);
      }
      return false;
    });
  }

  private static void getScenarioImages(MSMGalleryData data, List<CImage> output) {
    // A gallery with null values adds nothing.
    if (data.getValues() == null) {
      return;
    }
    for (MSMGalleryImage image : data.getValues()) {
      File file = image.getImageFile();
      // Images whose file is null or missing are left out, so they are neither announced in the
      // scenario body nor uploaded.
      if (file != null && file.exists()) {
        output.add(image);
      }
    }
  }

  private static void getScenarioImages(MSMSignatureData data, final List<CImage> output) {
    File file = data.getImageFile();
    if (file != null && file.exists()) {
      output.add(data);
    }
  }
}
