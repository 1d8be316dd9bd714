/*
 * An enum of menu icons that implements IconID: setup() fixes each icon's bounds, and draw()
 * paints it into those bounds. Both methods switch on ordinal(), so the case numbers must follow
 * the declaration order of the constants. The three job icons share one framed list shape with a
 * different inner glyph. SETTINGS uses one shared Gear, STASH draws the stash box icon, and HERWIG
 * and HERWIG_ACCENT are asset icons used elsewhere, for example as MainMenu's logo.
 */
package de.garvovel.msm2.gui.widget.menu;

import android.graphics.Paint;

import de.garvovel.base.gui.widget.icon.IconID;
import de.garvovel.base.gui.widget.icon.VectorIcon;
import de.garvovel.base.gui.widget.icon.prefab.BaseIcon;
import de.garvovel.base.gui.widget.icon.prefab.Gear;
import de.garvovel.base.gui.widget.paint.Painter;
import de.garvovel.base.gui.widget.paint.PathPainter;
import de.garvovel.feature.stash.StashIcon;

public enum MenuIcon implements IconID {

	JOB_OVERVIEW,
	JOBS_STORED,
	JOBS_FINISHED,
	STASH,
	STATISTICS,
	SETTINGS,
	LOGOUT;

	private static final float STROKE_A = 0.065f;
	private static final float STROKE_B = 0.045f;
	private static final float RADIUS_A = 0.20f;

	public static final VectorIcon HERWIG = VectorIcon.fromAssets("svg/herwig.svg");
	public static final VectorIcon HERWIG_ACCENT = VectorIcon.fromAssets("svg/herwig_accent.svg");

	// *** Icon definition

	private static final Gear GEAR = new Gear(6, 0, 10, 0.18f, 0.11f, 0.50f, 0.80f, 0.15f);

	@Override
	public void setup(final IconID.Params params) {
		// Cases are ordinals; reordering or inserting constants changes which icon each one gets.
		switch(ordinal()) {
			case 0: // JOB_OVERVIEW
			case 1: // JOBS_STORED
			case 2: { // JOBS_FINISHED
				final int a = params.round(STROKE_A);
				final int b = params.round(STROKE_B);
				// Splits the inner area into three equal rows or columns and rebuilds the bounds
				// from the rounded parts so nothing is left over. With size 200: a 13, b 9, w
				// (164-26-36)/3 = 34, h (200-62)/3 = 46, bounds 164 by 200.
				final int w = (params.round(0.82f) - a * 2 - b * 4) / 3;
				final int h = (params.size - a * 2 - b * 4) / 3;
				params.setBounds(w * 3 + a * 2 + b * 4, h * 3 + a * 2 + b * 4);
				break;
			}
			case 3: { // STASH
				params.applySize();
				break;
			}
			case 4: { // STATISTICS
				// Statistics is drawn wider than tall.
				params.setBounds(params.even(1.15f), params.even(0.95f));
				break;
			}
			case 5: { // SETTINGS
				GEAR.setup(params);
				break;
			}
			case 6: { // LOGOUT
				params.applySize();
				break;
			}
		}
	}

	@Override
	public void draw(final Painter painter, final IconID.Params params) {
		switch(ordinal()) {
			case 0: // JOB_OVERVIEW
			case 1: // JOBS_STORED
			case 2: { // JOBS_FINISHED:
				drawJobList(painter, params);
				break;
			}
			case 3: { // STASH
				StashIcon.BOX.draw(painter, params);
				break;
			}
			case 4: { // STATISTICS
				drawStatistics(painter, params);
				break;
			}
			case 5: { // SETTINGS
				GEAR.draw(painter, params);
				break;
			}
			case 6: { // LOGOUT:
				drawLogout(painter, params);
				break;
			}
		}
	}

	private void drawJobList(final Painter painter, final IconID.Params params) {
		final int w = params.w;
		final int h = params.h;
		final int radius = params.round(RADIUS_A);
		final int a = params.round(STROKE_A);
		final int b = params.round(STROKE_B);
		// Draw three outlines
		final PathPainter path = painter.path();
		// Three nested passes with background and foreground switched between them leave an
		// outline of thickness a and then a gap of b inside it.
		drawJobListFrame(path, w, h, radius, 0);
		painter.background();
		drawJobListFrame(path, w, h, radius, a);
		painter.foreground();
		drawJobListFrame(path, w, h, radius, a + b);
		// Draw icons
		if(this == JOB_OVERVIEW) {
			// c is one row height, from the same formula as setup, and the two bars of thickness b
			// divide the inside into three rows.
			final int c = (params.h - a * 2 - b * 4) / 3;
			final int left = a + b;
			final int width = w - left * 2;
			painter.background();
			painter.shape().rect(left, a + b + c, width, b);
			painter.shape().rect(left, a + b + c + b + c, width, b);
		}
		else if(this == JOBS_STORED) {
			painter.background();
			drawIcon(painter, params, BaseIcon.PLUS, params.round(0.37f));
		}
		else {
			painter.background();
			drawIcon(painter, params, BaseIcon.CHECK, params.round(0.35f));
		}
	}

	/**
	 * Only the top-right corner is rounded; stroke insets every edge and shrinks the arc radius by
	 * the same amount.
	 */
	private void drawJobListFrame(final PathPainter painter, final int w, final int h, final int radius, final int stroke) {
		painter.begin();
		painter.line(stroke, stroke);
		painter.arc(w - radius, radius, radius - stroke, 270, 90);
		painter.line(w - stroke, h - stroke);
		painter.line(stroke, h - stroke);
		painter.draw();
	}

	/**
	 * The nested icon gets its own Params sized to size and is centred in the outer icon's bounds.
	 */
	private void drawIcon(final Painter painter, final IconID.Params params, final IconID icon, final int size) {
		final IconID.Params iconParams = new IconID.Params();
		iconParams.size = size;
		icon.setup(iconParams);
		iconParams.x = (params.w - iconParams.w) / 2;
		iconParams.y = (params.h - iconParams.h) / 2;
		icon.draw(painter, iconParams);
	}

	private void drawStatistics(final Painter painter, final IconID.Params params) {
		final int w = params.w;
		final int h = params.h;
		final int radius = params.scale(0.03f);
		final int bottom = params.round(0.09f);
		final PathPainter path = painter.path();
		path.frame(radius, h - bottom, w - radius * 2, bottom, radius);
		final int barW = params.round(0.12f);
		final int barD = params.round(0.12f);
		final int[] bars = {
			params.round(0.25f),
			params.round(0.40f),
			params.round(0.58f),
			params.round(0.40f)
		};
		// Centres four bars plus three gaps horizontally.
		final int left = (params.w - (bars.length * barW + (bars.length - 1) * barD)) / 2;
		final int bottom2 = params.round(0.73f);
		for(int i = 0; i < bars.length; i++) {
			// Every bar's bottom sits at bottom2, and its height comes from bars.
			painter.path().frame(left + (barW + barD) * i, bottom2 - bars[i], barW, bars[i], radius);
		}
	}

	private void drawLogout(final Painter painter, final IconID.Params params) {
		final int diameter = params.round(0.33f);
		final int stroke = params.round(0.11f);
		painter.stroke(stroke, Paint.Cap.ROUND);
		final PathPainter path = painter.path();
		path.begin();
		// Starting at 310 degrees and sweeping 280 leaves an 80-degree gap at the top, through
		// which the vertical line runs.
		path.arc(params.cx(), params.cy(), diameter, 310, 280);
		path.move(params.cx(), params.round(0.11f));
		path.line(params.cx(), params.round(0.45f));
		path.draw();
	}
}
