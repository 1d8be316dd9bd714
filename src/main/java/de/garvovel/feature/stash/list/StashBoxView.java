/*
 * Draws a StashBox row: wrapped text, a box icon in the left padding whose colour shows the box's
 * status, and a chevron on the right that shows whether the box is expanded. onDraw paints a
 * translucent grey background, the icon, the chevron and a bottom border line before calling
 * super. This puts the label on top of them. setup() stores the box as the tag, and onDraw depends
 * on that tag.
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
import de.garvovel.base.gui.widget.icon.prefab.BaseIcon;
import de.garvovel.base.gui.widget.paint.Painter;
import de.garvovel.feature.stash.StashIcon;
import de.garvovel.feature.stash.data.StashBox;
import de.garvovel.msm2.gui.layout.type.FID;
import de.garvovel.msm2.gui.layout.type.RES;
import de.garvovel.msm2.gui.layout.type.VID;

public class StashBoxView extends TextView {

   private final static UIText TEXT      = new UIText(FID.REGULAR, VID.TEXT_44, RES.TEXT_DARK, Gravity.START | Gravity.CENTER_VERTICAL);
   /**
    * Both sides reserve 160 scaled units. The box icon is centered across the left padding, and
    * the chevron across a right area of the same 160 width.
    */
   private final static int    PADDING_X = UI.scale(160);
   private final static int    PADDING_Y = UI.scale(65);

   public StashBoxView(Context pContext) {
      super(pContext);
   }

   public static StashBoxView create(Base pParent) {
      StashBoxView view = new StashBoxView(pParent.activity());

      UI.setup(view, UI.MATCH_WRAP, TEXT);

      view.setPadding(PADDING_X, PADDING_Y, PADDING_X, PADDING_Y);

      return view;
   }

   public void setup(StashBox pBox) {
      setText(pBox.getText());
      setTag(pBox);
   }

   @Override
   protected void onDraw(Canvas pCanvas) {
      final Painter painter = Painter.getInstance(pCanvas);
      // This requires setup() to have stored a StashBox tag before the first draw.
      final StashBox box = (StashBox) getTag();
      final int width = getWidth();
      final int height = getHeight();
      final int borderSize = VID.LINE_HEIGHT;

      painter.color(Color.argb(50, 200, 200, 200));
      // The fill stops borderSize short of the bottom, so it does not overlap the border line
      // drawn below.
      painter.shape().rect(0, 0, width, height - borderSize);

      // An error takes precedence over pending. A box that is neither uses the normal dark text
      // colour.
      if (box.hasError()) {
         painter.color(StashItem.COLOR_RED);
      } else if (box.isPending()) {
         painter.color(StashItem.COLOR_BLUE);
      } else {
         painter.color(RES.TEXT_DARK);
      }

      painter.icon().size(UI.scale(70));
      painter.icon().id(StashIcon.BOX);
      painter.gravity(Gravity.CENTER);

      painter.icon().draw(0, 0, getPaddingLeft(), getHeight());

      final int iconAreaWidth = UI.scale(160);

      painter.color(RES.TEXT_LITE);
      painter.icon().id(box.isExpanded() ? BaseIcon.CHEVRON_D : BaseIcon.CHEVRON_R);
      painter.icon().size(UI.even(32));

      painter.icon().draw(width - iconAreaWidth, 0, iconAreaWidth, height);

      painter.color(Color.rgb(215, 215, 215));
      painter.shape().rect(0, height - borderSize, width, borderSize);

      // Called last, so the label text is painted over the background and the icons.
      super.onDraw(pCanvas);
   }
}
