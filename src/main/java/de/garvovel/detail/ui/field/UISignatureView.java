/*
 * Custom view that previews a signature bitmap taken from a Provider, or shows a grey hint text
 * centred in the view when there is none. The bitmap is scaled to the view height, shrunk further
 * if it is too wide, keeping its aspect ratio. It is then centred horizontally and placed against
 * the bottom edge. src and dst are reused on each draw so drawing allocates no rectangles.
 */
package de.garvovel.detail.ui.field;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.view.View;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.layout.UIMath;
import de.garvovel.base.gui.widget.Base;
import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.R;
import de.garvovel.msm2.gui.layout.type.FID;
import de.garvovel.msm2.gui.layout.type.RID;

public class UISignatureView extends View {

	private final Paint paint;
	private final String info;

	private final Rect src;
	private final Rect dst;

	/**
	 * Set through setProvider; while null the view shows only the hint text.
	 */
	private Provider data;

	public UISignatureView(Context context) {
		super(context);

		this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.info = Util.string(R.string.detail_signature_info);

		this.src = new Rect();
		this.dst = new Rect();
	}

	public static UISignatureView create(Base base) {
		return UI.setup(new UISignatureView(base.activity()), RID.UI_SIGNATURE_VIEW);
	}

	public void setProvider(Provider provider) {
		this.data = provider;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// get signature bitmap
		Bitmap bitmap = data != null ? data.getResult(0, 0) : null;
		// draw signature bitmap
		if (bitmap != null) {
			int bw = bitmap.getWidth();
			int bh = bitmap.getHeight();
			int cw = getWidth();
			int ch = getHeight();
			// Aspect ratio width over height, used by both resize steps so the proportions stay
			// the same.
			float wh = (float) bw / (float) bh;
			// check if resize is required
			if (bh != ch) {
				bw = (int) (ch * wh);
				bh = ch;
			}
			// Example: a 400×200 bitmap in a 150×100 view first becomes 200×100 to match the
			// height, then 150×75 to fit the width, and is drawn at x 0, y 25.
			if (bw > cw) {
				bw = cw;
				bh = (int) (bw / wh);
			}
			// calculate image position
			int px = (cw - bw) / 2;
			// py places the image against the bottom edge; any space left over when it is shrunk
			// for width goes above it.
			int py = ch - bh;
			// draw image
			src.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
			dst.set(px, py, bw + px, bh + py);
			canvas.drawBitmap(bitmap, src, dst, paint);
		} else {
			// calculate draw information
			int s = UIMath.scale(getHeight(), 0.065f);
			// draw info text
			int cx = getWidth() / 2;
			int cy = getHeight() / 2;

			paint.setTextSize(s);
			paint.setColor(Color.LTGRAY);
			paint.setTypeface(FID.REGULAR.typeface());
			paint.setTextAlign(Align.CENTER);

			if (Util.valid(info)) canvas.drawText(info, cx, cy, paint);
		}
	}

	/** Supplies the signature bitmap. */
	public interface Provider {

		/** Return signature bitmap for the given size. */
		public Bitmap getResult(int width, int height);
	}
}
