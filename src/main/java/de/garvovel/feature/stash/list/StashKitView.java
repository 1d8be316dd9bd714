/*
 * Draws a StashKit row: wrapped text indented past a wide left margin, where onDraw paints a kit
 * icon whose colour shows the kit's status. A light grey line runs along the bottom. All painting
 * happens before super.onDraw, so the text lies on top. Unlike the box row, there is no background
 * fill and no chevron.
 */
package de.garvovel.feature.stash.list;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.layout.type.UIText;
import de.garvovel.base.gui.widget.Base;
import de.garvovel.base.gui.widget.paint.Painter;
import de.garvovel.feature.stash.StashIcon;
import de.garvovel.feature.stash.data.StashKit;
import de.garvovel.msm2.gui.layout.type.FID;
import de.garvovel.msm2.gui.layout.type.RES;
import de.garvovel.msm2.gui.layout.type.VID;

public class StashKitView extends TextView {

   private final static UIText TEXT      = new UIText(FID.REGULAR, VID.TEXT_44, RES.TEXT_DARK, Gravity.START | Gravity.CENTER_VERTICAL);
   private final static int    PADDING_Y = UI.scale(45);
   /**
    * The 240 scaled units of left padding hold the icon, which is centered across that whole
    * width. The right side only needs 40.
    */
   private final static int    PADDING_L = UI.scale(240);
   private final static int    PADDING_R = UI.scale(40);

   public StashKitView(Context pContext) {
      super(pContext);
   }

   public static StashKitView create(Base pParent) {
      StashKitView view = new StashKitView(pParent.activity());

      UI.setup(view, UI.MATCH_WRAP, TEXT);

      view.setPadding(PADDING_L, PADDING_Y, PADDING_R, PADDING_Y);

      return view;
   }

   public void setup(StashKit pKit) {
      setText(pKit.getText());
      setTag(pKit);
   }

   @Override
   protected void onDraw(Canvas pCanvas) {
      final Painter painter = Painter.getInstance(pCanvas);
      // This requires setup() to have stored a StashKit tag before the view is drawn.
      final StashKit kit = (StashKit) getTag();
      final int width = getWidth();
      final int height = getHeight();
      final int borderSize = VID.LINE_HEIGHT;

      // Red for an error takes precedence over blue for pending. A kit that is neither is drawn
      // green.
      if (kit.hasError()) {
         painter.color(StashItem.COLOR_RED);
      } else if (kit.isPending()) {
         painter.color(StashItem.COLOR_BLUE);
      } else {
         painter.color(StashItem.COLOR_GREEN);
      }

      painter.icon().size(UI.scale(70));
      painter.icon().id(StashIcon.KIT);
      painter.gravity(Gravity.CENTER);

      // The icon fills the padding area vertically, so it stays centered however many lines the
      // text wraps to.
      painter.icon().draw(0, 0, getPaddingLeft(), getHeight());

      painter.color(Color.rgb(215, 215, 215));
      painter.shape().rect(0, height - borderSize, width, borderSize);

      super.onDraw(pCanvas);
   }
}
