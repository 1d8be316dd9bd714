/*
 * Shows one info line of a job list row as text, with the icon of its JobListInfoType drawn at its
 * start. `create` builds the view with the shared text style, and `setup` rebinds it for each
 * entry. Because the views are reused, `setup` must reset every flag it may have set before.
 */
package de.garvovel.msm2.gui.widget.job_list;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;
import android.widget.TextView;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.widget.Base;
import de.garvovel.base.gui.widget.paint.Painter;
import de.garvovel.msm2.gui.layout.type.RES;
import de.garvovel.msm2.gui.layout.type.TID;

public class JobListInfoView extends TextView
{
   private JobListInfoType type;

    private JobListInfoView(Context context) { super(context); }

   public static JobListInfoView create(Base parent)
   {
      JobListInfoView t = new JobListInfoView(parent.activity());
      UI.setup(t, UI.MATCH_WRAP, TID.JOB_LIST_ITEM_INFO);
      return t;
   }

   public void setup(JobListInfoType type,
                     String info,
                     boolean isStruckThrough,
                     boolean isBlocked)
   {
      this.type = type;
      setText(info);
      // isStruckThrough sets the strike-through flag; otherwise it is cleared, because pooled views
      // keep flags from their last use.
      int without_strike = getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG;
      int with_strike = getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG;
      setPaintFlags(isStruckThrough ? with_strike : without_strike);
      if (isBlocked)
      {
         setTextColor(RES.UI_HIGHLIGHT.color());
      }
      else
      {
         setTextColor(type.color);
      }
   }

   @Override
   protected void onDraw(Canvas canvas)
   {
      super.onDraw(canvas);
      // Until the first `setup` call there is no type, so only the text is drawn.
      if (type == null) return;
      int x = 0;
      int y = UI.scale(28);
      // The box is square; CAR's 0.62 gives (int) 31.0 = 31 before UI scaling.
      int w = UI.scale((int) (type.icon.scale * 50.0F));
      int h = w;
      Painter p = Painter.getInstance(canvas);
      if (type.icon != JobListIcon.CAR)
         p.gravity(Gravity.CENTER);
      else
         p.gravity(Gravity.START);
      // The icon takes the current text colour, so a blocked line's highlight colour also tints
      // its icon.
      int color = getCurrentTextColor();
      p.color(color);
      p.icon().id(type.icon);
      p.icon().size(h);
      p.icon().draw(x, y, w, h);
   }
}
