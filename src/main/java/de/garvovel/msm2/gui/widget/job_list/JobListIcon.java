/*
 * Draws the small vector icons shown beside job list lines. Each constant has a size factor that
 * JobListInfoView reads. `setup` sets the icon's bounds from `params.size`, and `draw` sends each
 * constant to its own routine; the two calendar constants share one routine. Several routines draw
 * a filled shape in the foreground colour, then switch `painter.background()` to cut holes or
 * marks out of it. `drawPointer`, a shape of two joined circles, is shared by the warning and map
 * marker icons.
 */
package de.garvovel.msm2.gui.widget.job_list;

import android.graphics.Paint;

import de.garvovel.base.gui.widget.icon.IconID;
import de.garvovel.base.gui.widget.icon.VectorPath;
import de.garvovel.base.gui.widget.icon.prefab.BaseIcon;
import de.garvovel.base.gui.widget.paint.Painter;
import de.garvovel.base.gui.widget.paint.PathPainter;

public enum JobListIcon implements IconID
{
   CAR(0.62F),
   MAP_MARKER(1.1F),
   FUTILE_REACH(1.0F),
   INFO(1.0F),
   CLOCK(1.0F),
   WARNING(1.2F),
   CALENDAR(1.0F),
   CALENDAR_CROSS(1.0F);

    /**
     * JobListInfoView sizes the icon box as 50 times this factor before UI scaling, so WARNING's
     * 1.2 gives a box of `UI.scale(60)`.
     */
    public final float scale;

    JobListIcon(float scale) { this.scale = scale; }

   @Override
   public void setup(Params params)
   {
      if (this == JobListIcon.CAR)
      {
         params.setBounds(Math.round(params.size * 1.9777777F), params.size);
      }
      else if (this == JobListIcon.MAP_MARKER)
      {
         params.setBounds(params.scale(0.65F), params.size);
      }
      else if (this == JobListIcon.FUTILE_REACH)
      {
         params.setBounds(params.scale(1.1F), params.scale(0.7F));
      }
      else if (this == JobListIcon.WARNING)
      {
         params.setBounds(params.size, params.scale(0.8F));
      }
      else
      {
         params.applySize();
      }
   }

   @Override
   public void draw(Painter painter, Params params)
   {
      if (this == JobListIcon.CAR)
      {
         drawCar(painter, params);
      }
      else if (this == JobListIcon.MAP_MARKER)
      {
         drawMapMarker(painter, params);
      }
      else if (this == JobListIcon.FUTILE_REACH)
      {
         drawFutileReach(painter, params);
      }
      else if (this == JobListIcon.INFO)
      {
         drawInfo(painter, params);
      }
      else if (this == JobListIcon.CLOCK)
      {
         drawClock(painter, params);
      }
      else if (this == JobListIcon.WARNING)
      {
         drawWarning(painter, params);
      }
      else if (this == JobListIcon.CALENDAR || this == JobListIcon.CALENDAR_CROSS)
      {
         drawCalendar(painter, params);
      }
   }

   private void drawCalendar(Painter painter, Params params)
   {
      int t = params.round(0.1F);
      int o = params.round(0.21F);
      int b = params.round(0.068F);
      int m = params.round(0.041F);
      // grid of 4 x 3 day cells inside the calendar frame
      int cell_w = (params.w - b * 2 - m * 3) / 4;
      int cell_h = (params.h - t - o - b - m * 2) / 3;
      int cal_x = params.x;
      int cal_y = params.y + t;
      // `cal_w` is rebuilt from the truncated `cell_w`, so any remainder of the integer division
      // is dropped. For example, w = 100, b = 7 and m = 4 give cell_w = 74 / 4 = 18 and cal_w = 14
      // + 12 + 72 = 98.
      int cal_w = b * 2 + m * 3 + cell_w * 4;
      int cal_h = o + b + m * 2 + cell_h * 3;
      // `yy` is the top of the cell grid, which sits below a header band of height `o`.
      int yy = o + cal_y;
      PathPainter pp = painter.path();
      int xx = cal_x + b;
      pp.frame(cal_x, cal_y, cal_w, cal_h, b);
      int v = params.y;
      int i = params.even(0.22F);
      int j = params.round(0.06F);
      int k = params.round(0.11F);
      int x2 = cal_x + cal_w - k - i;
      // two binder rings on top of the frame
      pp.begin();
      // `d` equals `cal_y`, the top of the frame. Each ring is a closed path rising from there
      // through two quarter arcs of radius `j` into a round-topped tab `i` wide, placed `k` in
      // from the left and right edges.
      int d = t + v;
      pp.move(cal_x + k, d);
      float cy = v + j;
      float r = j;
      pp.arc(cal_x + k + j, cy, r, 180.0F, 90.0F);
      pp.arc(cal_x + k + i - j, cy, r, 270.0F, 90.0F);
      pp.line(cal_x + k + i, d);
      pp.close();
      pp.move(x2, d);
      pp.arc(x2 + j, cy, r, 180.0F, 90.0F);
      pp.arc(x2 + i - j, cy, r, 270.0F, 90.0F);
      pp.line(x2 + i, d);
      pp.close();
      pp.draw();
      // Everything after this point is painted in the background colour until `foreground()` is
      // called again.
      painter.background();
      if (this == JobListIcon.CALENDAR)
      {
         for (int y = 0; y < 3; ++y)
         {
            for (int x = 0; x < 4; ++x)
            {
               painter.shape().rect((cell_w + m) * x + xx, (cell_h + m) * y + yy, cell_w, cell_h);
            }
         }
      }
      else
      {
         // The crossed variant blanks the whole grid instead of drawing cells, then draws CROSS in
         // the foreground colour. CROSS's `setup` must run before `p0.w` and `p0.h` are read for
         // centring.
         int grid_w = cell_w * 4 + m * 3;
         int grid_h = cell_h * 3 + m * 2;
         painter.shape().rect(xx, yy, grid_w, grid_h);
         Params p0 = new Params();
         p0.size = params.round(0.4F);
         BaseIcon.CROSS.setup(p0);
         p0.x = xx + (grid_w - p0.w) / 2;
         p0.y = yy + (grid_h - p0.h) / 2;
         painter.foreground();
         BaseIcon.CROSS.draw(painter, p0);
      }
   }

   private void drawWarning(Painter painter, Params params)
   {
      // The corner arcs are centred `r - rvr` from (xpp, ypp), where `ypp` lies `r` below the top.
      // This keeps the arcs inside a box one unit narrower than half the width.
      float r = params.w / 2.0f - 1;
      int rvr = params.scale(0.1F);
      int xpp = params.w / 2;
      int ypp = (int) r;
      PathPainter pp = painter.path();
      pp.begin();
      // The arcs sit at 30, 150 and 270 degrees. Each spans 120 degrees centred on its own
      // direction (start at as - 60), so consecutive arcs join into a triangle with rounded
      // corners.
      for (int a = 0; a < 3; a++)
      {
         float as = 120 * a + 30;
         double ai = Math.toRadians(as);
         float ai_sin = (float) Math.sin(ai);
         float ai_cos = (float) Math.cos(ai);
         float x = xpp + (r - rvr) * ai_cos;
         float y = ypp + (r - rvr) * ai_sin;
         float angle = as - 60;
         float sweep = 120;
         pp.arc(x, y, rvr, angle, sweep);
      }
      pp.draw();
      int ca_h = params.round(0.25F);
      int ca_w = params.round(0.07F);
      int cp_h = params.round(0.44F);
      int cp_w = params.round(0.06F);
      int pon_h = params.round(0.63F);
      int pon_w = params.round(0.07F);
      // The exclamation mark is cut out in the background colour: a tapered stroke from `ca_h`
      // down to `cp_h`, then a dot at `pon_h`.
      painter.background();
      drawPointer(pp, xpp, ca_h, ca_w, xpp, cp_h, cp_w);
      painter.shape().circle(xpp, pon_h, pon_w);
   }

   private void drawClock(Painter painter, Params params)
   {
      int cx = params.w / 2;
      int cy = params.h / 2;
      int r = params.w / 2;
      int rh = params.round(0.38F);
      painter.shape().circle(cx, cy, r);
      // The full disc followed by a smaller background disc leaves a ring of width r - rh.
      painter.background();
      painter.shape().circle(cx, cy, rh);
      int ch_w = params.round(0.09F);
      int ch_h = params.round(0.28F);
      int ch_l = params.round(0.24F);
      painter.foreground();
      // Each hand runs half its thickness past the centre, so the two hands overlap into a square
      // corner.
      painter.shape().rect(cx - ch_w / 2, cy - ch_h,
                      ch_w, ch_h + ch_w / 2);
      painter.shape().rect(cx - ch_l, cy - ch_w / 2,
                      ch_l + ch_w / 2, ch_w);
   }

   private void drawInfo(Painter painter, Params params)
   {
      int cx = params.w / 2;
      int cy = params.h / 2;
      int rad = params.w / 2;
      painter.shape().circle(cx, cy, rad);
      int xp = params.scale(0.09F);
      int yp = params.scale(0.24F);
      int bar_w = params.even(0.14F);
      int bar_h = params.scale(0.41F);
      int bar_y = params.scale(0.41F);
      // The dot and the bar of the "i" are cut out of the disc in the background colour.
      painter.background();
      painter.shape().circle(cx, yp, xp);
      painter.shape().rect(cx - (bar_w / 2), bar_y, bar_w, bar_h);
   }

   /**
    * The car outline lives in a 445 by 225 space, and its points start and end at (39, 180), so
    * the outline closes on itself.
    */
   private static final VectorPath CAR_PATH = new VectorPath(445, 225,
           new char[]{
                   'M', 'L', 'C', 'C', 'L', 'C', 'L', 'C', 'L', 'C', 'L', 'C', 'L', 'C', 'L', 'C', 'L', 'C',
                   'C', 'L', 'C', 'C', 'L', 'C', 'C'
           },
           new float[]{
                   39, 180, 30, 180, 22, 180, 14, 177, 9, 171, 3, 166,
                   0, 158, 0, 150, 0, 104, 0, 92, 8, 80, 21, 76,
                   61, 62, 63, 62, 65, 61, 66, 59, 101, 12, 107, 4,
                   116, 0, 125, 0, 262, 0, 270, 0, 277, 3, 283, 9,
                   332, 58, 334, 60, 336, 61, 338, 61, 419, 73, 434, 75,
                   445, 87, 445, 102, 445, 150, 445, 158, 442, 166, 436, 171,
                   431, 177, 423, 180, 415, 180, 403, 180, 398, 205, 376, 225,
                   349, 225, 322, 225, 300, 205, 295, 180, 147, 180, 142, 205,
                   120, 225, 93, 225, 66, 225, 44, 205, 39, 180
           });

   private void drawCar(Painter painter, Params params)
   {
      // The path gets the bounds offset by 1 and shrunk by 2 in each direction.
      CAR_PATH.drawCentered(painter.path(),
              1.0f, 1.0f, params.w - 2, params.h - 2);
   }

   private void drawFutileReach(Painter painter, Params params)
   {
      int w = params.w;
      int h = params.h;

      int t = params.round(0.1F);

      int cy = h / 2;

      PathPainter pp = painter.path();
      painter.stroke(t, Paint.Cap.ROUND);

      // The arrow tip stops `t` short of the right edge so its round cap stays inside the bounds.
      // The two head strokes go back `ey` in x and `ey` up or down, which gives 45-degree barbs.
      int dx = w - t;
      int ey = params.scale(0.22F);
      int ex = dx - ey;

      pp.begin();
      pp.line(dx, cy, ex, cy - ey);
      pp.line(dx, cy, ex, cy + ey);
      pp.line(t, cy, dx, cy);
      pp.draw();

      int xp = params.scale(0.38F);
      int yp = params.scale(0.18F);
      int yp2 = params.scale(0.18F);

      // A wide background stroke with butt caps first erases a gap around the slash. The same
      // segment is then redrawn in the foreground at width `t`, so the slash stands apart from the
      // arrow.
      painter.background();
      painter.stroke(yp, Paint.Cap.BUTT);

      pp.begin();

      // Offsets of ±yp2 on both axes make a 45-degree slash centred at (xp, cy).
      int x1 = xp - yp2;
      int y1 = cy + yp2;
      int x2 = xp + yp2;
      int y2 = cy - yp2;

      pp.line(x1, y1, x2, y2);
      pp.draw();

      painter.foreground();
      painter.stroke(t, Paint.Cap.ROUND);

      pp.begin();
      pp.line(x1, y1, x2, y2);
      pp.draw();
   }

   private void drawMapMarker(Painter painter, Params params)
   {
      int cx = params.w / 2;
      int a0 = params.scale(0.32F);
      int a1 = params.scale(0.86F);
      int ma = params.scale(0.27F);
      int b0 = params.scale(0.1F);
      final int br = params.scale(0.15F);

      PathPainter pp = painter.path();
      // The pin tapers from a circle of radius `ma` at `a0` to radius `b0` at `a1`, and a
      // background hole of radius `br` is then cut at the head's centre.
      drawPointer(pp, cx, a0, ma, cx, a1, b0);

      painter.background();
      painter.shape().circle(cx, a0, br);
   }

   private static float distance(float x0, float y0, float x1, float y1)
   {
      float dx = x1 - x0;
      float dy = y1 - y0;
      return (float)Math.sqrt(dx * dx + dy * dy);
   }

   private static void drawPointer(PathPainter pp,
                                   float x0, float y0, float r0,
                                   float x1, float y1, float r1)
   {
      float d = distance(x0, y0, x1, y1);
      // Both arcs use fixed angles, so the second circle must lie straight below the first, as
      // both callers pass it. With r0 == r1 the angle is 0: the first arc runs from 0 through
      // -180, the second from 180 through 0, and the path joins them into a stadium shape.
      float angle = (float) Math.toDegrees(Math.atan2(r0 - r1, d));
      pp.begin();
      pp.arc(x0, y0, r0, angle, -(180 + 2 * angle));
      pp.arc(x1, y1, r1, angle + (180 - 2 * angle), -(180 - 2 * angle));
      pp.draw();
   }

}
