/*
 * Derives the gallery grid from the VID gallery constants and the smaller display side, and
 * onSetup writes the detail page's title, group, table and item metrics into RID and TID.
 */
package de.garvovel.msm2.gui.layout;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.msm2.gui.layout.type.RID;
import de.garvovel.msm2.gui.layout.type.TID;
import de.garvovel.msm2.gui.layout.type.VID;

public class DetailLayout {

  public static int calculateMaxHorizontalGalleryImages() {
    int imageWidth = VID.GALLERY_IMAGE_SIZE;
    int imageSpaceX = VID.GALLERY_IMAGE_PADDING * 2;
    // Finds the largest n with n*(size+2*padding) minus one 2*padding gap fitting the smaller
    // display side, so gaps sit only between images. With side 1080, size 300 and padding 10,
    // (1080+20)/(300+20) gives 3, because integer division drops the remainder.
    return (UI.minDisplaySize() + imageSpaceX) / (imageWidth + imageSpaceX);
  }

  public static int calculateGalleryImageSize() {
    // Per-image footprint, the same divisor used in the column count above.
    return VID.GALLERY_IMAGE_SIZE + VID.GALLERY_IMAGE_PADDING * 2;
  }

  public static void onSetup() {
    RID.DETAIL_PAGE_TITLE.set(0, UI.scale(68), -1, -2);
    RID.DETAIL_GROUP_GAP.setSize(-1, UI.wvgaScale(100));
    RID.DETAIL_GROUP_TITLE.setSize(-1, UI.wvgaScale(160));
    TID.DETAIL_GROUP_TITLE.padding(UI.scale(30), 0, 0, UI.scale(26));
    int textPadding = UI.scale(8);
    TID.DETAIL_DEBUG.padding(textPadding, textPadding);
    final int widthPadding = VID.DETAIL_ITEM_LR;
    final int heightPadding = VID.DETAIL_ITEM_TB;
    TID.DETAIL_INFO_TEXT.padding(widthPadding, heightPadding, widthPadding, heightPadding);
    TID.DETAIL_BUTTON_TITLE.padding(widthPadding, heightPadding);
    TID.DETAIL_SWITCH.padding(heightPadding, heightPadding, 0, heightPadding);
    TID.DETAIL_RADIO.padding(UI.scale(195), heightPadding, widthPadding, heightPadding);
    TID.DETAIL_LIST_PLACEHOLDER.padding(0, VID.DETAIL_ITEM_TB);
    TID.DETAIL_TABLE_COLUMN.padding(UI.scale(9), UI.scale(36));
    TID.DETAIL_TABLE_CELL.padding(UI.scale(9), UI.scale(40));
  }
}
