/*
 * Shows a local image file: start puts the file's absolute path into the intent, and onCreate
 * checks the path again, decodes the bitmap and shows it in a TouchImageView below a top bar.
 * onDestroy recycles the bitmap.
 */
package de.garvovel.msm2.gui.activity;

import android.content.Intent;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.garvovel.base.gui.activity.ActivityStack;
import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.widget.view.TouchImageView;
import de.garvovel.msm2.gui.activity.abs.MSMActivity;
import de.garvovel.msm2.gui.activity.abs.MSMActivityType;
import de.garvovel.msm2.gui.widget.top.TopBar;
import de.garvovel.msm2.gui.widget.top.TopBarSetup;
import de.garvovel.msm2.util.image.ImageUtil;

import java.io.File;

public class ImageActivity
	extends MSMActivity
{
	private static final String IMAGE_FILE_URL = "image_file_url";

	/**
	 * The bitmap shown by this instance. Each load recycles the previous one first, and
	 * onDestroy recycles and clears it.
	 */
	private @Nullable Bitmap bitmap;

	@NonNull
	@Override
	public MSMActivityType getType()
	{
		return MSMActivityType.IMAGE;
	}

	public static void start(@Nullable final File imageFile)
	{
		// A null or missing file opens nothing.
		if (imageFile != null && imageFile.exists()) {
			final Intent intent = MSMActivityType.IMAGE.intent(0);
			intent.putExtra(IMAGE_FILE_URL, imageFile.getAbsolutePath());

			ActivityStack.INSTANCE.startActivity(intent);
		}
	}

	@Override
	protected void onCreate()
	{
		// The file is checked again because it may be gone by now. A missing extra, a missing file
		// or a failed decode each finishes the activity before any layout is built.
		final String url = getIntent().getStringExtra(IMAGE_FILE_URL);

		if (url == null) {
			finish();
			return;
		}

		final File file = new File(url);

		if (!file.exists()) {
			finish();
			return;
		}

		ImageUtil.recycle(bitmap);
		bitmap = ImageUtil.loadLocalBitmap(file);

		if (bitmap == null) {
			finish();
			return;
		}

		setupVerticalLayout(layer -> {
			new TopBar(layer, TopBarSetup.IMAGE, this, false);

			final TouchImageView image = new TouchImageView(this);
			image.setImageBitmap(bitmap);
			UI.setup(image, UI.EXPAND_VERTICALLY);
			layer.addView(image);
		});
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		ImageUtil.recycle(bitmap);
		bitmap = null;
	}
}
