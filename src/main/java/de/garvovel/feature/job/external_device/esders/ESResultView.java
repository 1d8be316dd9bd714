/*
 * Shows one measurement: an optional info line with its start time, and the full JSON indented by
 * four spaces. The JSON text sits in a horizontal scroll inside a vertical scroll inside a frame,
 * so both long lines and long documents can be scrolled. CodeBackground draws the frame around
 * them. update fills both parts and resets scrolling each time a new result is shown.
 */
package de.garvovel.feature.job.external_device.esders;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.layout.res.UIDrawable;
import de.garvovel.base.gui.widget.Layer;
import de.garvovel.base.gui.widget.Parent;
import de.garvovel.base.gui.widget.group.BaseFrameLayout;
import de.garvovel.base.gui.widget.group.BaseHorizontalScrollView;
import de.garvovel.base.gui.widget.group.BaseScrollView;
import de.garvovel.base.gui.widget.paint.Painter;
import de.garvovel.base.sys.util.Logger;
import de.garvovel.base.sys.util.Util;
import de.garvovel.feature.job.external_device.EDWindow;
import de.garvovel.msm2.R;
import de.garvovel.msm2.gui.layout.type.TID;

import org.json.JSONException;

public class ESResultView extends Layer implements EDWindow.Subview {

	private final TextView code, info;

	public ESResultView(Parent parentView) {
		super(parentView);
		setLayout(Type.VERTICAL, UI.MATCH_WRAP);

		final int padding = UI.scale(48);
		
		info = text(UI.MATCH_WRAP, TID.DIALOG_TEXT);
		// Hidden until update has a time to show.
		info.setVisibility(View.GONE);
		UI.margin(info, padding, padding, padding, padding/2);
		addView(info);
		
		code = text(UI.MATCH_WRAP, TID.CODE_PREVIEW);
		UI.padding(code, UI.scale(32));

		final int scroll = UI.scale(14);

		BaseHorizontalScrollView horizontal = horizontalScroll(UI.MATCH_WRAP);
		horizontal.setOverScrollMode(View.OVER_SCROLL_NEVER);
		horizontal.addView(code);

		BaseScrollView vertical = scroll(UI.MATCH_WRAP);
		vertical.setPadding(scroll, scroll, scroll, scroll);
		vertical.setOverScrollMode(View.OVER_SCROLL_NEVER);
		vertical.addView(horizontal);

		BaseFrameLayout box = frame(UI.MATCH_WRAP);
		box.addView(vertical);
		addView(box);
		
		UI.margin(box, padding, padding/2, padding, padding);
		UI.maximumSize(box, 0, UI.scale(0.9f));
		
		UI.background(box, new CodeBackground());
	}
	
	
	public void update(ESResult res, boolean isLatest) {
		if (res == null) return;

		// Without a time the info line is hidden again, so a previous result's time is not left in
		// view.
		if (res.time != null) {
			String time = Util.string(R.string.es_measurement_from, res.time);
			
			// isLatest adds a second paragraph naming the measurement as current.
			if (isLatest)
				time = time + "\n\n(" + Util.string(R.string.es_current) + ")";
			
			info.setText(time);
			info.setVisibility(View.VISIBLE);
		} else
			info.setVisibility(View.GONE);
		
		// If indenting fails, the error is logged and the text of the previous result stays.
		try {
			code.setText(res.json.toString(4));
		} catch (JSONException e) {
			Logger.error(this, "unable to indent json: " + e.getMessage());
		}
	
		// reset both scroll containers to the top left
		ViewParent codeParent = code.getParent();
		
		// The code view's parent is the horizontal scroll, and that one's parent is the vertical
		// scroll. Both extend FrameLayout, so the instanceof checks reach each in turn.
		if (codeParent instanceof FrameLayout) {
			((FrameLayout)codeParent).scrollTo(0, 0);
			codeParent = codeParent.getParent();
	
			if (codeParent instanceof FrameLayout)
				((FrameLayout)codeParent).scrollTo(0, 0);
		}
	}

	private static class CodeBackground extends UIDrawable {
		@Override public void draw(Canvas canvas) {
			final int width = getBounds().width();
			final int height = getBounds().height();
			final int radius = UI.scale(24);
			final int padding = UI.scale(12);
			final int frame = radius - padding;
			final int thickness = UI.scale(4);

			final Painter painter = Painter.getInstance(canvas);
			// Draws an outer frame of the given thickness with corner radius 24, and a second
			// frame inset by radius minus padding with radius padding, all in scaled units.
			painter.color(Color.rgb(30, 40, 50));
			painter.path().frame(0, 0, width, height, radius, thickness);
			painter.path().frame(frame, frame, width - 2 * frame, height - 2 * frame, padding);
		}

		/**
		 * Returns the same instance; the drawable has no fields of its own.
		 */
		@Override protected UIDrawable copy() { return this; }

		@Override public int getOpacity() { return PixelFormat.TRANSLUCENT; }
	}
}
