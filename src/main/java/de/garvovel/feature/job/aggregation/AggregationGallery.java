/*
 * Moves image and signature files along with aggregated values. Delete methods release each old
 * file's legacy entry and remove its files. Copy methods duplicate each file into the target job's
 * storage and repoint the value to the copy, clearing the path when copying fails. GalleryIterator
 * walks nested scenario data and runs either delete or copy, as chosen by its Mode, on every image
 * set, gallery box and signature field it reaches.
 */
package de.garvovel.feature.job.aggregation;

import de.garvovel.base.sys.util.Logger;
import de.garvovel.msm2.db.job.JobImageDao;
import de.garvovel.msm2.util.file.FileUtil;
import de.garvovel.msm2.util.file.MSMJobFile;
import de.garvovel.msm2.work.data.MSMField;
import de.garvovel.msm2.work.data.MSMIterator;
import de.garvovel.msm2.work.data.MSMScenarioData;
import de.garvovel.msm2.work.data.data.MSMGalleryData;
import de.garvovel.msm2.work.data.data.MSMSignatureData;
import de.garvovel.msm2.work.data.data.util.MSMDataType;
import de.garvovel.msm2.work.data.data.util.MSMGalleryImage;

import java.io.File;
import java.util.List;

public class AggregationGallery {

    /**
     * A compile-time true, so every logging branch below runs.
     */
    private static final boolean LOG = true;

    public static void deleteImages(MSMGalleryData gallery, long jobID) {

        // A null or empty list does nothing; otherwise every image is processed and the list is
        // then cleared in place, so the gallery holds no images afterwards.
        List<MSMGalleryImage> images = gallery.getValues();
        if (images != null && !images.isEmpty()) {
            for (MSMGalleryImage image : images) {
                JobImageDao.INSTANCE.unacceptLegacyEntry(image.getFilepath());
                image.deleteFiles();

                if (LOG) {
                    String filepath = image.getFilepath();
                    Logger.info(AggregationGallery.class, "job: " + jobID + " | image deleted: " + filepath);
                }
            }
            images.clear();
        }
    }

    public static void deleteImage(MSMSignatureData signature) {

        // The legacy entry is released only when a file is set, but deleteFiles is called in every
        // case.
        MSMJobFile file = signature.getFile();
        if (file != null) {
            JobImageDao.INSTANCE.unacceptLegacyEntry(file.getFilepath());
        }
        signature.deleteFiles();
    }

    public static void copyImages(MSMGalleryData gallery, long jobID) {

        List<MSMGalleryImage> images = gallery.getValues();
        if (images != null && !images.isEmpty()) {
            for (MSMGalleryImage image : images) {

                // Images without a file are not copied and keep their path.
                if (image.getFile() == null) {
                    continue;
                }

                MSMJobFile file = image.getFile();
                MSMJobFile copy = MSMJobFile.createImageFile(jobID, file.name);

                File source = file.getFile(MSMJobFile.Prefix.IMAGE);
                File sourceThumb = file.getFile(MSMJobFile.Prefix.THUMB);
                File target = copy.getFile(MSMJobFile.Prefix.IMAGE);
                File targetThumb = copy.getFile(MSMJobFile.Prefix.THUMB);

                // The thumbnail is copied first and, by short-circuit, the full image only if that
                // worked; a copy counts only when both succeed.
                if (FileUtil.copy(sourceThumb, targetThumb) && FileUtil.copy(source, target)) {
                    image.setFilepath(copy.getFilepath());

                    if (LOG) {
                        String filepath = copy.getFilepath();
                        Logger.info(AggregationGallery.class, "job: " + jobID + " | image copied: " + filepath);
                    }
                } else {
                    // On failure any partial copies are deleted and the path cleared, so the image
                    // no longer points at the source file.
                    FileUtil.delete(target);
                    FileUtil.delete(targetThumb);

                    image.setFilepath(null);

                    if (LOG) {
                        Logger.warn(AggregationGallery.class, "job: " + jobID + " | unable to copy gallery images");
                    }
                }
            }

            // Runs once after the loop, over the whole list including images whose path was just
            // cleared.
            gallery.removeEmptyImages();
        }
    }

    public static void copyImage(MSMSignatureData signature, long jobID) {

        if (signature.getFile() == null) {
            return;
        }

        MSMJobFile file = signature.getFile();
        MSMJobFile copy = MSMJobFile.createImageFile(jobID, file.name);

        // A signature is copied as a single file without a thumbnail, and failure only clears its
        // path.
        if (FileUtil.copy(file.getFile(), copy.getFile())) {
            signature.setFilepath(copy.getFilepath());
            if (LOG) {
                String filepath = copy.getFilepath();
                Logger.info(AggregationGallery.class, "job: " + jobID + " | signature copied: " + filepath);
            }
        } else {
            signature.setFilepath(null);

            if (LOG) {
                Logger.warn(AggregationGallery.class, "job: " + jobID + " | unable to copy signature");
            }
        }
    }

    public static class GalleryIterator implements MSMIterator {

        private final Mode mode;
        private final long jobID;

        public GalleryIterator(Mode mode, long jobID) {
            this.mode = mode;
            this.jobID = jobID;
        }

        /**
         * A null or empty list is a no-op.
         */
        public void iterate(List<MSMScenarioData> scenarios) {
            if (scenarios != null && !scenarios.isEmpty()) {
                for (MSMScenarioData data : scenarios) {
                    iterate(data);
                }
            }
        }

        public void iterate(MSMScenarioData scenario) {
            MSMIterator.iterate(scenario, true, this);
        }

        @Override
        public boolean onField(MSMField field) {

            MSMDataType type = field.dataType;
            // Image sets and gallery boxes both hold gallery data and are treated alike; other
            // field types are ignored.
            if (type == MSMDataType.IMAGE_SET || type == MSMDataType.GALLERY_BOX) {
                if (mode == Mode.DELETE) {
                    AggregationGallery.deleteImages(field.getGalleryData(), jobID);
                } else {
                    AggregationGallery.copyImages(field.getGalleryData(), jobID);
                }
            } else if (type == MSMDataType.SIGNATURE) {
                if (mode == Mode.DELETE) {
                    AggregationGallery.deleteImage(field.getSignatureData());
                } else {
                    AggregationGallery.copyImage(field.getSignatureData(), jobID);
                }
            }

            // Returns false for every field, whatever its type or mode.
            return false;
        }
    }

    public enum Mode {
        DELETE, COPY
    }
}
