/*
 * Static helpers for signature bitmaps. They build a PNG file name from the subscriber, the record
 * id and the current time stamp. They wipe a bitmap to white, or stamp a subscriber name into a
 * white band along its bottom edge. They also derive a stroke width from the canvas size.
 * clearSignature and updateSignature share one static Canvas and Paint, rebinding the Canvas to
 * the given bitmap on each call.
 */
package de.garvovel.detail.ui.field;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import de.garvovel.base.gui.layout.UIMath;
import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.gui.layout.type.FID;
import de.garvovel.msm2.util.date.DateFormat;

public class UISignatureUtil {

	/**
	 * Fraction of the shorter canvas side used as stroke width by calculateStrokeWidth.
	 */
	private static final float STROKE_WIDTH = 0.0075f;

	private static final Paint PAINT = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private static final Canvas CANVAS = new Canvas();

	/**
	 * Example: subscriber " Öl-Test 2 " is trimmed to "Öl-Test 2", becomes "Oel-Test 2", then
	 * "Oel-Test_2", and the name is the fixed prefix + "Oel-Test_2__" + recordID + "__" + time
	 * stamp + ".png"; an invalid subscriber leaves out that part and its separator.
	 */
	public static String createFilename(String subscriber, long recordID) {
		StringBuilder name = new StringBuilder("unterschrift__");
		if (Util.valid(subscriber)) {
			// Umlauts are replaced before the character filter below, which would otherwise turn
			// each of them into an underscore.
			subscriber = replaceUmlauts(subscriber.trim());
			// Each character other than an ASCII letter, a digit, a dot or a hyphen becomes one
			// underscore; runs are not merged.
			subscriber = subscriber.replaceAll("[^a-zA-Z0-9.\\-]", "_");
			name.append(subscriber).append("__");
		}
		name.append(recordID);
		name.append("__").append(DateFormat.SIGNATURE_DATE.current());
		name.append(".png");
		return name.toString();
	}

	/** Clear signature bitmap. */
	public static void clearSignature(Bitmap provider) {
		// A null bitmap is ignored rather than rejected.
		if (provider != null) {
			CANVAS.setBitmap(provider);
			CANVAS.drawColor(Color.WHITE);
		}
	}

	/** Update signature bitmap. */
	public static void updateSignature(Bitmap provider, String subscriber) {
		if (provider != null) {
			CANVAS.setBitmap(provider);
			drawSubscriber(CANVAS, PAINT, subscriber);
		}
	}

	/** Draw subscriber information. */
	public static void drawSubscriber(Canvas canvas, Paint paint, String subscriber) {
		// measure canvas
		int w = canvas.getWidth();
		int h = canvas.getHeight();
		// calculate text size
		int ht = UIMath.scale(h, 0.12f);
		int tht = UIMath.scale(ht, 0.55f);
		int tx = w / 2;
		int ty = h - UIMath.scale(ht, 0.4f);
		// paint background
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		// The band is painted white even without a valid subscriber, which wipes any earlier name
		// out of that strip.
		canvas.drawRect(0, h - ht, w, h, paint);
		// paint text
		if (Util.valid(subscriber)) {
			paint.setTextSize(tht);
			paint.setColor(Color.LTGRAY);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTypeface(FID.REGULAR.typeface());
			canvas.drawText(subscriber, tx, ty, paint);
		}
	}

	/** Calculate stroke width for supplied canvas. */
	public static int calculateStrokeWidth(Canvas canvas) {
		// Never thinner than 2 pixels, however small the canvas is.
		return Math.max(UIMath.scale(Math.min(canvas.getWidth(), canvas.getHeight()), STROKE_WIDTH), 2);
	}

	private static String replaceUmlauts(String original) {
		original = original.replace("ä", "ae");
		original = original.replace("ö", "oe");
		original = original.replace("ü", "ue");
		original = original.replace("Ä", "Ae");
		original = original.replace("Ö", "Oe");
		original = original.replace("Ü", "Ue");
		original = original.replace("ß", "ss");
		return original;
	}
}
