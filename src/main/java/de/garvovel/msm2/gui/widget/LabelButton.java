/*
 * A full-width button that shows a centered white label over a rounded frame in the accent color.
 * It can also show a symbol icon at its right end. create builds and styles the view through the
 * UI helpers. draw paints the frame and icon first and then lets TextView draw the text on top.
 * setPressed forces a redraw so the lighter pressed color appears.
 */
package de.garvovel.msm2.gui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.view.Gravity;
import android.widget.TextView;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.widget.Base;
import de.garvovel.base.gui.widget.icon.IconID;
import de.garvovel.base.gui.widget.icon.prefab.BaseIcon;
import de.garvovel.base.gui.widget.paint.Painter;
import de.garvovel.msm2.gui.layout.type.FID;
import de.garvovel.msm2.gui.layout.type.RES;
import de.garvovel.msm2.gui.layout.type.TID;
import de.garvovel.msm2.gui.layout.type.VID;

public class LabelButton extends TextView {
  private final Symbol symbol;

  private LabelButton(Context c, Symbol s) {
    super(c);
    symbol = s;
  }

  /**
   * The constructor is private, so this factory is the only way to get an instance; labelID is a
   * string resource passed to setText(int).
   */
  public static LabelButton create(Base base, int labelID, Symbol symbol) {
    LabelButton res = new LabelButton(base.activity(), symbol);
    UI.setup(res, UI.MATCH_WRAP);
    res.setGravity(Gravity.CENTER);
    res.setTextColor(0xffffffff);
    res.setText(labelID);
    UI.padding(res, TID.LABEL_BUTTON.padding);
    UI.textSize(res, VID.TEXT_42);
    UI.font(res, FID.MEDIUM);
    return res;
  }

  @Override
  public void setPressed(boolean pressed) {
    super.setPressed(pressed);
    // The frame color is chosen inside draw from isPressed(), so the view must be invalidated here
    // for a press change to repaint.
    invalidate();
  }

  @Override
  public void draw(Canvas c) {
    int w = getWidth();
    int h = getHeight();
    Painter p = Painter.getInstance(c);
    p.color(isPressed() ? RES.ACCENT_LITE : RES.ACCENT);
    p.path().frame(0, 0, w, h, VID.BORDER_RADIUS);
    if (symbol != null) {
      p.color(getCurrentTextColor());
      p.gravity(Gravity.CENTER);
      p.icon().size(symbol.size());
      p.icon().id(symbol.icon());
      // The icon box is a square as tall as the view and sits at the right edge: with w=600 and
      // h=100 it spans x from 500 to 600.
      p.icon().draw(w - h, 0, h, h);
    }
    // The text is drawn last so it stays above the painted frame and icon.
    super.draw(c);
  }

  public enum Symbol {
    CAMERA,
    PLUS;

    private IconID icon() {
      return this == CAMERA ? BaseIcon.CAMERA : BaseIcon.PLUS;
    }

    private int size() {
      // CAMERA asks for 56 and PLUS for 36 before UI.even is applied.
      return UI.even(this == CAMERA ? 56 : 36);
    }
  }
}
