/*
 * Draws a vertical signal gauge: the dBm magnitude from 0 to 120 maps from the bottom to the top
 * of a bar split into green, yellow and red sections sized by the radio type's DBMRange.
 * setRXLevel stores the reading and invalidates the view. onDraw rebuilds the section boxes
 * whenever range is null, which happens after a type change or a resize, then fills each section
 * opaquely below the current level and faintly above it. Grey reference lines, ticks every 20 dBm
 * on the right and a marker with the formatted value on the left complete the picture.
 */
package de.garvovel.feature.job.external_device.level_meter.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.layout.UIMath;
import de.garvovel.base.gui.layout.type.UIBox;
import de.garvovel.base.gui.widget.Base;
import de.garvovel.base.gui.widget.paint.Painter;
import de.garvovel.feature.job.external_device.level_meter.LMUtil;
import de.garvovel.feature.job.external_device.level_meter.util.DBMRange;
import de.garvovel.feature.job.external_device.level_meter.util.RAT;
import de.garvovel.msm2.gui.layout.type.FID;
import de.garvovel.msm2.gui.layout.type.RID;
import de.garvovel.msm2.gui.layout.type.VID;

public class LMGaugeView extends View {

	private static final int COLOR_GREEN = Color.rgb(25, 145, 35);
	private static final int COLOR_YELLOW = Color.rgb(240, 240, 80);
	private static final int COLOR_RED = Color.rgb(200, 30, 30);
	private static final int COLOR_GREY = Color.rgb(90, 90, 90);

	/**
	 * Top of the scale; getBarY clamps larger magnitudes to it.
	 */
	private static final int DBM_MAX = 120;
	private static final int DBM_STEP = 20;
	private static final int ALPHA_A = 80;
	private static final int ALPHA_B = 255;
	private static final int BAR_STROKE = UI.scale(4);

	private final UIBox barGreen = new UIBox();
	private final UIBox barYellow = new UIBox();
	private final UIBox barRed = new UIBox();
	private final UIBox barLineL = new UIBox();
	private final UIBox barLineR = new UIBox();

	private int rxLevel;
	private int dbm;
	private String value;
	private RAT rat;
	/**
	 * Null whenever the section boxes must be recomputed for the current size and type; setupRange
	 * sets it again.
	 */
	private DBMRange range;

	private LMGaugeView(Context context) {
		super(context);
	}

	public static LMGaugeView create(Base base) {
		return UI.setup(new LMGaugeView(base.activity()), RID.LEVEL_METER_VIEW);
	}

	public void setRXLevel(RAT rat, int rxLevel) {
		if(this.rat != rat) {
			this.rat = rat;
			this.range = null;
		}
		// Redraws only on a new level or stale boxes; dbm keeps the magnitude, so a reading of -95
		// is drawn at 95.
		if(this.rxLevel != rxLevel || this.range == null) {
			this.dbm = Math.abs(rxLevel);
			this.value = LMUtil.formatDBM(rxLevel);
			this.rxLevel = rxLevel;
			invalidate();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int ow, int oh) {
		super.onSizeChanged(w, h, ow, oh);
		this.range = null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if(this.rat == null) {
			return;
		} else if(this.range == null) {
			setupRange();
		}

		// Draw the bars.
		Painter p = Painter.getInstance(canvas);
		int by = this.getBarY(this.dbm);
		drawBar(p, this.barRed, COLOR_RED, by);
		drawBar(p, this.barYellow, COLOR_YELLOW, by);
		drawBar(p, this.barGreen, COLOR_GREEN, by);

		// Draw left/right Reference lines.
		p.color(COLOR_GREY);
		p.font(FID.REGULAR);
		p.textSize(VID.TEXT_32);
		p.shape().rect(this.barLineL);
		p.shape().rect(this.barLineR);

		// Draw right dBM range values.
		p.gravity(Gravity.CENTER_VERTICAL);
		// Draws seven ticks, at 0, 20, …, 120.
		for(int i = 0; i <= DBM_MAX; i += DBM_STEP) {
			drawRightValue(p, i);
		}

		// Draw left current dBM value.
		p.gravity(Gravity.END | Gravity.CENTER_VERTICAL);
		p.textSize(VID.TEXT_40);
		drawLeftValue(p, this.dbm, this.value);
	}

	private void setupRange() {
		if(this.rat != null) {
			this.range = this.rat.range;
		}

		int w = getWidth();
		int h = getHeight();
		int bw = UI.scale(96);
		int bh = h - UI.scale(86);
		int bx = (w - bw) / 2;
		int by = (h - bh) / 2;

		// Example for GSM with a 600 px bar: if UIMath.scale gives 455 for 91/120 and 500 for
		// 100/120, red is 99 px, yellow 45 and green 456. The -1 and +1 make the three boxes tile
		// exactly 600 px.
		float hMaxYellow = (float) Math.abs(range.yellowMax) / DBM_MAX;
		float hMinYellow = (float) Math.abs(range.yellowMin) / DBM_MAX;
		int s = UIMath.scale(bh, hMaxYellow);
		int e = UIMath.scale(bh, hMinYellow);
		int r = bh - e - 1;
		this.barRed.set(bx, by, bw, r);
		this.barYellow.set(bx, by + r, bw, bh - r - s - 1);
		this.barGreen.set(bx, by + bh - s - 1, bw, s + 1);

		this.barLineL.set(bx - BAR_STROKE * 3, by, BAR_STROKE, bh);
		this.barLineR.set(bx + bw + BAR_STROKE * 2, by, BAR_STROKE, bh);
	}

	private void drawBar(Painter p, UIBox box, int color, int by) {
		// Pixels below the level line get full alpha and those above get ALPHA_A, so the bar fills
		// from the bottom up to the reading. With the layout above, 95 lands at by+125: green is
		// fully opaque, yellow is split and red is faint.
		if(by <= box.y) {
			p.color(color);
			p.alpha(ALPHA_B);
			p.shape().rect(box);
		} else if(by > box.y + box.h) {
			p.color(color);
			p.alpha(ALPHA_A);
			p.shape().rect(box);
		} else {
			p.color(color);
			p.alpha(ALPHA_A);
			p.shape().rect(box.x, box.y, box.w, by - box.y);
			p.color(color);
			p.alpha(ALPHA_B);
			p.shape().rect(box.x, by, box.w, box.y + box.h - by);
		}
	}

	private void drawLeftValue(Painter p, int dbm, String value) {
		// Draws short caps at the top and bottom of the left line, a longer marker at the level
		// and a stroke across the bar. The value text ends just left of the marker because of the
		// END gravity set by onDraw.
		int l = 5 * BAR_STROKE;
		int L = 10 * BAR_STROKE;
		int bw = this.barGreen.w;
		int rx = this.barLineL.x - l;
		int lx = this.barLineL.x - L;
		int lt = this.barLineL.y;
		int lb = this.barLineL.y + this.barLineL.h - BAR_STROKE;
		int vy = this.getBarY(dbm) - BAR_STROKE;
		// A marker normally sits one stroke above its y; at the top of the scale it moves down one
		// stroke so it stays within the bar's height.
		if(dbm >= DBM_MAX) {
			vy += BAR_STROKE;
		}

		p.shape().rect(rx, lt, l, BAR_STROKE);
		p.shape().rect(rx, lb, l, BAR_STROKE);
		p.shape().rect(lx, vy, L, BAR_STROKE);
		p.shape().rect(this.barGreen.x, vy, bw, BAR_STROKE);
		p.text().draw(value, lx - 4 * BAR_STROKE, vy);
	}

	private void drawRightValue(Painter p, int dbm) {
		String text = getText(dbm);
		int lx = this.barLineR.x + this.barLineR.w;
		int by = this.getBarY(dbm);
		int vy = by - BAR_STROKE;
		int vw = 5 * BAR_STROKE;
		// Same shift as the left marker, so the 120 tick doesn't rise above the bar's top.
		if(dbm == DBM_MAX) {
			vy += BAR_STROKE;
		}

		p.gravity(Gravity.START | Gravity.CENTER_VERTICAL);
		p.shape().rect(lx, vy, vw, BAR_STROKE);
		p.text().draw(text, lx + vw + 4 * BAR_STROKE, vy);
	}

	private int getBarY(int dbm) {
		if(dbm > DBM_MAX) {
			dbm = DBM_MAX;
		}
		float hr = (float) dbm / DBM_MAX;
		// Measured up from the bottom of the left reference line, which shares the bar's y and
		// height, so 0 is at the bottom and 120 at the top.
		return this.barLineL.y + this.barLineL.h - UIMath.scale(this.barLineL.h, hr);
	}

	private String getText(int dbm) {
		// Shows the magnitude with a leading minus: 40 gives "- 40 dBM".
		return "- " + String.valueOf(dbm) + " dBM";
	}
}
