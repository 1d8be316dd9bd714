package de.garvovel.detail.control;

import android.graphics.Bitmap;

import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.MSMKeys;
import de.garvovel.detail.ui.UIField;
import de.garvovel.detail.ui.UIGroup;
import de.garvovel.detail.ui.UIIterator;
import de.garvovel.detail.ui.UISession;
import de.garvovel.detail.ui.field.UIGalleryList;
import de.garvovel.detail.ui.field.UIText;
import de.garvovel.detail.ui.util.UIUtil;
import de.garvovel.feature.job.belvofen.BelvofenController;
import de.garvovel.feature.job.belvofen.BelvofenField;
import de.garvovel.msm2.util.file.MSMJobFile;
import de.garvovel.msm2.util.file.PhoneImage;
import de.garvovel.msm2.util.image.ImageUtil;
import de.garvovel.msm2.work.data.data.util.MSMGalleryImage;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the fields of one scan from start to onFinishedScanning. reset recycles their bitmaps.
 */
public final class UIBelvofenController implements MSMKeys.DMapper.Belvofen {

	private static final String IMAGE_SUFFIX = "-belvofen";

	public static final UIBelvofenController INSTANCE = new UIBelvofenController();

	private final List<BelvofenField> fields = new ArrayList<>(8);



	public void reset() {

		if (!fields.isEmpty()) {

			for (BelvofenField field : fields) {

				ImageUtil.recycle(field.bitmap);
			}

			fields.clear();
		}
	}



	/**
	 * With a field, only that field is scanned, plus the group's gallery when it is a reading; a
	 * gallery field alone is ignored. Without one, every belvofen field in the group is scanned.
	 * The scanner runs only when at least one field was found.
	 */
	public void start(UIGroup group, UIText field) {

		fields.clear();

		if (group != null) {

			if (field != null) {

				BelvofenField pm = BelvofenField.create(field);

				if (pm != null && pm.type != BelvofenField.Type.GALLERY) {

					fields.add(pm);

					if (pm.type == BelvofenField.Type.READING) {

						pm = BelvofenField.getGalleryField(group);

						if (pm != null) {

							fields.add(pm);
						}
					}
				}

			} else {

				for (UIField fj : group.fields) {

					BelvofenField pm = BelvofenField.create(fj);

					if (pm != null) {

						fields.add(pm);
					}
				}
			}
		}

		if (!fields.isEmpty()) {

			BelvofenController.INSTANCE.start(fields);
		}
	}



	public void onFinishedScanning(boolean success) {

		UIGroup group = UISession.currentGroup();

		if (success && group != null) {

			UIGalleryList gallery = null;

			// The gallery is found first so each reading's image can be stored in it.
			for (BelvofenField pm : fields) {

				if (pm.type == BelvofenField.Type.GALLERY) {

					gallery = (UIGalleryList) UIIterator.findField(group, pm.id);
					break;
				}
			}

			boolean update = false;

			for (BelvofenField pm : fields) {

				UIField field = UIIterator.findField(group, pm.id);

				// Only fields that received a non-empty value are set. An image is stored only for
				// such a field and only when a gallery exists.
				if (field != null && Util.valid(pm.value) && field instanceof UIText) {

					UIText text = (UIText) field;

					text.setValue(pm.value);

					update = true;

					if (pm.bitmap != null && gallery != null) {

						applyGalleryImage(gallery, pm.bitmap, pm.index);
					}
				}
			}

			if (update) {

				UISession.saveInvalidated();
			}
		}

		// Runs after success and failure alike, so bitmaps are always released.
		this.reset();
	}



	private void applyGalleryImage(UIGalleryList gallery, Bitmap bitmap, int index) {

		// get job id of the gallery
		long jobID = UIUtil.getJobID(gallery);

		// create file name
		String suffix;

		// For example, index 2 gives "-belvofen[2]" and a negative index gives "-belvofen".
		if (index >= 0) {

			suffix = IMAGE_SUFFIX + '[' + index + ']';

		} else {

			suffix = IMAGE_SUFFIX;
		}

		// try to replace image
		List<MSMGalleryImage> images = gallery.getContext().getImages();

		if (images != null) {

			for (MSMGalleryImage fi : images) {

				String name = fi.getImageName();

				// The first image ending in the suffix is removed, so a rescan replaces the old
				// image instead of adding another.
				if (name != null && name.endsWith(suffix)) {

					UIUtil.removeImage(gallery, fi, jobID);

					break;
				}
			}
		}

		// create image file
		MSMJobFile imageFile = MSMJobFile.createImageFile(jobID);

		// save image and thumb as file
		PhoneImage fi = PhoneImage.fromBitmap(

			bitmap,

			0,

			imageFile.getFile(MSMJobFile.Prefix.IMAGE),

			imageFile.getFile(MSMJobFile.Prefix.THUMB),

			0L,

			gallery.getContext().printTimestamp()
		);

		// Nothing is inserted when the image could not be created.
		if (fi != null) {

			String name = gallery.getContext().generateName(suffix);

			UIUtil.insertImage(gallery, fi.getThumbnail(), imageFile, name, jobID);
		}
	}



}
