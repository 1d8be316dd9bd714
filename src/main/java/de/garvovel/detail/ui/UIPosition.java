/*
 * View that draws one small rectangle per group of a scenario, coloured as active, visible or
 * hidden. update rebuilds the list of states and requests a redraw; onDraw fills the background
 * with the accent colour and lays out the rectangles centred. For a summary scenario, no scenario
 * or fewer than two groups the list stays empty and only the background is drawn.
 */
package de.garvovel.detail.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.layout.type.UIRect;
import de.garvovel.base.gui.widget.Base;
import de.garvovel.base.gui.widget.paint.Painter;
import de.garvovel.base.gui.widget.paint.ShapePainter;
import de.garvovel.msm2.gui.layout.type.RES;

import java.util.ArrayList;
import java.util.List;

// for scenario view: shows the current position inside the scenario and the visibility
// state of each group as a horizontal bar: [+][+][+][-][+][+][o]...
public class UIPosition extends View {

    /**
     * Boxed constants; onDraw compares them by byteValue rather than by reference.
     */
    private static final Byte      STATE_HIDDEN  = (byte)0;
    private static final Byte      STATE_VISIBLE = (byte)1;
    private static final Byte      STATE_ACTIVE  = (byte)2;

    private static final int       COLOR_HIDDEN  = Color.rgb( 50, 150, 150);
    private static final int       COLOR_VISIBLE = Color.rgb( 45, 175, 175);
    private static final int       COLOR_ACTIVE  = Color.WHITE;

    public static UIPosition       create(final Base parent) {
      final int  height = UI.scale(30);
      return UI.setup(new UIPosition(parent.activity()), new UIRect(-1, height));
    }


    private final List<Byte>       states;


    private UIPosition(final Context context) {
      super(context);
      // internal
      this.states    = new ArrayList<>(16);
    }


    protected void                 update(final UIScenario scenario) {
      // current state
      this.states.clear();
      // Invalidating before any early return makes the cleared state redraw even when nothing is
      // added.
      this.invalidate();
      // summary/no scenario, not visible
      if (scenario != null && !scenario.isSummary()) {
        final List<UIGroup> groups = scenario.groups;
        if (groups.size() < 2) return;
        // visible
        final int active = scenario.getGroupIndex();
        // process states
        for (int i = 0; i < groups.size(); i++) {
          final UIGroup group = groups.get(i);
          // The active index takes precedence, so the current group is drawn white even when it is
          // hidden.
          if (i == active) {
            this.states.add(STATE_ACTIVE);
          }
          else if (group.isVisible()) {
            this.states.add(STATE_VISIBLE);
          }
          else {
            this.states.add(STATE_HIDDEN);
          }
        }
      }
    }


    @Override
    protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      // get dimensions
      final int      width   = this.getWidth ();
      final int      height  = this.getHeight();
      // prepare painting
      final Painter  painter = Painter.getInstance(canvas);
      painter.color    (RES.NAVIGATION_ACCENT);
      final ShapePainter shape = painter.shape();
      shape.rect(0, 0, width, height);
      if (this.states.isEmpty()) return;
      // get dimensions
      final int count      = this.states.size();
      final int minWidth   = UI.scale(120);
      final int minSpace   = UI.scale(9);
      // Example with width 1000, a 9-unit gap, 4 items and a 120-unit cap: (1000-45)/4 is 238,
      // capped to 120; startX is then (1000-(480+27))/2, which is 246.
      final int itemWidth  = Math.min((width-minSpace*(count+1))/count, minWidth);
      final int itemHeight = height - minSpace*2 - this.getPaddingBottom();
      final int startX     = (width-(itemWidth*count+minSpace*(count-1))) / 2;
      // check that we can paint (enough space)
      if (itemWidth <= 0 || itemHeight <= 0) return;
      // paint items
      for (int i = 0; i < this.states.size(); i++) {
        final byte state = this.states.get(i).byteValue();
        if (state == STATE_HIDDEN.byteValue()) {
          painter.color(COLOR_HIDDEN);
        }
        else if (state == STATE_VISIBLE.byteValue()) {
          painter.color(COLOR_VISIBLE);
        }
        else if (state == STATE_ACTIVE.byteValue()) {
          painter.color(COLOR_ACTIVE);
        }
        // paint!
        painter.shape().rect((itemWidth+minSpace) * i+startX, minSpace, itemWidth, itemHeight);
      }
    }

  }
