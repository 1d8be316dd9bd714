/*
 * Sets dialog metrics on shared RID rects and TID text styles, and gives scroll text views a
 * height limit computed through the float overload of UI.scale.
 */
package de.garvovel.msm2.gui.layout;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.msm2.gui.layout.type.RID;
import de.garvovel.msm2.gui.layout.type.TID;
import de.garvovel.msm2.gui.layout.type.VID;

public class DialogLayout {

  public static void onSetup() {
    RID.DIALOG_LINE.setSize(-1, UI.scale(6));
    TID.DIALOG_TITLE.padding(0, VID.DIALOG_PADDING);
    TID.DIALOG_BUTTON.padding(0, VID.DIALOG_PADDING);
    TID.DIALOG_RADIO_OPTION.padding(UI.scale(135), UI.scale(40), 0, UI.scale(40));
    TID.DIALOG_LABEL_INPUT.padding(UI.scale(36));
    RID.DIALOG_PROGRESS_BAR.setSize(UI.even(135));
    RID.DIALOG_SIGNATURE_VIEW.setSize(-1, UI.even(778));

    RID.DIALOG_INTENT_ITEM.setSize(-1, UI.scale(190));
    // The intent icon gets equal width and height through UI.even. The -1 and -2 sizes here and
    // elsewhere are passed without scaling.
    RID.DIALOG_INTENT_ICON.set(UI.scale(16), 0, UI.even(135), UI.even(135));
    RID.DIALOG_INTENT_TEXT.set(UI.scale(70), 0, -1, -2);
    RID.DIALOG_INTENT_LINE.setSize(-1, VID.LINE_HEIGHT);
    RID.LEVEL_METER_VIEW.setSize(-1, UI.scale(810));
  }

  public static int calculateMaxTextScrollViewHeight() {
    return UI.scale(0.85f);
  }
}
