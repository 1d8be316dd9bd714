/*
 * Captures one photo from the front camera and hands it back as a temporary image file through the
 * activity result. onCreate adds a centred preview surface, and onResume opens the camera.
 * surfaceChanged picks a preview size, starts the preview and schedules a capture. onPictureTaken
 * optionally stamps the label onto the image, writes the file and finishes. onPause stops the
 * preview and releases the camera.
 */
package de.garvovel.msm2.gui.detail.test;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import de.garvovel.base.gui.activity.BaseActivity;
import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.layout.UIMath;
import de.garvovel.base.gui.layout.type.UIRect;
import de.garvovel.base.gui.widget.paint.Painter;
import de.garvovel.base.sys.util.Logger;
import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.gui.activity.abs.MSMActivityType;
import de.garvovel.msm2.util.image.ImageUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class TCamera extends BaseActivity implements SurfaceHolder.Callback, Camera.PictureCallback
{
	private int cameraID;
	private Camera camera;
	private SurfaceHolder holder;
	private boolean inPreview;

	/**
	 * Static, so a label set before the activity starts applies to every later capture until it is
	 * replaced.
	 */
	private static String label;

	@Override
	public BaseActivity.Type getType ()
	{
		return MSMActivityType.TEST_CAMERA;
	}

	public static void setLabel (final String label)
	{
		TCamera.label = label;
	}

	@Override
	public void onResume ()
	{
		super.onResume();

		// A negative ID means onCreate found no front camera and has already finished with
		// RESULT_CANCELED.
		if (cameraID >= 0)
		{
			camera = Camera.open(cameraID);
			camera.setDisplayOrientation(90);
		}
	}

	@Override
	public void onPause ()
	{
		super.onPause();

		if (camera != null)
		{
			if (inPreview)
				camera.stopPreview();

			camera.release();
			camera = null;
			inPreview = false;
		}
	}

	@Override
	public void surfaceCreated (final SurfaceHolder holder)
	{
		try
		{
			camera.setPreviewDisplay(this.holder);
		}
		catch (Exception e)
		{
			Logger.error(this, e.getMessage());
		}
	}

	@Override
	public void surfaceDestroyed (final SurfaceHolder holder)
	{
	}

	@Override
	public void surfaceChanged (final SurfaceHolder holder, final int format, final int w, final int h)
	{
		try
		{
			Camera.Parameters p = camera.getParameters();
			// Null when no supported size fits the surface; in that case the preview never starts
			// and no picture is taken.
			Camera.Size s = getBestPreviewSize(w, h, p);

			if (s != null)
			{
				p.setPreviewSize(s.width, s.height);
				camera.setParameters(p);
				camera.startPreview();
				inPreview = true;

				// The capture is posted to the main looper 500 ms after startPreview instead of
				// running at once; takePicture skips it if onPause has already released the
				// camera.
				new Handler(Looper.getMainLooper()).postDelayed(this::takePicture, 500);
			}
		}
		catch (Exception e)
		{
			Logger.error(this, e.getMessage());
		}
	}

	@Override
	public void onPictureTaken (byte[] data, final Camera camera)
	{
		if (data == null)
		{
			Logger.error(this, "picture data is null");
			finishWithResult(RESULT_CANCELED);
			return;
		}

		// Only when Util.valid accepts the label is the image decoded and re-encoded; otherwise
		// the camera's bytes are written unchanged.
		if (Util.valid(label))
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inMutable = true;

			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);

			Canvas canvas = new Canvas(bitmap);
			// The text size is derived from the bitmap width with factor 0.05, so the label
			// follows the picture resolution; it is centred on the image midpoint.
			int size = UIMath.scale(bitmap.getWidth(), 0.05f);
			int x = bitmap.getWidth() / 2;
			int y = bitmap.getHeight() / 2;

			Painter painter = new Painter();
			painter.setCanvas(canvas);
			painter.textSize(size);
			painter.color(Color.BLACK);
			painter.text().centred(label, x, y);

			try
			{
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// Re-encodes at JPEG quality 90 and replaces data, so the file below holds the
				// stamped image.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
				data = baos.toByteArray();
			}
			catch (Exception e)
			{
				finishWithResult(RESULT_CANCELED);
				return;
			}
		}

		File file = ImageUtil.getInternalTemporaryImageFile();

		try (FileOutputStream os = new FileOutputStream(file))
		{
			os.write(data);
		}
		catch (Exception e)
		{
			Logger.error(this, "unable to save picture: " + e.getMessage());
			finishWithResult(RESULT_CANCELED);
			return;
		}

		// Only a successful write reports RESULT_OK.
		finishWithResult(RESULT_OK);
	}

	@Override
	protected void onCreate ()
	{
		cameraID = findCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);

		if (cameraID >= 0)
		{
			int w = UI.minDisplaySize();
			int h = UIMath.scale(w, 0.75f);

			SurfaceView si = new SurfaceView(this);
			UI.setup(si, new UIRect(w, h));
			UI.gravity(si, Gravity.CENTER);
			addView(si);

			holder = si.getHolder();
			holder.addCallback(this);
		}
		else
		{
			finishWithResult(RESULT_CANCELED);
		}
	}

	@Override
	public boolean prefersEdgeToEdge ()
	{
		return true;
	}

	private void takePicture ()
	{
		if (camera != null)
			camera.takePicture(null, null, this);
	}

	private void finishWithResult (int result)
	{
		setResult(result, new Intent());
		finish();
	}

	/**
	 * The first matching camera index wins; the result is -1 when none matches or no camera
	 * exists.
	 */
	private static int findCamera (int cameraFacing)
	{
		int cameras = Camera.getNumberOfCameras();

		for (int i = 0; i < cameras; i++)
		{
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(i, info);
			if (info.facing == cameraFacing)
				return i;
		}

		return -1;
	}

	/**
	 * Chooses the supported size with the largest area that fits within w by h. For a 1080 by 810
	 * surface offering 1280x720, 960x720 and 640x480, 1280x720 is too wide, and 960x720 beats
	 * 640x480 by area. Returns null if none fits.
	 */
	private static Camera.Size getBestPreviewSize (int w, int h, final Camera.Parameters parameters)
	{
		Camera.Size result = null;

		for (Camera.Size s : parameters.getSupportedPreviewSizes())
			if (s.width <= w && s.height <= h)
				if (result == null || (s.width * s.height) > (result.width * result.height))
					result = s;

		return result;
	}
}
