/*
 * Writes the app-wide layout metrics (sizes, positions, paddings and gravities) into the shared
 * static rectangles of RID and the text styles of TID. onSetup is the single public entry point.
 * It runs the private helpers for the top bar, menu, job list, login screen, accent button and
 * window in a fixed order, then sets the gallery, label, popup, number picker and voice values
 * itself. The helpers and the trailing block write disjoint sets of rects and text styles. Any
 * code reading these objects sees the configured values only after onSetup has run.
 */
package de.garvovel.msm2.gui.layout;

import android.view.Gravity;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.msm2.gui.layout.type.RID;
import de.garvovel.msm2.gui.layout.type.TID;
import de.garvovel.msm2.gui.layout.type.VID;
import de.garvovel.msm2.gui.widget.top.TopBar;

public class AppLayout {

  public static void onSetup() {
    setupBar();
    setupMenu();
    setupJobList();
    setupLogin();
    setupView();
    setupWindow();

    // Gallery view and gallery image both take VID.GALLERY_IMAGE_SIZE, the same constant
    // DetailLayout uses to count images per row, so changing it moves the grid and the column
    // count together.
    final int imagePadding = VID.GALLERY_IMAGE_Y;
    final int imageSize = VID.GALLERY_IMAGE_SIZE;
    RID.GALLERY_VIEW.set(0, imagePadding, -1, imageSize);
    RID.GALLERY_IMAGE.setSize(imageSize, imageSize);

    final int padding = UI.scale(32);
    final int heightPadding = UI.scale(40);
    final int verticalPadding = UI.even(44);
    TID.LABEL.padding(padding, heightPadding);
    TID.LABEL_ACTION.padding(padding, UI.scale(32));
    TID.LABEL_BUTTON.padding(padding, heightPadding);
    TID.BUTTON.padding(padding, heightPadding);
    TID.POPUP_TITLE.padding(verticalPadding, padding);
    int itemPadding = UI.scale(44);
    int itemArrowSpace = UI.scale(80);
    int itemHeight = UI.scale(54);
    TID.POPUP_ENTRY.padding(itemPadding, itemHeight, itemArrowSpace, itemHeight);
    RID.NUMBER_PICKER.setSize(UI.scale(0.2f), UI.scale(0.55f));
    // The side values are assigned after setSize, so they are the final ones whatever setSize does
    // to those fields.
    RID.NUMBER_PICKER.l = UI.scale(0.05f);
    RID.NUMBER_PICKER.r = UI.scale(0.05f);
    TID.VOICE_TEXT.padding(UI.scale(36));
    TID.VOICE_BUTTON.padding(0, UI.scale(48));
  }

  private static void setupBar() {
    int barIconWidth = TopBar.iconWidth();
    int barHeight = TopBar.barHeight();
    // The top bar's icon width is passed twice, in the first and fifth positions, with the bar
    // height in the fourth; both are read from TopBar at the moment setup runs.
    RID.BAR_TITLE.set(barIconWidth, 0, -1, barHeight, barIconWidth, 0);
  }

  private static void setupMenu() {
    RID.MENU_BUTTON.set(0, UI.scale(2), -1, UI.scale(160));
    TID.MENU_TEXT.padding(UI.even(172), 0, 0, 0);
    RID.MENU_LOGO.setSize(UI.even(200));
    RID.MENU_LOGO.gravity = Gravity.CENTER;
    RID.MENU_CLOSE.setSize(VID.BAR_HEIGHT);
    RID.MENU_CLOSE.gravity = Gravity.END;
    TID.MENU_INFO.padding(0, 0, 0, UI.scale(28));
  }

  private static void setupJobList() {
    RID.JOB_SYNC.setSize(-1, UI.wvgaScale(86));
    final int padding = UI.scale(16);
    final int mediumPadding = UI.scale(24);
    final int padding_1=UI.scale(24);
    final int padding_2=UI.scale(40);
    final int iconSize = TopBar.iconWidth();
    TID.JOB_LIST_PROMPT.padding(padding_1, padding_2, iconSize, padding_2);
    TID.JOB_LIST_AGGREGATION_INFO.padding(padding, mediumPadding);
    RID.JOB_LIST_FOOTER.setSize(-1, UI.wvgaScale(144));

    // Title setup
    RID.JOB_LIST_TITLE.setSize(-1, -2);
    TID.JOB_LIST_TITLE.padding(UI.scale(32), UI.scale(16));

    final int statusMargin=UI.scale(22);
    final int iconMargin = UI.scale(75);
    TID.JOB_LIST_ITEM_TITLE.padding(0,statusMargin, 0, 0);
    TID.JOB_LIST_ITEM_INFO.padding(iconMargin, statusMargin, 0, 0);
  }

  private static void setupLogin() {
    // Picks the raw login width by screen type and passes it through UI.even. The result is the
    // width of all five login rects, from message to skip.
    int left = UI.isWVGA() ? 972 : 810;
    int width = UI.even(left);
    int height = UI.wvgaScale(142);
    RID.LOGIN_LAYOUT.setSize(-1);
    RID.LOGIN_OVERLAY.setSize(-1);
    RID.LOGIN_LOGO.setSize(UI.even(240));
    RID.LOGIN_LOGO.gravity = Gravity.CENTER_HORIZONTAL;
    RID.LOGIN_LOGO.b = UI.scale(80);
    int offset = UI.scale(86);
    RID.LOGIN_MESSAGE.set(0, offset, width, -2);
    RID.LOGIN_USER.set(0, UI.scale(32), width, -2);
    // Label, button and skip share the same margin, width and height, so these three rows get
    // identical geometry.
    RID.LOGIN_LABEL.set(0, VID.LOGIN_MARGIN, width, height);
    RID.LOGIN_BUTTON.set(0, VID.LOGIN_MARGIN, width, height);
    RID.LOGIN_SKIP.set(0, VID.LOGIN_MARGIN, width, height);
  }

  private static void setupView() {
    TID.ACCENT_BUTTON.padding(0, UI.wvgaScale(36));
  }

  private static void setupWindow() {
    int heightPadding = UI.scale(5);
    int height = VID.WINDOW_TITLE_HEIGHT;
    RID.WINDOW_HEADER.setSize(-1, height);
    RID.WINDOW_ICON.setSize(height, height);
    RID.WINDOW_LINE.setSize(-1, heightPadding);
    RID.WINDOW_LABEL_ICON.setSize(UI.even(180), UI.even(120));
    RID.WINDOW_BUTTON.setSize(UI.even(0.75f), -2);
    RID.WINDOW_BUTTON.gravity = Gravity.CENTER_HORIZONTAL;
    RID.WINDOW_PROGRESS_BAR.setSize(UI.even(160));
    RID.WINDOW_PROGRESS_BAR.gravity = Gravity.CENTER_HORIZONTAL;

    final int padding = UI.scale(20);
    final int widthPadding = UI.scale(24);
    TID.WINDOW_LABEL_TITLE.padding(0, padding);
    TID.WINDOW_LABEL_INPUT.padding(widthPadding, UI.scale(36));
    RID.TIMESHEET_ENTRY.setSize(-1, UI.scale(140));

    // Date planner
    final int innerPadding = VID.DATE_PLANNER_SLOT_PADDING;
    final int namePadding = VID.DATE_PLANNER_TEXT_WIDTH;
    // The first value adds the planner's text width to the inner padding, and the last adds
    // heightPadding, the same value given to WINDOW_LINE as its height. With a slot padding of 10
    // and a text width of 100, the first value is 110.
    TID.DATE_PLANNER_SLOT.padding(namePadding + innerPadding, innerPadding, innerPadding, innerPadding + heightPadding);
  }
}
