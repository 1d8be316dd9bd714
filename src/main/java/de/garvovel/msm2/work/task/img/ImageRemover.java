/*
 * Deletes job image files from storage together with their JobImageDao entries. When queued as a
 * TASK, onRun removes every image the DAO reports as unaccepted. deleteAll does the same for one
 * job's images, and delete removes a single gallery image's image and thumbnail files and its
 * legacy entry.
 */
package de.garvovel.msm2.work.task.img;

import de.garvovel.base.sys.work.WorkHandle;
import de.garvovel.base.sys.work.WorkType;
import de.garvovel.msm2.db.job.JobImageDao;
import de.garvovel.msm2.db.to.JobImageTO;
import de.garvovel.msm2.util.file.MSMJobFile;
import de.garvovel.msm2.work.data.data.util.MSMGalleryImage;

import java.util.List;

/**
 *
 * The type Image remover.
 *
 */
public final class ImageRemover extends WorkHandle {

    /**
     * Request.
     */
    public static void request() {
        enqueue(WorkType.TASK, new ImageRemover());
    }

    /**
     * Delete.
     *
     * @param galleryImage the gallery image
     */
    public static void delete(MSMGalleryImage galleryImage) {
        // galleryImage must not be null. If the image has no file, nothing is deleted.
        MSMJobFile file = galleryImage.getFile();
        if(file != null) {
            file.deleteFile(MSMJobFile.Prefix.IMAGE);
            file.deleteFile(MSMJobFile.Prefix.THUMB);
            JobImageDao.INSTANCE.deleteLegacyEntry(file);
        }
    }

    /**
     * Delete all.
     *
     * @param jobId the job id
     */
    public static void deleteAll(long jobId) {
        deleteFiles(JobImageDao.INSTANCE.getAll(jobId));
    }

    private static void deleteFiles(List<JobImageTO> files) {
        // A null or empty list returns at once, without calling the DAO.
        if(files != null && !files.isEmpty()) {
            for(JobImageTO jobImageTO : files) {
                MSMJobFile file = MSMJobFile.parse(jobImageTO.filename);
                // A filename that cannot be parsed skips only the file deletion; its entry is
                // still removed below.
                if(file != null) {
                    // Entries with a thumbnail have two prefixed files to delete, and the others
                    // are deleted with a null prefix.
                    if(jobImageTO.hasThumb) {
                        file.deleteFile(MSMJobFile.Prefix.IMAGE);
                        file.deleteFile(MSMJobFile.Prefix.THUMB);
                    } else {
                        file.deleteFile(null);
                    }
                }
            }
            // Removes the entries for the whole list after the files are gone, whatever happened
            // to each file.
            JobImageDao.INSTANCE.delete(files);
        }
    }

    @Override
    protected void onRun() {
        deleteFiles(JobImageDao.INSTANCE.getAllUnaccepted());
    }

}
