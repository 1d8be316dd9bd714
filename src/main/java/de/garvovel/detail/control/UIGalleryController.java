package de.garvovel.detail.control;

import android.Manifest;
import android.graphics.Bitmap;

import de.garvovel.base.gui.activity.result.IntentResult;
import de.garvovel.base.gui.control.Controller;
import de.garvovel.base.gui.widget.dialog.Alert;
import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.context.image.CImage;
import de.garvovel.detail.ui.UISession;
import de.garvovel.detail.ui.field.UIGalleryList;
import de.garvovel.detail.ui.util.UIUtil;
import de.garvovel.msm2.R;
import de.garvovel.msm2.gui.activity.ImageActivity;
import de.garvovel.msm2.gui.activity.abs.MSMActivityType;
import de.garvovel.msm2.gui.widget.dialog.job.JobImageContext;
import de.garvovel.msm2.util.file.MSMJobFile;
import de.garvovel.msm2.util.file.PhoneImage;
import de.garvovel.msm2.work.data.data.util.MSMGalleryImage;
import de.garvovel.msm2.work.rest.job.JobJournal;

/**
 * Rudimentary controller class for {@link UIGalleryList} and
 * {@link CImage} events.
 */
public final class UIGalleryController {
	/**
	 * Constant for the name of the Alert that asks if a given image
	 * should be deleted.
	 */
	public static final String DELETE_REQUEST = "gallery_image_delete_request";

	/**
	 * Invoked after the user chose to add an image to the given UIGalleryList.
	 */
	public static void onAddImage(UIGalleryList list, boolean jumpDirectly) {
		// Everything below, including the journal entry, runs inside the camera-permission task.
		// startTime is taken before the camera opens and is later handed to
		// PhoneImage.fromCapture.
		Controller.performRestrictedTask(Manifest.permission.CAMERA, () -> {
			final long startTime = System.currentTimeMillis();

			JobJournal.addImage(UISession.jobID());

			// Both paths share the same result handler. jumpDirectly only selects the TEST_CAMERA
			// activity instead of the generic image request.
			if (jumpDirectly) {
				Controller.requestResult(MSMActivityType.TEST_CAMERA, (activity, result) -> {
					onImageResult(list, startTime, result);
				});
			} else {
				Controller.requestImage((activity, result) -> {
					onImageResult(list, startTime, result);
				});	
			}
		});
	}

	/**
	 * Invoked after the user chose to view the given image.
	 */
	public static void onViewImage(CImage image) {
		// Only MSMGalleryImage instances are handled here and in the edit and delete methods.
		// Other CImage types are ignored.
		if (image instanceof MSMGalleryImage) {
			ImageActivity.start(image.getImageFile());
		}
	}

	/**
	 * Invoked after the user chose to edit the given image contained
	 * in the given UIGalleryList.
	 */
	public static void onEditImage(UIGalleryList list, CImage image) {
		if (image instanceof MSMGalleryImage) {
			MSMGalleryImage item = (MSMGalleryImage)image;
			JobImageContext dialog = new JobImageContext(list, item);
			dialog.showForAction((alert, action) -> {
				if (action.confirm) {
					item.setName(dialog.getImageName());
				}
			});
		}
	}

	/**
	 * Invoked after the user chose to delete the given image contained in
	 * the given UIGalleryList.
	 */
	public static void onDeleteImage(UIGalleryList list, CImage image) {
		if (image instanceof MSMGalleryImage) {
			MSMGalleryImage imageItem = (MSMGalleryImage)image;
			String name = imageItem.getImageName();

			Alert alert = Alert.request();
			alert.setTitle(R.string.option_delete_image);
			alert.setName(DELETE_REQUEST);

			String text = Util.string(R.string.job_delete_image_text);
			// The image name is appended in parentheses after a blank line, and only when it is
			// valid.
			alert.setText(Util.valid(name) ? (text + "\n\n(" + name + ")") : text);
			alert.showForAction((dialog, action) -> {
				// The session is saved only when removal reports success.
				if (action.confirm && UIUtil.removeImage(list, imageItem, UISession.jobID())) {
					UISession.saveInvalidated();
				}
			});
		}
	}

	private static void onImageResult(UIGalleryList list, long startTime, IntentResult result) {
		// A failed or cancelled capture returns before any job file is created.
		if (!result.isSuccessful()) {
			return;
		}

		long jobID = UISession.jobID();
		MSMJobFile jobFile = MSMJobFile.createImageFile(jobID);

		PhoneImage image = PhoneImage.fromCapture(
				jobFile.getFile(MSMJobFile.Prefix.IMAGE),
				jobFile.getFile(MSMJobFile.Prefix.THUMB), 
				startTime, list.getContext().printTimestamp());

		if (image == null) {
			return;
		}

		JobImageContext dialog = new JobImageContext(list, image.getThumbnail());

		// An editable dialog lets the user name the image. Cancelling frees the thumbnail and
		// deletes both image and thumbnail files. A non-editable dialog inserts at once with the
		// dialog's name.
		if (dialog.editable) {
			dialog.showForAction((alert, action) -> {
				if (action.confirm) {
					insertImage(list, jobFile, image.getThumbnail(), dialog.getImageName(), jobID);
				} else {
					image.recycleThumbnail();
					image.deleteFiles();
				}
			});
		} else {
			insertImage(list, jobFile, image.getThumbnail(), dialog.getImageName(), jobID);
		}
	}

	private static void insertImage(UIGalleryList list, MSMJobFile jobFile, Bitmap thumbnail, String name, long jobID) {
		// The session is saved only when the insert reports success.
		if (UIUtil.insertImage(list, thumbnail, jobFile, name, jobID)) {
			UISession.saveInvalidated();
		}
	}
}
