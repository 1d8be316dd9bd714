/*
 * Paints the sync banner background. When enabled, it fills its bounds with two-tone diagonal
 * stripes that scroll one pixel per frame; otherwise it paints flat gray. The stripe tile is a
 * square bitmap built once from the first drawn height and shared through static fields by every
 * instance, while each instance keeps its own scroll offset and matrix. JobSyncBanner switches the
 * mode through setEnabled on its background.
 */
package de.garvovel.msm2.gui.widget.job_list.sync;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.view.View;

public class JobSyncDrawable extends Drawable {
	private static final Paint PAINT = new Paint(Paint.ANTI_ALIAS_FLAG);
	private static final int DEFAULT = Color.rgb(160, 160, 160);
	private static final int COLOR_A = Color.rgb(223, 125, 32);
	private static final int COLOR_B = Color.rgb(237, 133, 34);

	/**
	 * Built by setup on the first enabled draw and never rebuilt, so a banner of another height
	 * reuses the first tile size.
	 */
	private static Bitmap bitmap;
	private static BitmapShader shader;

	private final Matrix matrix;

	private float offset;
	private boolean enabled;

	public JobSyncDrawable() {
		matrix = new Matrix();
		matrix.setScale(1, 1);
		enabled = true;
	}

	public static void setEnabled(View view, boolean enabled) {
		Drawable drawable = view.getBackground();
		if (drawable instanceof JobSyncDrawable) {
			((JobSyncDrawable) drawable).enabled = enabled;
			drawable.invalidateSelf();
		}
	}

	@Override
	public void draw(Canvas canvas) {
		int w = getBounds().width();
		int h = getBounds().height();

		if (enabled) {
			// The shader and the gray branch share PAINT, which is why the gray branch resets the
			// shader to null before drawing.
			setup(h);
			BitmapShader shader = JobSyncDrawable.shader;
			Bitmap bitmap = JobSyncDrawable.bitmap;
			Paint paint = PAINT;
			paint.setShader(shader);
			canvas.drawRect(0, 0, w, h, paint);

			// The offset wraps at the tile width: with a 40 px tile it runs 0 to 39 and starts
			// again, which REPEAT tiling makes seamless.
			matrix.setTranslate(offset, 0);
			offset++;
			if (offset >= bitmap.getWidth()) {
				offset -= bitmap.getWidth();
			}

			shader.setLocalMatrix(matrix);

			// Requesting a redraw from inside draw keeps the stripes moving for as long as the
			// drawable is shown and enabled.
			invalidateSelf();
		} else {
			// Draw gray color
			Paint paint = PAINT;
			paint.setColor(DEFAULT);
			paint.setShader(null);
			canvas.drawRect(0, 0, w, h, paint);
		}
	}

	private void setup(int h) {
		if (bitmap != null)
			return;

		bitmap = Bitmap.createBitmap(h, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = PAINT;
		paint.setColor(COLOR_A);
		canvas.drawRect(0, 0, h, h, paint);

		Path path = new Path();
		// The parallelogram runs from the top-right half to the bottom-left half of the tile, so
		// repeated tiles join into continuous diagonal stripes.
		float x = h / 2f;
		path.moveTo(x, 0);
		path.lineTo(h, 0);
		path.lineTo(x, h);
		path.lineTo(0, h);

		paint.setColor(COLOR_B);
		canvas.drawPath(path, paint);

		shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT,
				Shader.TileMode.REPEAT);
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

	@Override
	public int getOpacity() {
		return PixelFormat.OPAQUE;
	}
}
