/*
 * Shows a StashAction row as a full-width, button-styled TextView. create() applies the shared
 * bar-height rectangle and centered-text styles. setup() sets the label and stores the action as
 * the view's tag. onDraw then paints on top of the normal text. The tag links setup and drawing:
 * onDraw reads it back to pick the event's icon, so the icon appears only after setup has run.
 */
package de.garvovel.feature.stash.list;

import android.content.Context;
import android.graphics.Canvas;
import android.view.Gravity;
import android.widget.TextView;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.layout.type.UIRect;
import de.garvovel.base.gui.layout.type.UIText;
import de.garvovel.base.gui.widget.Base;
import de.garvovel.base.gui.widget.paint.Painter;
import de.garvovel.msm2.gui.layout.type.FID;
import de.garvovel.msm2.gui.layout.type.RES;
import de.garvovel.msm2.gui.layout.type.VID;

public class StashActionView extends TextView {

   private final static UIRect RECT = new UIRect(-1, VID.BAR_HEIGHT, RES.ACCENT_BUTTON);
   private final static UIText TEXT = new UIText(FID.MEDIUM, VID.TEXT_40, RES.NEUTRAL, Gravity.CENTER);

   public StashActionView(Context pContext) {
      super(pContext);
   }

   public static StashActionView create(Base pParent) {
      StashActionView view = new StashActionView(pParent.activity());

      UI.setup(view, RECT, TEXT);

      return view;
   }

   public void setup(StashAction pAction) {
      setText(pAction.text);
      setTag(pAction);
   }

   @Override
   protected void onDraw(Canvas pCanvas) {
      super.onDraw(pCanvas);

      final int iconOffsetX = UI.scale(48);
      final int iconSize = UI.scale(70);
      final int iconAreaWidth = UI.scale(160);

      Painter painter = Painter.getInstance(pCanvas);

      painter.color(RES.ACCENT_PRESSED);
      // A pressed-accent strip, 48 scaled units wide, covers the full height of the left edge.
      painter.shape().rect(0, 0, iconOffsetX, getHeight());

      // Without a StashAction tag, only the text and the left strip are drawn.
      StashAction action = getTag() instanceof StashAction ? (StashAction) getTag() : null;

      if (action != null) {
         painter.icon().size(iconSize);
         painter.icon().id(action.event.icon);
         painter.gravity(Gravity.CENTER);
         painter.color(RES.WHITE);

         // The icon is centered in the rightmost 160 scaled units of the row.
         painter.icon().draw(getWidth() - iconAreaWidth, 0, iconAreaWidth, getHeight());
      }
   }
}
