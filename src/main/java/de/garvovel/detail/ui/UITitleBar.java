/*
 * Draws the detail app bar. It holds a layer icon for the scenario level, a summary icon, a
 * single-line title and, where debug methods are allowed, a debug button. update sets the level
 * and the title from the scenario and uses its summary flag to choose between the summary icon and
 * the debug button. LayerView paints three stacked planes and highlights one of them for levels 0
 * to 2.
 */
package de.garvovel.detail.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.layout.UIMath;
import de.garvovel.base.gui.widget.Layer;
import de.garvovel.base.gui.widget.Parent;
import de.garvovel.base.gui.widget.icon.IconView;
import de.garvovel.base.gui.widget.icon.prefab.BaseIcon;
import de.garvovel.base.gui.widget.paint.Painter;
import de.garvovel.base.gui.widget.paint.PathPainter;
import de.garvovel.detail.debug.UIDebugController;
import de.garvovel.detail.debug.UIDebugUtil;
import de.garvovel.msm2.gui.controller.TestController;
import de.garvovel.msm2.gui.layout.type.RID;
import de.garvovel.msm2.gui.layout.type.TID;

public class UITitleBar extends Layer implements UIFragment.TopBar {
	
	private final LayerView layerView;
	private final IconView summary;
	private final IconView debug;
	private final TextView title;
	
	// --------------------------------
	// setup
	// --------------------------------
	
	public UITitleBar(final Parent parent) {
		
		super(parent, Type.FRAME, RID.APP_BAR);
		
		attach();
		
		// layer view
		{
			this.layerView = UI.setup(new LayerView(activity()), RID.UI_TITLE_ICON);
			this.addView(layerView);
		}
		
		// summary icon
		{
			this.summary = IconView.create(this, RID.UI_TITLE_ICON);
			this.summary.setIconColor(LayerView.COLOR_A);
			// Stays hidden until update decides by the summary flag.
			this.summary.setVisibility(View.INVISIBLE);
			this.summary.setIcon(BaseIcon.SUMMARY);
			this.summary.setIconScale(0.5f);
			this.addView(summary);
			UI.gravity(summary, Gravity.END);
		}
		
		// title
		{
			this.title = this.text(UI.MATCH, TID.UI_BAR_TITLE);
			this.title.setEllipsize(TextUtils.TruncateAt.END);
			this.title.setSingleLine();
			// Title clicks are passed on to TestController.
			this.title.setOnClickListener(UITitleBar::onTopBarTitleClick);
			this.addView(title);
		}
		
		// debug button
		if(UIDebugUtil.allowsDebugMethods()) {
			final IconView icon = IconView.create(this, RID.UI_TITLE_ICON);
			this.debug = icon;
			icon.setOnClickListener(this::onDebugButtonClick);
			icon.setIconColor(Color.rgb(32, 115, 115));
			icon.setVisibility(View.INVISIBLE);
			icon.setIcon(BaseIcon.DEBUG);
			icon.setIconScale(0.58f);
			this.addView(icon);
			UI.gravity(icon, Gravity.END);
		} else {
			this.debug = null;
		}
		
	}
	
	private static void onTopBarTitleClick(final View view) {
		TestController.onTopBarTitleClick();
	}
	
	// --------------------------------
	// layer title
	// --------------------------------
	
	@Override
	public void update(final UIScenario scenario) {
		
		layerView.setLevel(scenario.context.level);
		title.setText(scenario.title());
		
		final boolean isSummary = scenario.isSummary();
		
		// GONE rather than INVISIBLE; the debug button does the opposite and shows only outside
		// summary mode.
		summary.setVisibility(isSummary ? View.VISIBLE : View.GONE);
		
		if(debug != null) {
			debug.setVisibility(isSummary ? View.GONE : View.VISIBLE);
		}
		
	}
	
	private void onDebugButtonClick(View view) {
		UIDebugController.onDebugButtonClick();
	}
	
	// --------------------------------
	// layer stack view
	// --------------------------------
	
	private static class LayerView extends View {
		
		/**
		 * Shared by every LayerView; onDraw binds it to the current canvas before drawing.
		 */
		private static final Painter PAINTER = new Painter();
		private static final int COLOR_A = Color.rgb(95, 205, 195);
		private static final int COLOR_B = Color.rgb( 45, 125, 130);
		
		public LayerView(Context context) {
			super(context);
		}
		
		private int level;
		
		public void setLevel(int level) {
			// Redraws only when the level actually changes.
			if(this.level != level) {
				this.level = level;
				invalidate();
			}
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			
			super.onDraw(canvas);
			
			final Painter paint = PAINTER;
			paint.setCanvas(canvas);
			
			final int width = this.getWidth();
			final int height = this.getHeight();
			
			// The plane size comes from the view width only; the height just sets the vertical
			// center.
			final int xw = UIMath.even(width, 0.68f); // layer plane width
			final int xh = UIMath.round(xw, 0.82f); // layer plane height
			final int yh = UIMath.even(xh, 0.60f); // layer plane projected height
			final int yw = UIMath.round(xh, 0.20f); // skew offset
			
			final int cx = width / 2;
			final int cy = height / 2 + (xh / 2);
			
			final PathPainter path = paint.path();
			
			for(int i = 0; i < 3; i++) {
				
				// Each plane is shifted up by yw, so plane 0 is lowest and plane 2 is on top and
				// drawn last.
				final int yi = (i * yw); // projection offset
				
				final int y = cy - yh - yi;
				
				// Levels 0 to 2 highlight exactly one plane: level 0 the top plane (i = 2), level
				// 1 the middle one, level 2 the bottom one; the others get COLOR_B. Above 2 all
				// three planes get COLOR_A, and below 0 none of them do.
				if(this.level <= 2 && i != (2 - this.level)) {
					PAINTER.color(COLOR_B);
				} else {
					PAINTER.color(COLOR_A);
				}
				
				path.begin();
				
				// The top plane is a full diamond. The two lower planes are V-shaped bands along a
				// diamond's lower edges, running from the points at 0.4 of the width out to the
				// corners at 0.5.
				if(i == 2) {
					
					path.line(cx, y);
					path.line(cx + (xw / 2), y + (yh / 2));
					path.line(cx, y + yh);
					path.line(cx - (xw / 2), y + (yh / 2));
					
				} else {
					
					path.line(cx, y + (yh * 0.8f));
					path.line(cx + (xw * 0.4f), y + (yh * 0.4f));
					path.line(cx + (xw * 0.5f), y + (yh * 0.5f));
					path.line(cx, y + (yh));
					path.line(cx - (xw * 0.5f), y + (yh * 0.5f));
					path.line(cx - (xw * 0.4f), y + (yh * 0.4f));
					
				}
				
				path.draw();
				
			}
			
		}
		
	}
	
}
