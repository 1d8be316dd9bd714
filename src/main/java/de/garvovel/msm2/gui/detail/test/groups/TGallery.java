/*
 * Builds and drives a gallery test page. onCreate describes two sections: one shows externally
 * injected images with an info text, and the other is an empty gallery whose photos get a
 * timestamp and a name. onRun checks the injected count, takes three photos through the camera
 * button and deletes one. takePicture and deletePicture each click inside TContext.run, then wait
 * for the popup or dialog the click opens, and end by answering that dialog, so every step
 * completes before the next count check.
 */
package de.garvovel.msm2.gui.detail.test.groups;

import de.garvovel.base.gui.widget.dialog.BaseDialog;
import de.garvovel.base.gui.widget.dialog.DialogAction;
import de.garvovel.base.gui.widget.select.SelectPopup;
import de.garvovel.detail.MSMFactory;
import de.garvovel.detail.context.CID;
import de.garvovel.detail.ui.field.UIGalleryList;
import de.garvovel.detail.ui.field.UIImageView;
import de.garvovel.msm2.gui.activity.type.PopupOption;
import de.garvovel.msm2.gui.detail.test.TCamera;
import de.garvovel.msm2.gui.detail.test.TException;
import de.garvovel.msm2.gui.detail.test.context.TContext;
import de.garvovel.msm2.gui.widget.dialog.job.JobImageDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class TGallery extends TGroup {

	@Override
	protected void onRun() throws TException {
		// Six matches the count named in the info message and in the visibility rule set up in
		// onCreate.
		TContext.assertGalleryImageCount(I.INJECTED, 6);
		UIGalleryList gallery = TContext.getField(I.GALLERY, UIGalleryList.class);
		TContext.assertGalleryImageCount(I.GALLERY, 0);
		takePicture(gallery);
		TContext.assertGalleryImageCount(I.GALLERY, 1);
		takePicture(gallery);
		TContext.assertGalleryImageCount(I.GALLERY, 2);
		takePicture(gallery);
		TContext.assertGalleryImageCount(I.GALLERY, 3);
		// Index 2 is the third photo taken, so the count drops from three to two; deletePicture
		// throws a TException if that index holds no view or a view that is not an image.
		deletePicture(gallery, 2);
		TContext.assertGalleryImageCount(I.GALLERY, 2);
	}

	@Override
	protected JSONObject onCreate() throws JSONException {
		//injected gallery
		JSONObject injectedGallery = MSMFactory.gallery(I.INJECTED, true, null);
		JSONObject injectedInfo = MSMFactory.info(I.INFO, I.MESSAGE);
		//test gallery
		JSONObject gallery = MSMFactory.gallery(I.GALLERY, false, null);
		// The info is shown only while the injected gallery's reference maps to 6; ref builds that
		// key as "#" followed by the gallery's id.
		JSONObject vInfo = new JSONObject().put(ref(injectedGallery), 6);
		injectedInfo.put("visible", vInfo);
		MSMFactory.putData(gallery, "timestamp", true);
		// Each photo is named in the image dialog that takePicture answers.
		MSMFactory.putData(gallery, "name", true);
		MSMFactory.putData(gallery, "defaultname", "job_image_{date}_test");
		return group(I.NAME,
				section("Externe Bilder", injectedGallery, injectedInfo),
				section("Galerie", gallery)
		);
	}

	/***********************************************************/

	private void deletePicture(UIGalleryList gallery, int index) throws TException {
		TContext.run(() -> {
			UIImageView img = gallery.getImageViewSet().getImageView(index);
			if(img == null) throw new TException("gallery does not contain a view at index [" + index + "]");
			if(!img.isImage()) throw new TException("gallery does not contain an image at index ["  + index + "]");
			img.performClick();
		});
		// Awaited only after the click step has returned, because the popup exists only once the
		// image view was clicked; the delete is then confirmed through a separate request dialog.
		SelectPopup popup = TContext.awaitActiveSelectPopup();
		TContext.run(() -> {
			if(!popup.performClick(PopupOption.DELETE)) throw new TException("delete option is not available");
		});
		TContext.performDialogAction("gallery_image_delete_request", DialogAction.YES);
	}

	private void takePicture(UIGalleryList gallery) throws TException {
		// The same name goes to TCamera before the camera button is clicked and into the image
		// dialog afterwards, so both steps use one name per photo.
		String name = I.IMAGE_NAME.format(new Date());
		TCamera.setLabel(name);
		TContext.run(() -> {
			if((gallery.getImageViewSet().getCameraButton() == null)) throw new TException("gallery has no camera button");
			gallery.performCameraButtonClick();
		});
		BaseDialog dialog = TContext.awaitDialog("job_image_dialog");
		TContext.run(() -> {
			((JobImageDialog)dialog).applyTextValues(name);
		});
		TContext.performDialogAction("job_image_dialog", DialogAction.SAVE);
	}

	/***********************************************************/

	private interface I {
		String NAME = "Galerie";
		String MESSAGE = "Externe Bilder: F\u00fcr diesen Auftrag wurden 6 Bilder generiert. Externe Bilder werden damit angezeigt.";
		CID INJECTED = new CID("Injected").mapper("injectedImages");
		CID GALLERY = new CID("Testbilder");
		CID INFO = new CID("Info");
		/**
		 * The pattern yields the literal Testbild followed by day, month, year, hour, minute and
		 * second, joined by underscores.
		 */
		SimpleDateFormat IMAGE_NAME = new SimpleDateFormat("'Testbild'_dd_MM_yyyy_HH_mm_ss", Locale.GERMANY);
	}
}
