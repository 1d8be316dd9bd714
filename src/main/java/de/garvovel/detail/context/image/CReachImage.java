/*
 * Builds an image from a stored image ID. The bitmap is scaled down and rotated, then saved as a
 * JPG in the internal directory under a timestamped filename. A job file path is built for the
 * same name, and a gallery-size thumbnail is kept. The name and file getters return null, and
 * deleteFiles does nothing.
 */
package de.garvovel.detail.context.image;

import android.graphics.Bitmap;

import de.garvovel.msm2.gui.layout.type.VID;
import de.garvovel.msm2.util.date.DateFormat;
import de.garvovel.msm2.util.file.MSMFile;
import de.garvovel.msm2.util.file.MSMJobFile;
import de.garvovel.msm2.util.image.ImageUtil;

import java.io.File;

public class CReachImage implements CImage {

	private static final String FILENAME_SUFFIX = "-vergebliche-anfahrt.jpg";

	public final File internal;
	public final String filepath;
	private Bitmap thumbnail;

	private CReachImage(File internal, String filepath, Bitmap thumbnail) {
		this.internal = internal;
		this.filepath = filepath;
		this.thumbnail = thumbnail;
	}

	public static CReachImage create(long imageID, long jobID) {
		CReachImage result = null;
		// A one-element array lets getBitmap return an orientation, which is then passed to
		// rotate.
		int[] orientation = new int[] {-1};
		Bitmap bitmap = ImageUtil.getBitmap(imageID, orientation);
		if (bitmap != null) {
			int size = VID.GALLERY_IMAGE_SIZE;
			// The image is scaled down to the 1024 by 768 limits before rotating.
			bitmap = ImageUtil.downscale(bitmap, 1024, 768, false);
			bitmap = ImageUtil.rotate(bitmap, orientation[0]);
			String filename = DateFormat.DEFAULT_WITH_TIME_ZONE.current() + FILENAME_SUFFIX;
			String filepath = MSMJobFile.getFilepath(jobID, filename);
			File file = new File(MSMFile.internalDirectory(), filename);
			// A loaded bitmap that fails to save still makes create return null.
			if (ImageUtil.saveLocalJPG(bitmap, file)) {
				Bitmap thumbnail = ImageUtil.downscale(bitmap, size, size, true);
				result = new CReachImage(file, filepath, thumbnail);
			}
		}
		return result;
	}

	@Override
	public String getAnnouncementName() {
		return null;
	}

	@Override
	public String getImageName() {
		return null;
	}

	public File getImageFile() {
		return null;
	}

	public Bitmap getThumbnail() {
		// A thumbnail that has been recycled elsewhere is dropped, so callers get null instead of
		// a recycled bitmap.
		if (thumbnail != null && thumbnail.isRecycled()) thumbnail = null;
		return thumbnail;
	}

	public void recycleThumbnail() {
		ImageUtil.recycle(thumbnail);
		thumbnail = null;
	}

	@Override
	public void deleteFiles() {}

}
