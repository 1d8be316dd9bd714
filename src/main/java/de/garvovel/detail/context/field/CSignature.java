/*
 * Connects a signature field's data to an editable bitmap. Applying data asks ImageLoader for a
 * handle to the stored image. getResult, called through UISignatureView.Provider, takes the bitmap
 * from that handle once it is loaded, or creates a blank canvas if there is none. The view then
 * draws on that bitmap and calls onSignatureUpdated. saveChanges writes the bitmap as a PNG named
 * from the subscriber text and the job ID, or deletes the stored file if the signature was
 * cleared. The subscriber is a text field found through data.subscriberRef and cached once found.
 */
package de.garvovel.detail.context.field;

import android.graphics.Bitmap;

import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.context.CField;
import de.garvovel.detail.context.CSection;
import de.garvovel.detail.ui.UIType;
import de.garvovel.detail.ui.field.UISignatureUtil;
import de.garvovel.detail.ui.field.UISignatureView;
import de.garvovel.msm2.db.job.JobImageDao;
import de.garvovel.msm2.util.file.MSMJobFile;
import de.garvovel.msm2.util.image.ImageUtil;
import de.garvovel.msm2.work.data.MSMField;
import de.garvovel.msm2.work.data.data.MSMSignatureData;
import de.garvovel.msm2.work.task.img.ImageHandle;
import de.garvovel.msm2.work.task.img.ImageLoader;

public class CSignature extends CField implements UISignatureView.Provider {

	private MSMSignatureData data;
	private ImageHandle handle;
	private Bitmap bitmap;
	/**
	 * Set by onSignatureUpdated and clearSignature; reset only in updateFile, which saveChanges
	 * calls.
	 */
	private boolean dirty;

	/**
	 * Cached after the first successful lookup; while the reference can't be resolved it stays
	 * null and each call looks it up again.
	 */
	private CText<?> subscriberRef;

	public CSignature(CSection section, MSMField field, UIType type) {
		super(section, field, type);
		apply(field.getSignatureData());
	}

	public void onSignatureUpdated() {
		dirty = true;
	}
	
	public void updateSubscriber() {
		// Redraws only unsaved changes, so after saveChanges resets dirty this does nothing.
		if (bitmap != null && dirty) {
			UISignatureUtil.updateSignature(bitmap, getSubscriber());
		}
	}
	
	public void clearSignature() {
		if (bitmap != null) {
			ImageUtil.recycle(bitmap);
			// Marking dirty makes the next saveChanges take updateFile's no-bitmap branch and
			// delete the stored file.
			onSignatureUpdated();
			bitmap = null;
		}
	}
	
	public String getSubscriber() {
		CText<?> subscriberReference = getSubscriberReference();
		return subscriberReference != null ? subscriberReference.getValue() : null;
	}

	public boolean canEdit() {
		ImageHandle handle = this.handle;
		// Editing is refused only while a load is still pending; no handle, a finished load or a
		// failed load all allow it.
		return ImageHandle.isEmpty(handle) || handle.isLoaded() || handle.hasFailed();
	}

	public boolean hasBitmap() {
		// A size of 0,0 keeps getResult from making a blank canvas, so this is true only when a
		// bitmap is already held or the handle can supply one now.
		return getResult(0, 0) != null;
	}

	public boolean saveChanges() {
		if (dirty) {
			updateFile();
			dirty = false;
			return true;
		} else {
			return false;
		}
	}

	public void apply(MSMSignatureData data) {
		super.apply(data);
		this.data = data;
		// The handle is replaced on every apply, but a bitmap that is already held is kept, so
		// getResult reads the new handle only after the bitmap is released or cleared.
		this.handle = ImageLoader.INSTANCE.get(this.data.getImageFile());
	}

	// Uses the loaded signature image, or creates a blank canvas of the given size
	@Override
	public Bitmap getResult(int width, int height) {
		if (bitmap == null) {
			if (!ImageHandle.isEmpty(handle)) {
				bitmap = handle.bitmap();
				// The handle is dropped once it has given a bitmap or has failed; while it is
				// still loading it is kept, and getResult may fall back to a canvas.
				if (bitmap != null || handle.hasFailed()) {
					handle = null;
				}
			}
			if (bitmap == null) {
				// With a size such as 400 by 200 and no image, a 400x200 RGB_565 canvas is created
				// and cleared; zero or negative sizes return null.
				if (width > 0 && height > 0) {
					bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
					UISignatureUtil.clearSignature(bitmap);
				}
			}
		}
		return bitmap;
	}

	@Override
	public boolean hasValue() {
		return hasBitmap();
	}

	@Override
	protected void release() {
		ImageUtil.recycle(bitmap);
		handle = null;
		bitmap = null;
	}

	@Override
	protected Status onValidate(boolean required) {
		// A field that is not required is always VALID; a required one is MISSING until a bitmap
		// exists.
		return required && !hasBitmap() ? Status.MISSING : Status.VALID;
	}
	
	private CText<?> getSubscriberReference() {
		if (subscriberRef == null) {
			if (Util.valid(data.subscriberRef)) {
				CField field = scenario().getField(data.subscriberRef);
				// A referenced field that is not a CText is ignored, and getSubscriber then
				// returns null.
				if (field instanceof CText<?>) {
					subscriberRef = (CText<?>) field;
				}
			}
		}
		return subscriberRef;
	}
	
	private void updateFile() {
		long jobID = scenario().getJobID();
		MSMJobFile file = data.getFile();
		if (bitmap != null) {
			String filename = UISignatureUtil.createFilename(getSubscriber(), jobID);
			// If a changed subscriber gives a new filename, the old file and its legacy entry are
			// removed before the new PNG is written; with the same name the file is simply
			// rewritten.
			if (file != null && !filename.equals(file.name)) {
				JobImageDao.INSTANCE.deleteLegacyEntry(file);
				data.deleteFiles();
			}
			file = MSMJobFile.createImageFile(jobID, filename);
			ImageUtil.saveLocalPNG(bitmap, file.getFile());
			data.setFilepath(file.getFilepath());
		} else {
			if (file != null) {
				JobImageDao.INSTANCE.deleteLegacyEntry(file);
				data.deleteFiles();
			}
		}
		dirty = false;
	}

}
