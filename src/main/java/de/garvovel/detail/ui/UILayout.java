package de.garvovel.detail.ui;

import android.view.View;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.widget.Base;
import de.garvovel.detail.context.CField;
import de.garvovel.msm2.gui.layout.type.RID;
import de.garvovel.msm2.gui.layout.type.TID;
import de.garvovel.msm2.gui.layout.type.VID;

public class UILayout {
    /**
     * Helpers for the thin status bar under list items, plus onSetup, which writes sizes and
     * paddings into the shared RID and TID entries used by the detail layouts.
     */
    public static View createHorizontalStatus(Base parent) {
      View bar = parent.view(RID.UI_EXT_LIST_STATUS);
      // The bar starts hidden and only becomes visible once updateHorizontalStatus sees a visible
      // status.
      bar.setVisibility(android.view.View.GONE);
      return bar;
    }

    public static void updateHorizontalStatus(UIField source, View target) {
      if (target != null) {
        CField.Status status = source.getDrawableStatus();
        // The tag caches the last applied status; the reference comparison skips work when nothing
        // changed, and a fresh bar with a null tag and a null status stays hidden untouched.
        if (target.getTag() != status) {
          target.setTag(status);

          if (CField.Status.visible(status)) {
            target.setBackgroundColor(status.resID.color());
            target.setVisibility(View.VISIBLE);
          } else {
            target.setVisibility(View.GONE);
          }

        }
      }
    }

    public static void           onSetup() {
      final int scaledHeight = VID.BAR_HEIGHT;
      RID.UI_TITLE_ICON      .setSize(scaledHeight, scaledHeight);
      RID.UI_NAVIGATION      .setSize(        -1, scaledHeight);

      // status bar
      RID.UI_EXT_LIST_STATUS .set       (0, VID.DETAIL_ITEM_Y, -1, VID.DETAIL_ITEM_STATUS_W);

		  // list items
      RID.UI_SOURCE_ICON     .setSize(UI.scale(.19f), -1);
      RID.UI_ITEM_LAYOUT     .set    (0, UI.scale(4),-1,  -2);
      RID.UI_ITEM_TITLE      .setSize(UI.scale(.35f), -2);
      final int iconToLabel = UI.scale(62);
      final int yPadding = UI.scale(50);
      TID.UI_ITEM_TITLE.padding(UI.scale(32), yPadding, 0, yPadding);
      // Values are indented 62 scaled units from the icon with half of that, 31, on the right, and
      // share the title's 50-unit vertical padding.
      TID.UI_ITEM_VALUE.padding(iconToLabel, yPadding, iconToLabel/2, yPadding);

      // signature
      final int id = VID.DETAIL_ITEM_Y;
      // Signature view and icon share the same vertical offset; the icon is a 170-unit square.
      final int height = UI.scale(760);
      final int iconSize = UI.scale(170);
      RID.UI_SIGNATURE_VIEW.set(0, id, -1, height);
      RID.UI_SIGNATURE_ICON.set(0, id, iconSize, iconSize);


      final int padding = UI.scale(36);
      final int dPadding = UI.scale(18);
      final int valuePadding = UI.scale(64);

      // Titles and values share 36 units on the left and 18 on the right; values get 64 units
      // above and below instead of 36.
      TID.STANDARD_LIST_TITLE.padding(padding, padding, dPadding, padding);
      TID.STANDARD_LIST_VALUE.padding(padding, valuePadding, dPadding, valuePadding);
    }
    
  }
